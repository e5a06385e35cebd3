// Stand-in for the VK Android SDK's sign-in: the login Intent and the token in its result.
package com.vk.api.sdk;

import android.content.Intent;

public class VK {
    public static final String ACTION_LOGIN = "com.vk.api.sdk.LOGIN";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    public static class AccessToken {
        public final String accessToken;
        public final String userId;

        AccessToken(String accessToken, String userId) {
            this.accessToken = accessToken;
            this.userId = userId;
        }
    }

    public static Intent getLoginIntent(String appId) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_APP_ID, appId);
    }

    // The token in the login activity's result, or null when it holds none.
    public static AccessToken getAccessToken(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
            return null;
        }
        return new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_USER_ID));
    }
}
