/*
 * Starts a Facebook login with the public_profile read permission on the current activity and
 * converts the SDK's outcome into JSON for the SDKInterface set beforehand. The outcome reaches
 * mLoginCallback through FacebookManager's CallbackManager. The result codes are 1 for success
 * (with token, expiry in milliseconds and uid), -1 for cancel and -2 for error.
 */
package com.lanveria.facebook;

import android.util.Log;

import com.lanveria.Interface.SDKInterface;
import com.lanveria.context.ContextManager;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager {
	private static FacebookLoginManager INSTANCE;
	private SDKInterface mCallfunc;

	public static FacebookLoginManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FacebookLoginManager();
		}
		return INSTANCE;
	}

	private FacebookLoginManager() {

	}

	public FacebookLoginManager setCallFunc(SDKInterface callback) {
		this.mCallfunc = callback;
		return this;
	}

	private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
		public void onSuccess(LoginResult loginResult) {
			// If the result or its token is null, no callback is made, so the caller receives no
			// reply.
			if (loginResult != null) {
				AccessToken token = loginResult.getAccessToken();
				if (token != null) {
					Log.d("FacebookLoginManager", "onSuccess");
					try {
						JSONObject tokenJson = new JSONObject();
						tokenJson.put("token", token.getToken());
						tokenJson.put("expires", token.getExpires().getTime());
						tokenJson.put("uid", token.getUserId());
						tokenJson.put("result", 1);
						if (mCallfunc != null)
							mCallfunc.onSuccess(tokenJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void onCancel() {
			Log.d("FacebookLoginManager", "onCancel");
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.putOpt("result", -1);
				if (mCallfunc != null)
					mCallfunc.onCancel(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onError(FacebookException exception) {
			Log.d("FacebookLoginManager", "onError:" + exception.getMessage());
			JSONObject jobj = new JSONObject();
			try {
				jobj.putOpt("msg", exception.toString());
				// The exception object itself is stored so that FacebookShareManager's login
				// fallback can hand it back to its share callback. FacebookManager's wrappers
				// remove it before converting the JSON to text.
				jobj.putOpt("exception", exception);
				jobj.put("result", -2);
			if (mCallfunc != null)
				mCallfunc.onError(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// After an authorization failure, any token still held is logged out.
			if (exception instanceof FacebookAuthorizationException) {
				if (AccessToken.getCurrentAccessToken() != null) {
					LoginManager.getInstance().logOut();
				}
			}
		}
	};

	/**
	 * Each call registers again, attaching mLoginCallback to the shared CallbackManager.
	 * ContextManager must hold an activity.
	 */
	public void login() {
		LoginManager.getInstance().registerCallback(FacebookManager.getInstance().getFBCallbackManager(), mLoginCallback);
		LoginManager.getInstance().logInWithReadPermissions(ContextManager.getInstance().getActivity(),
				Arrays.asList("public_profile"));
	}

	public void logout() {
		// Posting to the UI thread allows logout to be called from any thread.
		ContextManager.getInstance().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
			}});

	}
}
