/*
 * Checks the Lua bridge's service calls. These cover device info, including the push token and the
 * bound-email flag, push notifications, Firebase Analytics and Crashlytics reports, and ad events
 * sent on to both AppsFlyer and Facebook. The SDK classes used here keep static lists of what they
 * were called with (userIds, events, customKeys, logs, exceptions, calls), and the tests read
 * those lists back. Ad event calls are read through calls(), which polls until the expected count
 * appears before comparing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.lanveria.firebase.LanveriaFCMService;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ServicesTest extends AppTestBase {
    private static LanveriaFCMService fcm() {
        // Builds and creates a new service on each call, so the token and the message pass through
        // onCreate first, as they would on a device.
        return Robolectric.buildService(LanveriaFCMService.class).create().get();
    }

    @Test
    public void deviceInfoCarriesPushTokenAndBoundEmail() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // A connected Wi-Fi network, for which the test expects NET_TYPE 3.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The token is given as "|ID|1|:tok", and device info reports only "tok", the text after
        // the colon.
        fcm().onNewToken("|ID|1|:tok");
        lua("getDeviceInfo", 3, "");
        JSONObject o = new JSONObject(last(3));
        assertEquals(Build.VERSION.RELEASE, o.getString("OS_VERSION"));
        assertEquals("dev1", o.getString("DEVICE_ID"));
        assertEquals(3, o.getInt("NET_TYPE"));
        assertEquals("tok", o.getString("PUSH_TOKEN"));
        assertEquals(0, o.getInt("IS_BIND_EMAIL"));
        // Saving a guest bound email turns IS_BIND_EMAIL from 0 to 1 in later device info.
        lua("saveGuestBoundEmail", 0, "");
        lua("getDeviceInfo", 4, "");
        assertEquals(1, new JSONObject(last(4)).getInt("IS_BIND_EMAIL"));
    }

    @Test
    public void pushShowsNotification() {
        // Data key "t" becomes the title and "sender" the text; the notification is posted under
        // id 10 on channel "100".
        fcm().onMessageReceived(new RemoteMessage.Builder("x").setData(Map.of("t", "Hi", "sender", "Bob")).build());
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(10);
        assertEquals("Hi", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Bob", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("100", n.getChannelId());
        assertEquals("android://poker.lanveria.com/air.com.coalaa.itexasvn",
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void analyticsGetsUserIdAndTypedEvent() throws Exception {
        // One call sets the same user id in both Analytics and Crashlytics.
        lua("setFireBaseUserId", 0, "u1");
        assertEquals(List.of("u1"), FirebaseAnalytics.userIds);
        assertEquals(List.of("u1"), FirebaseCrashlytics.userIds);
        // Bundle values keep their JSON types: 5 stays an Integer, 1.5 a Double and "vip" a
        // String.
        lua("reportFireBaseUserEvent", 0, "{\"_event_name\":\"win\",\"chips\":5,\"rate\":1.5,\"room\":\"vip\"}");
        // no event name: nothing logged
        lua("reportFireBaseUserEvent", 0, "{\"chips\":5}");
        // An empty event name is dropped as well, so of the three reports only "win" is logged.
        lua("reportFireBaseUserEvent", 0, "{\"_event_name\":\"\"}");
        assertEquals(1, FirebaseAnalytics.events.size());
        assertEquals("win", FirebaseAnalytics.events.get(0).first);
        Bundle b = FirebaseAnalytics.events.get(0).second;
        assertEquals(5, b.get("chips"));
        assertEquals(1.5, b.get("rate"));
        assertEquals("vip", b.get("room"));
    }

    @Test
    public void crashReportCarriesLuaLocationAndKeys() throws Exception {
        // The keys are stored under snake_case names such as version_name.
        lua("initCrashlyticsCustomKey", 0, "{\"userId\":\"7\",\"showVersionName\":\"3.1\",\"versionName\":\"3.1.2\"}");
        Map<String, Object> k = FirebaseCrashlytics.customKeys;
        assertEquals("3.1.2", k.get("version_name"));
        assertEquals("7", k.get("user_id"));
        assertEquals("3.1", k.get("show_version_name"));
        lua("recordFirebaseLog", 0, "step");
        assertEquals(List.of("step"), FirebaseCrashlytics.logs);
        // A Lua error with its traceback. The first traceback frame becomes the top stack element:
        // the chunk name "src/a/B.lua" becomes the class, its last path part "B.lua" the file, 12
        // the line, and 'f' the method.
        String msg = "output:\n[string \"src/a/B.lua\"]:12: boom\nstack traceback:\n[string \"src/a/B.lua\"]:12: in function 'f'";
        lua("reportFireBaseCrash", 0, new JSONObject().put("userId", "42").put("showVersionName", "3.2").put("errMsg", msg).toString());
        // userId "42" is stored as the number 42 here, while initCrashlyticsCustomKey stored "7"
        // as a string.
        assertEquals(42, k.get("user_id"));
        assertEquals("3.2", k.get("show_version_name"));
        Throwable t = FirebaseCrashlytics.exceptions.get(0);
        assertEquals(msg, t.getMessage());
        StackTraceElement e = t.getStackTrace()[0];
        assertEquals("src/a/B.lua", e.getClassName());
        assertEquals("f", e.getMethodName());
        assertEquals("B.lua", e.getFileName());
        assertEquals(12, e.getLineNumber());
    }

    /** Waits up to 5 s for n calls of a stand-in's record list, as "method[args]". */
    private static List<String> calls(List<? extends Record> calls, int n) throws Exception {
        // Waits at most 100 times 50 ms; if fewer than n calls come by then, it returns what is
        // there and the size asserts fail.
        for (int i = 0; i < 100 && calls.size() < n; i++) Thread.sleep(50);
        List<String> out = new ArrayList<>();
        // Holding the list's lock while iterating keeps adds from other threads out of the loop;
        // method() and args() are read by reflection because the record types differ per SDK.
        synchronized (calls) {
            for (Record c : calls) {
                Object[] a = (Object[]) c.getClass().getMethod("args").invoke(c);
                out.add(c.getClass().getMethod("method").invoke(c) + Arrays.deepToString(a));
            }
        }
        return out;
    }

    @Test
    public void adEventsReachAppsFlyerAndFacebook() throws Exception {
        // An event without uid is dropped before it reaches either SDK.
        lua("pushAdEvent", 0, "{\"mtype\":2,\"gameId\":7}"); // no uid: dropped
        String[] p = {"", ",\"gameId\":7", "", ",\"currencyCode\":\"USD\",\"pay_money\":\"4.99\",\"orderId\":\"o1\"",
                ",\"recall_extra\":\"x\"", ",\"gameTime\":30", ",\"eventName\":\"bonus\",\"params\":{\"a\":1}", "", ""};
        for (int m = 1; m <= 9; m++) lua("pushAdEvent", 0, "{\"mtype\":" + m + ",\"uid\":1001" + p[m - 1] + "}");
        lua("pushAdEvent", 0, "{\"mtype\":101,\"uid\":1001}");
        // Thirteen calls each: three setup calls, then ten event and user-id calls whose order is
        // not fixed, so those are compared as sets.
        List<String> af = calls(AppsFlyerLib.calls, 13), fb = calls(AppEventsLogger.calls, 13);
        assertTrue(af.get(0).startsWith("init[af_key"));
        assertTrue(af.get(1).startsWith("start["));
        assertEquals("logEvent[start, null]", af.get(2));
        assertEquals(List.of("newLogger[1000000000000]", "activateApp[]", "logEvent[ad_start, null]"), fb.subList(0, 3));
        assertEquals(13, af.size());
        assertEquals(13, fb.size());
        assertEquals(Set.of("logEvent[af_complete_registration, null]", "logEvent[af_login, {af_param_1=7}]",
                "logEvent[play, null]", "logEvent[af_purchase, {af_currency=USD, af_revenue=4.99, af_receipt_id=o1}]",
                "logEvent[recall, {af_param_2=x}]", "logEvent[logout, {af_date_b=30}]", "logEvent[af_bonus, {a=1}]",
                "logEvent[af_play_10_round, null]", "logEvent[af_play_5_round, null]", "setCustomerUserId[1001]"),
                new HashSet<>(af.subList(3, 13)));
        assertEquals(Set.of("logEvent[fb_mobile_complete_registration, null]", "logEvent[ad_login, null]",
                "logEvent[ad_play, null]", "logPurchase[4.99, USD]", "logEvent[ad_recall, null]",
                "logEvent[ad_logout, Bundle[{gameTime=30}]]", "logEvent[ad_bonus, null]",
                "logEvent[ad_play_10_round, null]", "logEvent[ad_play_5_round, null]", "setUserID[1001]"),
                new HashSet<>(fb.subList(3, 13)));
        // After the first activity is destroyed and a new one set up, a further event still
        // arrives as the 14th AppsFlyer call, and no new init call comes before it.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        lua("pushAdEvent", 0, "{\"mtype\":3,\"uid\":1001}");
        assertEquals("logEvent[play, null]", calls(AppsFlyerLib.calls, 14).get(13));
    }
}
