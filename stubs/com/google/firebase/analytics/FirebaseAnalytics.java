// Stand-in for Firebase Analytics: logs each call and keeps what it was given for a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<String> userIds = Collections.synchronizedList(new ArrayList<>());
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i("FirebaseAnalytics", "setUserId " + id);
        userIds.add(id);
    }

    /**
     * The event is only logged and kept; nothing is sent, and names go unchecked, unlike the real
     * SDK.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
        events.add(new Pair<>(name, params));
    }
}
