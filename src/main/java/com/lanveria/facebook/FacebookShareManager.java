/*
 * Shares either a link or a single photo through Facebook's share dialog, using a JSON string with
 * type, url, bmpfile and content, and reports the outcome to the SDKInterface set beforehand. The
 * dialog is created on the first share with the activity stored at that moment and is registered
 * once with FacebookManager's CallbackManager. setContext must therefore come before the first
 * share. When the dialog cannot show photo content, a login is run first, and the stored content
 * is shown once that login succeeds. The result codes are 1 for success (with the file path), -2
 * for cancel and -1 for an error or a missing image.
 */
package com.lanveria.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.Interface.SDKInterface;
import com.lanveria.context.ContextManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareManager {
	private static FacebookShareManager INSTANCE;
	private Activity mActivity;
	private SDKInterface mCallfunc;
	/**
	 * Created lazily and then kept. Later setContext calls do not change the activity it is bound
	 * to.
	 */
	private FacebookDialog shareDialog;
	/**
	 * Photo content stored for the login fallback. The next fallback overwrites it.
	 */
	private SharePhotoContent shareContent;
	/**
	 * The bmpfile of the latest share, echoed back in the success result. A parse failure leaves
	 * the previous value in place.
	 */
	private String shareFile;

	private final FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			JSONObject ret = new JSONObject();
			try {
				ret.putOpt("result", 1);
				ret.put("file", shareFile);
				if (mCallfunc != null)
					mCallfunc.onSuccess(ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
			JSONObject ret = new JSONObject();
			try {
				ret.putOpt("result", -2);
				if (mCallfunc != null)
					mCallfunc.onCancel(ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(FacebookException e) {
			JSONObject ret = new JSONObject();
			try {
				ret.putOpt("result", -1);
				ret.putOpt("error", e.getMessage());
				if (mCallfunc != null)
					mCallfunc.onError(ret);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
	};

	public static FacebookShareManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FacebookShareManager();
		}
		return INSTANCE;
	}

	private FacebookShareManager() {

	}

	/**
	 * A missing type makes optInt return 0, which matches no case, so nothing is shown and no
	 * callback fires. Unparseable params leave type at 1 and url empty, so an empty link is
	 * shared. title is read but not used by any branch.
	 */
	public void share(int key, String params) {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(mActivity);
			shareDialog.registerCallback(FacebookManager.getInstance().getFBCallbackManager(), mShareCallback);
		}
		JSONObject jsonObj;
		String title = "";
		String content = "";
		String url = "";
		int type = 1;
		String bmpFile = "";
		try {
			jsonObj = new JSONObject(params);
			title = jsonObj.optString("title");
			content = jsonObj.optString("content");
			bmpFile = jsonObj.optString("bmpfile");
			url = jsonObj.optString("url");
			type = jsonObj.optInt("type");
			shareFile = bmpFile;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 1: link, 2: picture file, 3: picture from assets
		switch (type) {

		case 1:
			shareLinkContent(url);
			break;
		case 2:
			sharePicContent(bmpFile, content);
			break;
		case 3:
			shareResPicContent(bmpFile, content);
			break;
		}
	}

	/**
	 * decodeFile gives null for a missing or undecodable path, and sharePicContent then reports
	 * that as result -1.
	 */
	private void sharePicContent(String bmpFile, String content) {
		Bitmap bmPic = BitmapFactory.decodeFile(bmpFile);
		sharePicContent(bmPic, "", content);
	}

	private void shareResPicContent(String bmpFile, String content) {
		// The path is relative to the assets root. If the file cannot be opened, the error is
		// logged and reported as result -1, as an undecodable image is.
		try (InputStream open = ContextManager.getInstance().getContext().getAssets().open(bmpFile)) {
			Bitmap bmPic = BitmapFactory.decodeStream(open);
			sharePicContent(bmPic, "", content);
		} catch (Exception e) {
			e.printStackTrace();
			sharePicContent(null, "", content);
		}

	}

	/**
	 * Both callers pass an empty url, so the content URL is parsed from "". A null bitmap is
	 * reported as an error with result -1 and no message.
	 */
	private void sharePicContent(Bitmap bitmap, String url, String content) {
		if (bitmap == null) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				if (mCallfunc != null)
					mCallfunc.onError(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		// 组装图片
		SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
		photoBuilder.setBitmap(bitmap);
		if (!TextUtils.isEmpty(content))
			photoBuilder.setCaption(content);
		SharePhoto sharePhoto = photoBuilder.build();
		ArrayList<SharePhoto> list = new ArrayList<SharePhoto>();
		list.add(sharePhoto);
		// 组装分享内容
		SharePhotoContent.Builder shareContentBuilder = new SharePhotoContent.Builder();
		shareContentBuilder.setPhotos(list);
		shareContentBuilder.setContentUrl(Uri.parse(url));
		SharePhotoContent sharePhotoContent = shareContentBuilder.build();
		if (shareDialog.canShow(sharePhotoContent)) {
			// 调分享
			shareDialog.show(sharePhotoContent);
		} else {
			// Fallback path: log in first. On success, the stored content is shown. A login cancel
			// becomes share result -2. A login error is passed on through the exception object
			// that FacebookLoginManager puts in its JSON; this callback receives that JSON
			// directly, not the Lua wrapper's stripped copy.
			shareContent = sharePhotoContent;
			SDKInterface callback = new SDKInterface() {
				@Override
				public void onSuccess(JSONObject jobj) {
					shareDialog.show(shareContent);
				}

				@Override
				public void onCancel(JSONObject jobj) {
					mShareCallback.onCancel();
				}

				@Override
				public void onError(JSONObject jobj) {
					mShareCallback.onError((FacebookException) jobj.opt("exception"));
				}
			};
			// Key -1 and true go through the three-argument login, which passes this callback
			// straight to the login singleton, so nothing is sent to Lua. It also replaces that
			// singleton's previous callback.
			FacebookManager.getInstance().login(-1, true, callback);
		}
	}

	/**
	 * Link shares ignore title and content and are shown without a canShow check.
	 */
	private void shareLinkContent(String url) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		builder.setContentUrl(Uri.parse(url));
		ShareLinkContent content = builder.build();
		shareDialog.show(content);
	}

	public FacebookShareManager setCallFunc(SDKInterface callback) {
		this.mCallfunc = callback;
		return this;
	}

	public FacebookShareManager setContext(Activity activity) {
		this.mActivity = activity;
		return this;
	}
}
