/*
 * Tests the Facebook login, share and invite flows driven from Lua. Each call starts an activity
 * for a result, answer() plays the other app's reply, and the test checks the JSON handed back
 * under the call's key. Each flow has its own result codes for cancel and error.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class FacebookTest extends AppTestBase {
    /**
     * Parses the last answer for the key, so single fields can be checked.
     */
    private static JSONObject js(int key) throws Exception {
        return new JSONObject(last(key));
    }

    @Test
    public void loginHandsTokenToLuaAndLogoutClearsIt() throws Exception {
        lua("onFBLogin", 1, "{}");
        Intent sent = answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "tk")
                .putExtra("user_id", "42").putExtra("expires", 1700000000000L));
        assertEquals("com.facebook.LOGIN", sent.getAction());
        // Success gives result 1 with the token, the expiry in milliseconds and the user id. The
        // token stays the SDK's current one until logout clears it.
        assertEquals("{\"token\":\"tk\",\"expires\":1700000000000,\"uid\":\"42\",\"result\":1}", last(1));
        assertEquals("tk", AccessToken.getCurrentAccessToken().getToken());
        lua("onFBLogout", 2, "{}");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loginCancelAndError() throws Exception {
        lua("onFBLogin", 1, "{}");
        answer(Activity.RESULT_CANCELED, null);
        // For login, cancel is -1 and an error reply is -2, with the error text in msg and no
        // exception field.
        assertEquals("{\"result\":-1}", last(1));
        lua("onFBLogin", 2, "{}");
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        JSONObject r = js(2);
        assertEquals(-2, r.getInt("result"));
        assertTrue(r.getString("msg").contains("denied"));
        assertFalse(r.has("exception"));
    }

    @Test
    public void shareLinkFileAndAsset() throws Exception {
        lua("onFBShare", 1, "{\"type\":1,\"url\":\"https://x.y/z\"}");
        Intent sent = answer(Activity.RESULT_OK, null);
        assertEquals("com.facebook.SHARE", sent.getAction());
        assertEquals("https://x.y/z", sent.getStringExtra("link"));
        assertEquals(1, js(1).getInt("result"));

        // Writes a 4 by 4 PNG to the cache dir; the file share answers with that path as file.
        File png = new File(activity.getCacheDir(), "s.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        lua("onFBShare", 2, "{\"type\":2,\"bmpfile\":\"" + png + "\",\"content\":\"hi\"}");
        sent = answer(Activity.RESULT_OK, null);
        assertEquals("hi", sent.getStringExtra("caption"));
        assertEquals(1, js(2).getInt("result"));
        assertEquals(png.getPath(), js(2).getString("file"));

        // Type 3 is given a relative path, which is read from the app's assets rather than the
        // file system.
        lua("onFBShare", 3, "{\"type\":3,\"bmpfile\":\"images/android-logo-mask.png\"}");
        answer(Activity.RESULT_OK, null);
        assertEquals(1, js(3).getInt("result"));
    }

    /**
     * Native graphics makes bitmap decoding real, so the empty file below truly fails to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCancelErrorAndBadImage() throws Exception {
        lua("onFBShare", 1, "{\"type\":1,\"url\":\"https://x.y\"}");
        answer(Activity.RESULT_CANCELED, null);
        // Share uses the opposite codes to login: cancel is -2, and an error is -1 with the error
        // text.
        assertEquals("{\"result\":-2}", last(1));
        lua("onFBShare", 2, "{\"type\":1,\"url\":\"https://x.y\"}");
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "failed"));
        assertEquals("{\"result\":-1,\"error\":\"failed\"}", last(2));
        File bad = new File(activity.getCacheDir(), "bad.png");
        // An empty file cannot be decoded, so the share fails with -1 before any activity is
        // started.
        new FileOutputStream(bad).close();
        lua("onFBShare", 3, "{\"type\":2,\"bmpfile\":\"" + bad + "\"}");
        assertEquals("{\"result\":-1}", last(3));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void inviteHandsRecipientsNoneOrCancel() throws Exception {
        lua("onFBInvite", 1, "{\"message\":\"join\",\"data\":\"d\"}");
        // Recipient ids are joined with commas. A reply without recipients gives result 2 with
        // error failed, and cancel gives 3.
        Intent sent = answer(Activity.RESULT_OK, new Intent().putExtra("to", new String[]{"11", "22"}));
        assertEquals("com.facebook.GAME_REQUEST", sent.getAction());
        assertEquals("join", sent.getStringExtra("message"));
        assertEquals("d", sent.getStringExtra("data"));
        assertEquals("{\"ids\":\"11,22\",\"result\":1}", last(1));
        lua("onFBInvite", 2, "{}");
        answer(Activity.RESULT_OK, new Intent());
        assertEquals("{\"result\":2,\"error\":\"failed\"}", last(2));
        lua("onFBInvite", 3, "{}");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":3}", last(3));
    }
}
