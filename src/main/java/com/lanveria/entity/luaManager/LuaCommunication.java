/*
 * Serves requests from the Lua side of a Cocos2d-x game, one method per request, each taking a
 * callback key and a string payload. Replies go back through LuaCallManager.callLua with the same
 * key, so Lua can match each reply to its request. Some handlers pass the key on to SaveImage or
 * XmlUtil, which answer later from another thread or a callback. One shared instance is built
 * lazily as a singleton.
 */
package com.lanveria.entity.luaManager;

import android.app.Service;
import android.os.Vibrator;

import com.lanveria.activity.BaseActivity;
import com.lanveria.context.ContextManager;
import com.lanveria.entity.SystemInfo;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.utils.XmlUtil;
import com.lanveria.googlePay.GooglePayManager;
import com.lanveria.luaCall.LuaCall;
import com.lanveria.netWork.HttpRequest;
import com.lanveria.netWork.NetStateUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class LuaCommunication extends LuaCall {


	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private volatile static LuaCommunication INSTANCE = null;

	private LuaCommunication() {
	}

	public static LuaCommunication getInstance() {
		if (INSTANCE == null) {
			synchronized (LuaCommunication.class) {
				if (INSTANCE == null) {
					INSTANCE = new LuaCommunication();
				}
			}
		}

		return INSTANCE;
	}

	public void onEngineLoaded(int key,String value){
		// The flag is set before the start dialog is dismissed, and the payment manager singleton
		// is fetched afterward with its result unused.
		Cocos2dxActivity.isEngineLoaded = true;
		disMissStartDialog(key,value);

		GooglePayManager.getInstance();
	}

	public void saveGuestBoundEmail(int key,String value){
		SystemInfo.saveGuestBoundEmail();
	}
	

    public void getDeviceInfo(int key,String value) {
        JSONObject extenderData = new JSONObject();
        // Every put sits inside one try, so if one throws, callLua still runs and Lua gets the
        // fields added up to that point.
        try {
            extenderData.put("IS_DEMO", 0);
            extenderData.put("IS_DEBUG", 0);
            // replaceAll strips runs of digits from the language code, and replace drops any "d"
            // from the version name; neither literal here contains those, so both pass through
            // unchanged.
            extenderData.put("LANGUAGE", "vn".replaceAll("\\d+",""));
            extenderData.put("VERSION_CODE",6030000);
            extenderData.put("VERSION_NAME", "6.3.0".replace("d",""));
            extenderData.put("MAC_ADDRESS", SystemInfo.getMacAddress());
            extenderData.put("NET_TYPE", NetStateUtils.getAPNType(BaseActivity.getActivity()));
            extenderData.put("OS_VERSION", SystemInfo.getOsVersion());
            extenderData.put("DEVICE_ID", SystemInfo.getDeviceId());
            extenderData.put("DEVICE_NAME",SystemInfo.getDeviceName());
            extenderData.put("LOGIN_VER", 9);
            extenderData.put("IS_BIND_EMAIL", SystemInfo.getBindEmail());
			extenderData.put("PUSH_TOKEN",Cocos2dxHelper.getStringForKey("gcm_registered_id",""));

        } catch (Exception e) {
            e.printStackTrace();
        }
		LuaCallManager.callLua(key,extenderData.toString());
    }
	

	public void changeHeadIcon(int key,String value) {
		SaveImage.doPickPhotoFromGallery(key,value);
	}
	

	public void shake(int key,String value) {
		Vibrator vibrator = (Vibrator) ContextManager.getInstance().getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		// The pattern is read as off 100 ms, on 400, off 100, on 400, and the repeat index of -1
		// plays it only once.
		long[] pattern = { 100, 400, 100, 400 };

		if (vibrator != null){
			vibrator.vibrate(pattern, -1);
			// Cancels at 1000 ms, the pattern's full length. Each call creates its own Timer, whose
			// thread ends once the task has run.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					vibrator.cancel();
					timer.cancel();

				}
			}, 1000);
		}
	}
	
	
	public	void uploadImage(final int key,String value) {
		try {
			// getString throws on a missing Url, name or imgPath; the catch only logs the error,
			// and Lua gets no reply.
			JSONObject json = new JSONObject(value);
			String url = json.getString("Url");
			String name = json.getString("name");
			String imgPath = json.getString("imgPath");

			MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

			MultipartBody.Builder requestBody = new MultipartBody.Builder();
			requestBody.setType(MultipartBody.FORM);
			requestBody.addFormDataPart(name, "null", RequestBody.create(MEDIA_TYPE_IMAGE, new File(imgPath)));
			HttpRequest.uploadFile(url, requestBody, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The raw response body string goes to Lua as is, since onResponse fires for
					// any HTTP status.
					String res = response.body().string();
					LuaCallManager.callLua(key,res);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public	void xmlToJson(final int key,String value){
		// A fresh XmlUtil for each call keeps each request's path, source marker and key apart
		// while parsing runs on its own thread.
		new XmlUtil().xmlToJson(key,value);
	}
	
}
