/*
 * Handles VK login through an activity result. login saves the Lua key and starts the SDK's login
 * screen, and a listener registered in the constructor turns the result into JSON: "result" 1 with
 * token and uid, 0 on failure, or -1 on cancel. The app id is read once from resources.
 */
package com.lanveria.vk;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.vk.api.sdk.VK;

import air.com.coalaa.itexasvn.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VK sign-in, in the same shape as GoogleLoginManager.
 */
public class VKManager {
    private static volatile VKManager INSTANCE;
    /**
     * Static and overwritten by each login, so only the latest login's key is answered.
     */
    private static int callbackId;
    /**
     * Compared in onActivityResult to pick out this manager's sign-in result.
     */
    private static final int RC_SIGN_IN = Constants.getRequestCode();
    private final String appId;

    public static VKManager getInstance() {
        if (INSTANCE == null) {
            synchronized (VKManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VKManager();
                }
            }
        }
        return INSTANCE;
    }

    private VKManager() {
        // Needs an activity in ContextManager on first getInstance.
        appId = ContextManager.getInstance().getActivity().getString(R.string.vk_app_id);
        // Registered once, since the constructor runs only for the single instance.
        Cocos2dxHelper.addOnActivityResultListener((requestCode, resultCode, data) -> onActivityResult(requestCode, resultCode, data));
    }

    /**
     * Other request codes, or result codes other than OK or CANCELED, send nothing to Lua.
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
        ContextManager.getInstance().getActivity().startActivityForResult(VK.getLoginIntent(appId), RC_SIGN_IN);
    }

    private void handleSignInResult(Intent data) {
        VK.AccessToken token = VK.getAccessToken(data);
        // An intent the SDK cannot read is answered as a failed login, 0.
        if (token == null) {
            sendResult(0);
            return;
        }
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("token", token.accessToken);
            resultJson.put("uid", token.userId);
            resultJson.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(callbackId, resultJson.toString());
    }

    /**
     * Always answers callbackId, the key of the latest login.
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
