/*
 * Handles OK login through an activity result. login saves the Lua key and starts the SDK's auth
 * screen. A listener registered in the constructor turns the result into JSON: "result" 1 with the
 * token, 0 on failure, or -1 on cancel. The SDK object is built once from the app id and key in
 * resources.
 */
package com.lanveria.ok;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;

import air.com.coalaa.itexasvn.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;

/**
 * OK (Odnoklassniki) sign-in, in the same shape as GoogleLoginManager. Answers the token only.
 */
public class OkManager {
    private static volatile OkManager INSTANCE;
    /**
     * Static and overwritten by each login; every answer, failures included, goes to the latest
     * key.
     */
    private static int callbackId;
    /**
     * Compared in onActivityResult to pick out this manager's sign-in result.
     */
    private static final int RC_SIGN_IN = Constants.getRequestCode();
    private final Odnoklassniki odnoklassniki;

    public static OkManager getInstance() {
        if (INSTANCE == null) {
            synchronized (OkManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OkManager();
                }
            }
        }
        return INSTANCE;
    }

    private OkManager() {
        Activity activity = ContextManager.getInstance().getActivity();
        // Needs an activity in ContextManager on first getInstance, to read both strings.
        odnoklassniki = new Odnoklassniki(activity.getString(R.string.ok_app_id), activity.getString(R.string.ok_app_key));
        // Registered once, since the constructor runs only for the single instance.
        Cocos2dxHelper.addOnActivityResultListener((requestCode, resultCode, data) -> onActivityResult(requestCode, resultCode, data));
    }

    /**
     * Results with other request codes, or result codes other than OK or CANCELED, send nothing.
     */
    private boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_CANCELED) {
                sendResult(-1);
            } else if (resultCode == Activity.RESULT_OK) {
                handleSignInResult(data);
            }
        }
        return false;
    }

    public void login(int key) {
        callbackId = key;
        // Nothing is answered here; the answer comes back through onActivityResult.
        ContextManager.getInstance().getActivity().startActivityForResult(odnoklassniki.getAuthIntent(), RC_SIGN_IN);
    }

    private void handleSignInResult(Intent data) {
        String token = Odnoklassniki.getAccessToken(data);
        // An intent without a token counts as a failed login and answers 0.
        if (token == null) {
            sendResult(0);
            return;
        }
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("token", token);
            resultJson.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(callbackId, resultJson.toString());
    }

    /**
     * Unlike LineManager's version, this has no key parameter and always answers callbackId.
     */
    private static void sendResult(int result) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(callbackId, resultJson.toString());
    }
}
