/*
 * Reads the app-link data carried by the current activity's launch intent and turns the query part
 * of its target URL into a flat JSON object of string keys and values. The JSON text is kept in a
 * process-wide singleton so later code can read it through the getter, and the setter lets callers
 * replace or clear it.
 */
package com.lanveria.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.context.ContextManager;
import com.facebook.bolts.AppLinks;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinksManager {
	private static volatile AppLinksManager INSTANCE;
	private String urlActionParam;

	private AppLinksManager() {

	}

	public static AppLinksManager getInstance() {
		if (INSTANCE == null) {
			synchronized (AppLinksManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new AppLinksManager();
				}
			}
		}
		return INSTANCE;
	}

	public void initIntent() {
		Intent intent = ContextManager.getInstance().getActivity().getIntent();
		Bundle appLinkData = AppLinks.getAppLinkData(intent);
		JSONObject paramObj = new JSONObject();
		if (appLinkData != null) {
			String url = appLinkData.getString("target_url");
			if (TextUtils.isEmpty(url)) {
				urlActionParam = "";
				return;
			}
			url = url.substring(url.indexOf("?") + 1);
			String[] params = url.split("&");
			for (int i = 0; i < params.length; ++i) {
				String[] val = params[i].split("=");
				try {
					if (val.length == 2)
						paramObj.putOpt(val[0], val[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			urlActionParam = paramObj.toString();
		}

	}

	public String getUrlActionParam() {
		return urlActionParam;
	}

	public void setUrlActionParam(String urlActionParam) {
		this.urlActionParam = urlActionParam;
	}
	
	
}
