// Stand-in for the Facebook SDK's app events: logs each call and keeps it for a test to read.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    // One call: the method's name and what it was given.
    public record Call(String method, Object... args) {
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    private static void record(String method, Object... args) {
        Log.d("AppEventsLogger", method + " " + Arrays.toString(args));
        calls.add(new Call(method, args));
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        record("newLogger", applicationId);
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        record("activateApp");
    }

    public static void setUserID(String userID) {
        record("setUserID", userID);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record("logEvent", eventName, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("logPurchase", purchaseAmount, currency);
    }
}
