/*
 * Entry point for keyed requests. login, share and invite each wrap the matching manager with an
 * SDKInterface that sends the result JSON as text to LuaCallManager.callLua under the same key. It
 * owns the single CallbackManager that the login, share and invite code register with. At
 * construction it hooks that manager into Cocos2dxHelper's activity-result listeners, so results
 * from the Facebook screens reach those callbacks. Construction requires ContextManager's context
 * to be an Activity.
 */
package com.lanveria.facebook;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lanveria.Interface.SDKInterface;
import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.facebook.CallbackManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class FacebookManager {
	/**
	 * Created in the constructor; because the singleton is built only once, the process holds one
	 * of these.
	 */
	private static volatile CallbackManager mCallbackManager;
	private static FacebookManager sInstance;
	private Activity mActivity;
	private PreferenceManager.OnActivityResultListener onActivityResultListener;

	public static FacebookManager getInstance() {
		if (sInstance == null)
			synchronized (FacebookManager.class) {
				if (sInstance == null) {
					sInstance = new FacebookManager();
				}
			}
		return sInstance;
	}

	private FacebookManager() {
		mActivity = (Activity) ContextManager.getInstance().getContext();
		mCallbackManager = CallbackManager.Factory.create();
		setListener();
	}

	public void login(final int key, final String jsonParamString) {
		login(key, false, new SDKInterface() {
			@Override
			public void onSuccess(JSONObject jobj) {
				onResult(key, jobj);
			}

			@Override
			public void onCancel(JSONObject jobj) {
				onResult(key, jobj);
			}

			@Override
			public void onError(JSONObject jobj) {
				// The "exception" entry holds a Java exception object and is removed so that only
				// plain values reach Lua.
				jobj.remove("exception");
				onResult(key, jobj);
			}
		});
	}

	/**
	 * The callback replaces whatever SDKInterface the login singleton held, so only the latest
	 * caller hears the login result.
	 */
	public void login(int key, boolean isBackLogin, SDKInterface callback) {
		FacebookLoginManager.getInstance().setCallFunc(callback).login();
	}

	public void share(final int key, final String jsonParamString) {
		SDKInterface callback = new SDKInterface() {
			@Override
			public void onSuccess(JSONObject jobj) {
				onResult(key, jobj);
			}

			@Override
			public void onCancel(JSONObject jobj) {
				onResult(key, jobj);
			}

			@Override
			public void onError(JSONObject jobj) {
				jobj.remove("exception");
				onResult(key, jobj);
			}
		};
		// The current activity is passed on each call, but the share dialog keeps the activity it
		// was first built with.
		FacebookShareManager.getInstance().setContext(mActivity).setCallFunc(callback).share(key, jsonParamString);
	}

	public void invite(final int key, final String jsonParamString) {
		SDKInterface callback = new SDKInterface() {
			@Override
			public void onSuccess(JSONObject jobj) {
				onResult(key, jobj);
			}

			@Override
			public void onCancel(JSONObject jobj) {
				onResult(key, jobj);
			}

			@Override
			public void onError(JSONObject jobj) {
				jobj.remove("exception");
				onResult(key, jobj);
			}
		};
		FacebookInviteManager.getInstance().setContext(mActivity).setCallFunc(callback).invite(jsonParamString);
	}

	public CallbackManager getFBCallbackManager() {
		return mCallbackManager;
	}

	public void logout() {
		FacebookLoginManager.getInstance().logout();
	}

	private void onResult(int key, JSONObject jResult) {
		LuaCallManager.callLua(key, jResult.toString());
	}

	/**
	 * The null check keeps this setup from running twice. The listener returns false, so it does
	 * not claim the result.
	 */
	private void setListener() {
		if (onActivityResultListener == null) {
			onActivityResultListener = new PreferenceManager.OnActivityResultListener() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					if (getFBCallbackManager() != null) {
						getFBCallbackManager().onActivityResult(requestCode, resultCode, data);
					}
					return false;
				}
			};
			Cocos2dxHelper.addOnActivityResultListener(onActivityResultListener);
		}
	}
}
