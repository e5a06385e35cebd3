/*
 * Shows a Facebook game-request dialog built from a JSON string with message and data, and reports
 * the outcome to the SDKInterface stored by setCallFunc as a JSON object carrying a numeric result
 * code. setContext and setCallFunc are meant to be called first. The dialog is built on the stored
 * activity, and the callback reads mCallfunc only when the dialog finishes. The dialog's result
 * comes back through the CallbackManager owned by FacebookManager, which feeds it activity
 * results.
 */
package com.lanveria.facebook;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.Interface.SDKInterface;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteManager {
	private static FacebookInviteManager INSTANCE;
	private Activity mActivity;
	private SDKInterface mCallfunc;

	/**
	 * The result codes mean: 1 is recipients chosen, 2 is success with nobody chosen (sent as an
	 * error), 3 is cancel, and 4 is an SDK error. For example, recipients 11 and 22 give an ids
	 * value of 11,22 with result 1.
	 */
	private final FacebookCallback<GameRequestDialog.Result> mInviteCallback = new FacebookCallback<GameRequestDialog.Result>() {
		@Override
		public void onSuccess(GameRequestDialog.Result result) {
			List<String> userIds = result.getRequestRecipients();
			StringBuilder builder = new StringBuilder();
			int length = userIds.size();
			Log.d("ReneYang", "invite onSuccess");
			if (length > 0) {
				builder.append(userIds.get(0));
				for (int i = 1; i < length; i++) {
					builder.append(",").append(userIds.get(i));
				}
				JSONObject ret = new JSONObject();
				try {
					ret.putOpt("ids", builder);
					ret.putOpt("result", 1);
					if (mCallfunc != null)
						mCallfunc.onSuccess(ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {// 用户未选择
				JSONObject ret = new JSONObject();
				try {
					ret.putOpt("result", 2);
					ret.putOpt("error", "failed");
					if (mCallfunc != null)
						mCallfunc.onError(ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancel() {
			JSONObject ret = new JSONObject();
			try {
				ret.putOpt("result", 3);
				if (mCallfunc != null)
					mCallfunc.onCancel(ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(FacebookException e) {
			Log.d("ReneYang", "invite error");
			JSONObject ret = new JSONObject();
			try {
				ret.putOpt("result", 4);
				ret.putOpt("error", e.toString());
				if (mCallfunc != null)
					mCallfunc.onError(ret);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
	};

	public static FacebookInviteManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FacebookInviteManager();
		}
		return INSTANCE;
	}

	private FacebookInviteManager() {
	}

	/**
	 * If params cannot be parsed, message and data stay empty and the dialog is still shown. Each
	 * call builds a new dialog and registers it again on the shared CallbackManager. When canShow
	 * is false, only a toast appears and no callback is fired, so the caller gets no result.
	 */
	public void invite(String params) {

		JSONObject jsonObj;
		String message = "";
		String data = "";
		try {
			jsonObj = new JSONObject(params);
			message = jsonObj.optString("message");
			data = jsonObj.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GameRequestDialog gameRequestDialog = new GameRequestDialog(mActivity);
		gameRequestDialog.registerCallback(FacebookManager.getInstance().getFBCallbackManager(), mInviteCallback);
		if (GameRequestDialog.canShow()) {
			GameRequestContent.Builder builder = new GameRequestContent.Builder();
			builder.setMessage(message);
			builder.setData(data);
			gameRequestDialog.show(builder.build());
		} else {
			Toast.makeText(mActivity, "fbGameRequest can not show", Toast.LENGTH_LONG).show();
		}
	}

	public FacebookInviteManager setCallFunc(SDKInterface callback) {
		this.mCallfunc = callback;
		return this;
	}

	public FacebookInviteManager setContext(Activity activity) {
		this.mActivity = activity;
		return this;
	}

}
