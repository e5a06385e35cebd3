// Stand-in for AppsFlyer's SDK: logs each call and keeps it for a test to read.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    // One call: the method's name and what it was given.
    public record Call(String method, Object... args) {
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private static void record(String method, Object... args) {
        Log.d("AppsFlyerLib", method + " " + Arrays.toString(args));
        calls.add(new Call(method, args));
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        record("init", devKey, listener, context);
        return this;
    }

    public void start(Context context) {
        record("start", context);
    }

    public void setCustomerUserId(String id) {
        record("setCustomerUserId", id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("logEvent", eventName, eventValues);
    }
}
