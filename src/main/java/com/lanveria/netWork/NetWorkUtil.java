/*
 * Reports the connection type to Lua. It maps the numeric code from NetStateUtils to a
 * NetWorkState name and sends it as JSON under the caller's key.
 */
package com.lanveria.netWork;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkUtil {

    /**
     * Answers {"netWorkState": WIFI|GPRS|NONE}, mapped as NetWorkMonitorManager maps it.
     */
    public void checkNetWork(int key, String luaJson) {
        int state = NetStateUtils.getAPNType(ContextManager.getInstance().getApplicationContext());
        NetWorkState netWorkState;
        // Only 0 and 3 have their own case; any other code from getAPNType is reported as GPRS.
        switch (state) {
            case 0:
                netWorkState = NetWorkState.NONE;
                break;
            case 3:
                netWorkState = NetWorkState.WIFI;
                break;
            default:
                netWorkState = NetWorkState.GPRS;
                break;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // The enum constant's name is sent, e.g. "WIFI".
            jsonObj.put("netWorkState", netWorkState.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(key, jsonObj.toString());
    }
}
