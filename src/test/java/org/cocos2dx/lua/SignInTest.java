/*
 * Checks the Lua bridge's sign-in calls for LINE, Google, OK and VK. It covers the intent each one
 * starts, the ids that intent carries, and the JSON reply for success, cancel, and an OK result
 * without a token. LINE also gets logout and share tests, and Google gets logout; the logout
 * counters on the SDK classes show the call went through.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.linecorp.linesdk.LineLoginApi;

import air.com.coalaa.itexasvn.R;

import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends AppTestBase {
    /**
     * Carries both a token and a user id; the OK login reply keeps only the token, so extras a
     * provider does not use are ignored.
     */
    private static final Intent OK = new Intent().putExtra("access_token", "tk").putExtra("user_id", "u1");

    // Sign-in through the SDK's activity: OK with a token, cancel, OK without one.
    private Intent signIn(String method, String result) throws Exception {
        lua(method, 1, "{}");
        Intent sent = answer(Activity.RESULT_OK, OK);
        assertEquals(result, last(1));
        lua(method, 2, "{}");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":-1}", last(2));
        lua(method, 3, "{}");
        answer(Activity.RESULT_OK, new Intent());
        assertEquals("{\"result\":0}", last(3));
        return sent;
    }

    @Test
    public void lineLoginLogoutAndShare() throws Exception {
        Intent sent = signIn("lineLogin", "{\"token\":\"tk\",\"uid\":\"u1\",\"result\":1}");
        assertEquals("com.linecorp.linesdk.LOGIN", sent.getAction());
        assertEquals("1600000000", sent.getStringExtra("channel_id"));
        int n = LineLoginApi.logoutCount;
        lua("lineLogout", 4, "{}");
        assertEquals(n + 1, LineLoginApi.logoutCount);
        assertEquals("{\"result\":1}", last(4));
        // The content is URL-encoded with %20 for the space and %26 for the ampersand.
        lua("lineShare", 5, "{\"content\":\"a b&c\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://line.me/R/msg/text/?a%20b%26c", view.getDataString());
        assertEquals("{\"result\":1}", last(5));
        // With activity checking on, the share intent finds no activity, so the reply is result 0.
        shadowOf(activity.getApplication()).checkActivities(true);
        lua("lineShare", 6, "{\"content\":\"a\"}");
        assertEquals("{\"result\":0}", last(6));
    }

    @Test
    public void googleLoginAndLogout() throws Exception {
        ShadowActivity sa = shadowOf(activity);
        lua("googleLogin", 1, "{}");
        // Google sign-in starts through an IntentSender from the identity client, so the sent
        // intent is dug out of the pending intent behind it.
        ShadowActivity.IntentSenderRequest req = sa.getLastIntentSenderRequest();
        Intent sent = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals("com.google.android.gms.auth.api.identity.SIGN_IN", sent.getAction());
        assertEquals(activity.getString(R.string.google_oauth_client_id), sent.getStringExtra("server_client_id"));
        // The result must come back under the request code the code used, or it would not reach
        // the sign-in handler.
        sa.callOnActivityResult(req.requestCode, Activity.RESULT_OK, new Intent().putExtra("id_token", "tk").putExtra("id", "u1"));
        assertEquals("{\"token\":\"tk\",\"uid\":\"u1\",\"result\":1}", last(1));
        lua("googleLogin", 2, "{}");
        sa.callOnActivityResult(req.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":-1}", last(2));
        lua("googleLogin", 3, "{}");
        sa.callOnActivityResult(req.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("{\"result\":0}", last(3));
        // The static failure makes the next sign-in request throw; resetting it in finally keeps
        // later tests unaffected, and the reply is 0 with no intent sent.
        SignInClient.signInIntentFailure = new ApiException("no Play services");
        try {
            lua("googleLogin", 5, "{}");
        } finally {
            SignInClient.signInIntentFailure = null;
        }
        assertEquals("{\"result\":0}", last(5));
        int n = GoogleSignInClient.signOutCount;
        lua("googleLogout", 4, "{}");
        assertEquals(n + 1, GoogleSignInClient.signOutCount);
    }

    @Test
    public void okLogin() throws Exception {
        Intent sent = signIn("loginWithOK", "{\"token\":\"tk\",\"result\":1}");
        assertEquals("ru.ok.android.sdk.AUTH", sent.getAction());
        assertEquals("512000000000", sent.getStringExtra("app_id"));
    }

    @Test
    public void vkLogin() throws Exception {
        Intent sent = signIn("loginWithVK", "{\"token\":\"tk\",\"uid\":\"u1\",\"result\":1}");
        assertEquals("com.vk.api.sdk.LOGIN", sent.getAction());
        assertEquals("7000000", sent.getStringExtra("app_id"));
    }
}
