/*
 * Sends game events to the Facebook SDK through one AppEventsLogger built in the constructor with
 * the app id from resources, so ContextManager must hold the application context when getInstance
 * first runs. init activates app events and logs ad_start. Most actions log a fixed name with no
 * parameters. logout converts its map to a Bundle, and pay logs a purchase amount and currency.
 */
package com.lanveria.ad;

import android.os.Bundle;

import com.lanveria.admobileLib.R;
import com.lanveria.context.ContextManager;
import com.lanveria.utils.BundleUtil;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FacebookAdImpl {
    private static FacebookAdImpl facebookAd;
    private AppEventsLogger fbAcLogger;

    public static FacebookAdImpl getInstance() {
        if(facebookAd == null) facebookAd = new FacebookAdImpl();
        return facebookAd;
    }

    public FacebookAdImpl() {
        final String fbId = ContextManager.getInstance().getApplicationContext().getResources().getString(R.string.facebook_app_id);
        fbAcLogger = AppEventsLogger.newLogger(ContextManager.getInstance().getApplicationContext(), fbId);
    }

    public void init() {
        AppEventsLogger.activateApp(ContextManager.getInstance().getApplication());
        // Goes through getInstance, which is this same object when init was reached via
        // getInstance.
        getInstance().start();
    }

    public void setUid(String uid) {
        if(uid == null) return;

        // A null uid is ignored; otherwise the id is set statically on AppEventsLogger, not on
        // fbAcLogger.
        AppEventsLogger.setUserID(uid);
    }

    public void start() {
        logEvent("ad_start");
    }

    public void register() {
        logEvent("fb_mobile_complete_registration");
    }

    public void login() {
        logEvent("ad_login");
    }

    public void play() {
        logEvent("ad_play");
    }

    public void logout(HashMap map) {
        logEvent("ad_logout", map);
    }

    public void pay(HashMap map) {
        double payMoney = Double.parseDouble((String) map.get("pay_money"));
        String currencyCode = (String) map.get("currencyCode");

        // BigDecimal.valueOf uses the double's decimal form, so "4.99" stays 4.99;
        // Currency.getInstance throws for a code that is not a valid ISO 4217 code, such as "US".
        fbAcLogger.logPurchase(BigDecimal.valueOf(payMoney), Currency.getInstance(currencyCode));
    }

    public void recall() {
        logEvent("ad_recall");
    }

    public void play10Round() {
        logEvent("ad_play_10_round");
    }

    public void play5Round() {
        logEvent("ad_play_5_round");
    }

    public void logEvent(String eventName) {
        fbAcLogger.logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle map) {
        fbAcLogger.logEvent(eventName, map);
    }

    public void logEvent(String eventName, Map map) {
        // Used by logout, whose gameTime map becomes a Bundle before logging.
        Bundle bundle = BundleUtil.map2Bundle(map);
        logEvent(eventName, bundle);
    }

}
