// Stand-in for Firebase Crashlytics: logs each call and keeps what it was given for a test to read.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    public static final List<String> userIds = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Object> customKeys = new ConcurrentHashMap<>();
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Needs no initialized Firebase app here, unlike the real getInstance.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i("FirebaseCrashlytics", "setUserId " + id);
        userIds.add(id);
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
        customKeys.put(key, value);
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", "log " + message);
        logs.add(message);
    }

    /**
     * Kept in memory only; the real SDK queues a non-fatal report for upload.
     */
    public void recordException(Throwable throwable) {
        Log.i("FirebaseCrashlytics", "recordException", throwable);
        exceptions.add(throwable);
    }
}
