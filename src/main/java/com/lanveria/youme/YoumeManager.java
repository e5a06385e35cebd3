/*
 * Connects Lua to the Youme voice SDK. The single instance starts the SDK once with the app key.
 * onLuaCall sends actions to the SDK, and onEvent forwards each SDK event to Lua under callback
 * key -9.
 */
package com.lanveria.youme;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.youme.voiceengine.YouMeVoiceAPI;

import air.com.coalaa.itexasvn.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice chat through the Youme SDK: Lua's join, leave, mic and speaker calls, and the SDK's events back.
 */
public class YoumeManager {
    private static volatile YoumeManager INSTANCE;

    public static YoumeManager getInstance() {
        if (INSTANCE == null) {
            synchronized (YoumeManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new YoumeManager();
                }
            }
        }
        return INSTANCE;
    }

    private YoumeManager() {
        String appKey = ContextManager.getInstance().getApplicationContext().getString(R.string.youme_app_key);
        // init runs only in the constructor, once for the single instance, so the SDK is set up
        // before any room call.
        YouMeVoiceAPI.init(appKey, this::onEvent);
    }

    public void onLuaCall(String json) {
        try {
            JSONObject params = new JSONObject(json);
            // optString gives "" when action is missing, which falls to the default case and does
            // nothing.
            switch (params.optString("action")) {
                case "join":
                    // A missing userId or roomId throws before joinRoom runs, and the error is
                    // only logged.
                    YouMeVoiceAPI.joinRoom(params.getString("userId"), params.getString("roomId"));
                    break;
                case "leave":
                    YouMeVoiceAPI.leaveRoom();
                    break;
                case "mic":
                    // getBoolean accepts true or the string "true"; any other value throws and the
                    // call is skipped.
                    YouMeVoiceAPI.setMicrophoneOpen(params.getBoolean("open"));
                    break;
                case "speaker":
                    YouMeVoiceAPI.setSpeakerOpen(params.getBoolean("open"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every SDK event and sends Lua {"event": name, "result": code}.
     */
    private void onEvent(String event, int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", event);
            jsonObject.put("result", code);
            // -9 is the fixed Lua callback index for voice chat events.
            LuaCallManager.callLua(-9, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
