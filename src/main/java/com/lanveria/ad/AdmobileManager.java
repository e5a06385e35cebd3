/*
 * Fans one JSON event string out to the AppsFlyer and Facebook trackers. pushEvent parses mtype
 * and uid on the caller's thread. processPush then reads the fields each type needs into a map
 * before queueing one task that calls both trackers. A parse error, including a missing mtype or
 * uid, is printed and the event is dropped before anything is queued. The manager is a lazily
 * created singleton whose cached pool lives until releaseService.
 */
package com.lanveria.ad;

import android.util.Log;

import com.lanveria.utils.JsonUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AdmobileManager {
    private static AdmobileManager admobileManager;
    /**
     * A cached pool runs each task on an idle or new thread, so events pushed back to back may run
     * concurrently and finish in any order.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    public static AdmobileManager getInstance() {
        if (admobileManager == null) admobileManager = new AdmobileManager();
        return admobileManager;
    }

    /**
     * Starts both trackers, and each of them logs its own start event.
     */
    public void init() {
        AppsFlyerAdImpl.getInstance().init();
        FacebookAdImpl.getInstance().init();
    }

    /**
     * Shuts the pool down and drops the instance, so the next getInstance (a new activity) gets a
     * new pool.
     */
    public void releaseService() {
        // After shutdown, a reference obtained earlier rejects new tasks; pushEvent catches that
        // RejectedExecutionException and prints it.
        if (executorService != null) executorService.shutdown();
        admobileManager = null;
    }

    public void pushEvent(final String params) {
        Log.d("admobile -> ", params);
        // uid is stored as a decimal string, e.g. 42 becomes "42"; getInt and getLong throw when a
        // key is missing, and the catch below turns that into a dropped event.
        final HashMap<String, String> map = new HashMap();
        try {
            JSONObject jsonParams = new JSONObject(params);
            int mtype = jsonParams.getInt("mtype");
            map.put("uid", jsonParams.getLong("uid") + "");
            processPush(mtype, jsonParams, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processPush(int mtype, JSONObject jsonParams, final HashMap<String, String> map) throws Exception {
        // Required fields are read here on the caller's thread, so a missing one throws before its
        // task is queued; mtype values with no case are ignored.
        switch (mtype) {
            case 1:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().register();
                        FacebookAdImpl.getInstance().register();
                    }
                });
                break;
            case 2:
                // gameId goes into the shared map, which also carries uid to the AppsFlyer login;
                // the Facebook login gets no fields.
                int gameId = jsonParams.getInt("gameId");
                map.put("gameId", gameId + "");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().login(map);
                        FacebookAdImpl.getInstance().login();
                    }
                });
                break;
            case 3:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().play();
                        FacebookAdImpl.getInstance().play();
                    }
                });
                break;
            case 4:
                // All three are required strings. pay_money stays a string here and each tracker
                // parses it inside the task, so a bad amount fails on the pool thread, not in
                // pushEvent.
                String currencyCode = jsonParams.getString("currencyCode");
                String payMoney = jsonParams.getString("pay_money");
                String orderId = jsonParams.getString("orderId");
                map.put("currencyCode", currencyCode);
                map.put("pay_money", payMoney);
                map.put("orderId", orderId);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().pay(map);
                        FacebookAdImpl.getInstance().pay(map);
                    }
                });

                break;
            case 5:
                map.put("recall_extra", jsonParams.getString("recall_extra"));
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().recall(map);
                        FacebookAdImpl.getInstance().recall();
                    }
                });
                break;
            case 6:
                // Logout uses a fresh map without uid; optInt turns a missing gameTime into 0,
                // stored as "0".
                final HashMap<String, String> mapLogout = new HashMap<>();
                String gameTime = jsonParams.optInt("gameTime") + "";
                mapLogout.put("gameTime", gameTime);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().logout(mapLogout);
                        FacebookAdImpl.getInstance().logout(mapLogout);
                    }
                });
                break;
            case 7:
                // Both keys are optional: no params object gives a null map, and a missing
                // eventName gives an empty string. For eventName level_up the trackers log
                // af_level_up and ad_level_up.
                final JSONObject eventParams = jsonParams.optJSONObject("params");
                final HashMap eventParamsMap = null == eventParams
                        ? null
                        : JsonUtil.convertJsonToMap(eventParams);

                final String eventName = jsonParams.optString("eventName");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().customEvent(eventName, eventParamsMap);
                        FacebookAdImpl.getInstance().logEvent("ad_" + eventName);
                    }
                });
                break;
            case 8:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().play10Round();
                        FacebookAdImpl.getInstance().play10Round();
                    }
                });
                break;
            case 9:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().play5Round();
                        FacebookAdImpl.getInstance().play5Round();
                    }
                });
                break;
            case 101:
                // Reuses the uid parsed in pushEvent, so this type needs no extra fields.
                final String uid = map.get("uid");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().setUid(uid);
                        FacebookAdImpl.getInstance().setUid(uid);
                    }
                });
                break;
            default:
                break;
        }
    }
}
