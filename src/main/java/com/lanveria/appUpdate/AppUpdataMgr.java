/*
 * Bridges a Lua request to the Play in-app update API: it builds a fresh AppUpdateManager from the
 * current context, fetches the update info asynchronously, and sends the availability code back
 * through LuaCallManager.
 */
package com.lanveria.appUpdate;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdataMgr {
    /**
     * Asks Play for update availability and answers the Lua callback at callbackKey with {"result":
     * code}.
     */
    public void checkAppUpdate(int callbackKey, String data) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(ContextManager.getInstance().getContext());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            int updateAvailability = appUpdateInfo.updateAvailability();
            // A developer-triggered update already in progress gets no reply at all. Every other
            // availability code is forwarded, including the one meaning no update.
            if (updateAvailability != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", updateAvailability);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LuaCallManager.callLua(callbackKey, jsonObject.toString());
            }
        });
    }
}
