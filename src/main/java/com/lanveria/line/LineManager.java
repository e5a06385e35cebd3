/*
 * Drives LINE login through an activity result. login saves the Lua key and starts the SDK's login
 * screen, and a listener registered in the constructor sends the outcome to Lua. logout and share
 * answer at once with their own key. Every answer is JSON with "result": 1 for success, 0 for
 * failure and -1 for a cancelled login; a successful login also carries token and uid.
 */
package com.lanveria.line;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.linecorp.linesdk.LineLoginApi;

import air.com.coalaa.itexasvn.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LINE sign-in, sign-out and text share, in the same shape as GoogleLoginManager.
 */
public class LineManager {
    private static volatile LineManager INSTANCE;
    /**
     * Static and overwritten by each login, so only the most recent login's key is answered.
     */
    private static int callbackId;
    /**
     * Compared in onActivityResult to pick out this manager's sign-in result.
     */
    private static final int RC_SIGN_IN = Constants.getRequestCode();
    private final String channelId;

    public static LineManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LineManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LineManager();
                }
            }
        }
        return INSTANCE;
    }

    private LineManager() {
        // Read once on first getInstance, which needs ContextManager to already hold an activity.
        channelId = ContextManager.getInstance().getActivity().getString(R.string.line_channel_id);
        // Registered once, since the constructor runs only for the single instance.
        Cocos2dxHelper.addOnActivityResultListener((requestCode, resultCode, data) -> onActivityResult(requestCode, resultCode, data));
    }

    /**
     * Results with another request code, or with a result code other than OK or CANCELED, send
     * nothing to Lua.
     */
    private boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_CANCELED) {
                sendResult(callbackId, -1);
            } else if (resultCode == Activity.RESULT_OK) {
                handleSignInResult(data);
            }
        }
        return false;
    }

    public void login(int key, String json) {
        callbackId = key;
        Activity activity = ContextManager.getInstance().getActivity();
        // Nothing is answered here; the answer comes later through onActivityResult, using
        // callbackId.
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId), RC_SIGN_IN);
    }

    public void logout(int key, String json) {
        LineLoginApi.logout(ContextManager.getInstance().getActivity(), channelId);
        // Answers 1 as soon as the SDK call returns.
        sendResult(key, 1);
    }

    /**
     * Opens LINE's text share URL with json.content; result 0 when nothing can open it.
     */
    public void share(int key, String json) {
        try {
            String content = new JSONObject(json).optString("content");
            // Uri.encode percent-encodes the text, so "hi there" becomes "hi%20there".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/msg/text/?" + Uri.encode(content)));
            ContextManager.getInstance().getActivity().startActivity(intent);
            sendResult(key, 1);
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
            // A bad payload or no app able to open the link both answer 0.
            sendResult(key, 0);
        }
    }

    private void handleSignInResult(Intent data) {
        LineLoginApi.Credential credential = LineLoginApi.getLoginResultFromIntent(data);
        // An intent the SDK cannot read is answered as a failed login, 0.
        if (credential == null) {
            sendResult(callbackId, 0);
            return;
        }
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("token", credential.accessToken);
            resultJson.put("uid", credential.userId);
            resultJson.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the JSON is still sent without that field.
        LuaCallManager.callLua(callbackId, resultJson.toString());
    }

    /**
     * Takes the key explicitly, because logout and share answer their own key rather than the
     * stored login key.
     */
    private static void sendResult(int key, int result) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(key, resultJson.toString());
    }
}
