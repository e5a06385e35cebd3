// Stand-in for the LINE SDK's sign-in API: the login Intent, its result, and logout.
package com.linecorp.linesdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    // How many times logout was called, for a test to read.
    public static int logoutCount;

    public static class Credential {
        public final String accessToken;
        public final String userId;

        Credential(String accessToken, String userId) {
            this.accessToken = accessToken;
            this.userId = userId;
        }
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    // The credential in the login activity's result, or null when it holds none.
    public static Credential getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
            return null;
        }
        return new Credential(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_USER_ID));
    }

    public static void logout(Context context, String channelId) {
        Log.d("LineLoginApi", "logout " + channelId);
        logoutCount++;
    }
}
