/*
 * Forwards game events to the AppsFlyer SDK through one private trackEvent, which logs each name
 * and optional value map against the application context from ContextManager. init reads the key
 * from resources, initializes the SDK with a conversion listener whose callbacks are empty, starts
 * it and logs a start event. Action methods map to fixed event names and read their values from
 * the string map built by AdmobileManager.
 */
package com.lanveria.ad;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanveria.admobileLib.R;
import com.lanveria.context.ContextManager;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAdImpl {
    private static AppsFlyerAdImpl appsFlyerAd;

    public static AppsFlyerAdImpl getInstance() {
        if (appsFlyerAd == null) appsFlyerAd = new AppsFlyerAdImpl();
        return appsFlyerAd;
    }

    public void init() {

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        final String afKey = ContextManager.getInstance().getApplicationContext().getResources().getString(R.string.af_key);
        // init is given the Facebook SDK's application context, while start and every logEvent use
        // ContextManager's.
        AppsFlyerLib.getInstance().init(afKey, conversionDataListener, FacebookSdk.getApplicationContext());
        AppsFlyerLib.getInstance().start(ContextManager.getInstance().getApplicationContext());

        start();
    }

    public void setUid(String uid) {
        // A null uid leaves the customer user id as it was.
        if (uid == null) return;

        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    public void start() {
        trackEvent("start", null);
    }

    public void register() {
        trackEvent("af_complete_registration", null);
    }

    public void login(HashMap map) {
        HashMap<String, String> eventValues = new HashMap<String, String>();
        // The value is already a string in the map, e.g. game 7 arrives as "7".
        String gameId = (String) map.get("gameId");
        eventValues.put("af_param_1", gameId);
        trackEvent("af_login", eventValues);
    }

    public void play() {
        trackEvent("play", null);
    }

    public void logout(HashMap map) {
        HashMap<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("af_date_b", (String) map.get("gameTime"));
        trackEvent("logout", eventValues);
    }

    public void pay(HashMap map) {
        // parseDouble throws on a malformed or null amount; "4.99" gives revenue 4.99, sent as a
        // number, while currency and order id stay strings.
        double payMoney = Double.parseDouble((String) map.get("pay_money"));
        String currencyCode = (String) map.get("currencyCode");
        String orderId = (String) map.get("orderId");
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", payMoney);
        eventValue.put("af_currency", currencyCode);
        eventValue.put("af_receipt_id", orderId);
        trackEvent("af_purchase", eventValue);
    }

    public void recall(HashMap map) {
        HashMap<String, String> eventValues = new HashMap<String, String>();
        String recallExtra = (String) map.get("recall_extra");
        eventValues.put("af_param_2", recallExtra);
        trackEvent("recall", eventValues);
    }

    public void play10Round() {
        trackEvent("af_play_10_round", null);
    }

    public void play5Round() {
        trackEvent("af_play_5_round", null);
    }

    public void customEvent(String eventName, HashMap map) {
        // Names get the af_ prefix; the map may be null when the caller had no params.
        trackEvent("af_" + eventName, map);
    }

    /**
     * A null map logs the event without values.
     */
    private void trackEvent(String eventName, Map map) {
        AppsFlyerLib.getInstance().logEvent(ContextManager.getInstance().getApplicationContext(), eventName, map);
    }
}
