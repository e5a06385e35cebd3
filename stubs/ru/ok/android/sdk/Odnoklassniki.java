// Stand-in for the OK (Odnoklassniki) Android SDK's sign-in: the auth Intent and its result.
package ru.ok.android.sdk;

import android.content.Intent;

public class Odnoklassniki {
    public static final String ACTION_AUTH = "ru.ok.android.sdk.AUTH";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private final String appId;
    private final String appKey;

    public Odnoklassniki(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public Intent getAuthIntent() {
        return new Intent(ACTION_AUTH).putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_APP_KEY, appKey);
    }

    // The access token in the auth activity's result, or null when it holds none.
    public static String getAccessToken(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
    }
}
