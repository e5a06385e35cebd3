/*
 * Sends the battery percentage to Lua each time the system broadcasts a battery change, always
 * under callback key -8. A single instance owns one receiver, and the registered flag keeps
 * register and unregister calls paired.
 */
package com.lanveria.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryMonitor {
    private static volatile BatteryMonitor INSTANCE = null;
    /**
     * Tracks whether the receiver is registered, so repeated calls do nothing instead of
     * registering twice or unregistering a receiver that was never registered.
     */
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The defaults, level 0 and scale 100, apply when the intent carries no extras and
            // give a reported level of 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            JSONObject jsonObject = new JSONObject();
            try {
                // Integer math truncates, so level 45 with scale 50 gives 90, and level 2 with
                // scale 3 gives 66.
                jsonObject.put("level", level * 100 / scale);
                // -8 is the fixed Lua callback index for battery changes.
                LuaCallManager.callLua(-8, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private BatteryMonitor() {
    }

    public static BatteryMonitor getInstance() {
        if (INSTANCE == null) {
            synchronized (BatteryMonitor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BatteryMonitor();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The battery broadcast is sticky, so the current level is sent at once.
     */
    public void registerReceiver() {
        if (registered) {
            return;
        }
        registered = true;
        // Registered on the application context, so it outlives any single activity until
        // unregisterReceiver is called.
        ContextManager.getInstance().getApplicationContext()
                .registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregisterReceiver() {
        if (!registered) {
            return;
        }
        registered = false;
        // Must use the same context that registered the receiver, which is why both methods go
        // through getApplicationContext.
        ContextManager.getInstance().getApplicationContext().unregisterReceiver(receiver);
    }
}
