/*
 * Routes a photo request to the gallery picker or the camera, chosen by the integer "Type" in the
 * params JSON, and passes the caller's key and the raw params unchanged to ImageManager. The
 * camera path goes through a permission check first, and any other type shows a chooser dialog on
 * the UI thread.
 */
package com.lanveria.entity.images;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lanveria.activity.BaseActivity;
import com.lanveria.image.ImageManager;
import com.lanveria.permission.PermissionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveImage {


	public static void doPickPhotoFromGallery(final int key, final String params) {
		Log.d("SaveImage", "doPickPhotoFromGallery: params = " + params);

		try {
			// A missing Type reads as -1, so it falls through to the chooser, as does any value
			// other than 0 or 1; params that are not valid JSON land in the catch and nothing is
			// shown.
			final int type = new JSONObject(params).optInt("Type",-1);
			if (type == 0) {

				ImageManager.getInstance().pickPhoto(key, params);

			} else if (type == 1) {

				takePictures(key, params);

			} else {
				BaseActivity.getActivity().runOnUiThread(() -> {
					final String[] items = new String[]{"Album", "Camera"};
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivity());
					// which is the index into items, so 0 means "Album" and 1 means "Camera";
					// reordering items means reordering these cases too.
					DialogInterface.OnClickListener listener = (dialog, which) -> {
						switch (which) {
							case 0:
								ImageManager.getInstance().pickPhoto(key, params);
								break;
							case 1:
								takePictures(key, params);
								break;
							default:
								break;
						}
					};
					builder.setItems(items, listener);
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



	public static void takePictures(final int key, final String params){
		// takePhoto runs only from onGranted, so no photo is taken until camera permission is
		// granted.
		PermissionManager.getInstance().checkCameraPermissions(new PermissionManager.PermissionInterface() {
			@Override
			public void onGranted() {
				ImageManager.getInstance().takePhoto(key,params);
			}

			@Override
			public void onDeny() {

			}
		});
	}

}
