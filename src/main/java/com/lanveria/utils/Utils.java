/*
 * Opens outside pages from Lua payloads: the app's store listing, a URL in the browser, or a URL
 * in the Facebook app with the browser as fallback. Each method catches and logs every failure, so
 * nothing reaches Lua.
 */
package com.lanveria.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.context.ContextManager;

import org.json.JSONObject;

public class Utils {
    /**
     * The Facebook app's package name, used to limit the intent to that app.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Opens this app's page in the store; the payload is not read.
     */
    public static void jumpToGooglePlay(String luaJson) {
        Activity activity = ContextManager.getInstance().getActivity();
        try {
            // The market: scheme is handled by an installed store app; when none is installed the
            // exception is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens json.url in the browser.
     */
    public static void toWebChrome(String luaJson) {
        try {
            // A payload without url throws here and is only logged.
            String url = new JSONObject(luaJson).getString("url");
            ContextManager.getInstance().getActivity()
                    .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens json.url in the Facebook app; when that app is not installed, in the browser.
     */
    public static void openFansPageOfFB(String luaJson) {
        try {
            String url = new JSONObject(luaJson).getString("url");
            Activity activity = ContextManager.getInstance().getActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Limiting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that app is missing, which triggers the fallback
            // below.
            intent.setPackage(FACEBOOK_PACKAGE);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException notInstalled) {
                // A failure here as well reaches the outer catch.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
