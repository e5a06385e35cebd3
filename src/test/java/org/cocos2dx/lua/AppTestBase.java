/*
 * A Robolectric base class for the app's tests. Before each test it launches AppActivity through
 * the package's launch intent. After each test it clears the static fields of the listed classes
 * by reflection and resets the engine-loaded flag. Helpers play Lua's calls into Java, run the
 * main looper, poll the bridge's recorded key|value strings by callback key, and answer activities
 * started for a result.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanveria.entity.luaManager.LuaCallManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Launches AppActivity as the launcher does. Robolectric keeps static state between tests, so the
 * app's singletons and the stand-ins' records are cleared after each, as a new process would be.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Holds fully qualified names so reset() can load each class with Class.forName. A name that
     * no longer resolves makes every test fail in endProcess with ClassNotFoundException.
     */
    private static final String[] STATEFUL = {
            "com.lanveria.luaCall.LuaCall", "com.lanveria.entity.luaManager.LuaCommunication",
            "com.lanveria.entity.luaManager.LuaCallManager", "com.lanveria.context.ContextManager",
            "com.lanveria.facebook.FacebookManager", "com.lanveria.facebook.FacebookLoginManager",
            "com.lanveria.facebook.FacebookShareManager", "com.lanveria.facebook.FacebookInviteManager",
            "com.lanveria.facebook.AppLinksManager", "com.lanveria.googleLogin.GoogleLoginManager",
            "com.lanveria.googlePay.GooglePayManager", "com.lanveria.image.ImageManager",
            "com.lanveria.permission.PermissionManager", "com.lanveria.netWork.NetWorkMonitorManager",
            "com.lanveria.cutouts.CutoutManager", "com.lanveria.ad.AdmobileManager",
            "com.lanveria.ad.AppsFlyerAdImpl", "com.lanveria.ad.FacebookAdImpl",
            "com.lanveria.utils.BatteryMonitor", "com.lanveria.zxing.QrCodeProcess",
            "com.lanveria.line.LineManager", "com.lanveria.ok.OkManager", "com.lanveria.vk.VKManager",
            "com.lanveria.youme.YoumeManager", "com.lanveria.gameString.GameString",
            "org.cocos2dx.lib.Cocos2dxHelper", "org.cocos2dx.lib.Cocos2dxLuaJavaBridge",
            "org.cocos2dx.lib.Cocos2dxWebViewHelper", "com.facebook.AccessToken",
            "com.facebook.appevents.AppEventsLogger", "com.appsflyer.AppsFlyerLib",
            "com.google.firebase.analytics.FirebaseAnalytics",
            "com.google.firebase.crashlytics.FirebaseCrashlytics",
            "com.android.billingclient.api.BillingClient",
            "com.android.installreferrer.api.InstallReferrerClient",
            "com.youme.voiceengine.YouMeVoiceAPI",
    };

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launchApp() {
        // setup() runs create, start, post-create and resume and then makes the activity visible,
        // so every test begins with the splash and callbacks in place.
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        activity = controller.get();
    }

    @After
    public void endProcess() throws Exception {
        for (String name : STATEFUL) {
            reset(Class.forName(name));
        }
        // Cocos2dxActivity is not in the list, and reset() would skip a primitive field anyway, so
        // this flag is set back by hand.
        Cocos2dxActivity.isEngineLoaded = false;
    }

    protected static Intent launchIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Nulls the class's singleton and empties its static collections. */
    protected static void reset(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            // Collections and maps are emptied in place, which also works for final fields. Other
            // non-final references become null, while primitives and final non-collection fields
            // keep their values.
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                field.set(null, null);
            }
        }
    }

    /** Lua's call into Java, as the engine's bridge makes it. */
    protected void lua(String method, int key, String json) {
        LuaCallManager.callJava(method, key, json);
        // Idling afterwards runs whatever the handler posted to the main looper, so its effects
        // are visible once this returns.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Everything Lua was handed under key, in order, waiting up to 5 s for the first. */
    protected static List<String> handed(int key) throws InterruptedException {
        List<String> values = new ArrayList<>();
        // Polls up to 100 times at 50 ms, about 5 s in all. It stops at the first poll that finds
        // any value for the key, so values that arrive later are not waited for.
        for (int i = 0; i < 100 && values.isEmpty(); i++) {
            idle();
            // Iterating while holding the list's lock keeps another thread that uses the same lock
            // from changing the list mid-loop.
            synchronized (Cocos2dxLuaJavaBridge.calls) {
                for (String call : Cocos2dxLuaJavaBridge.calls) {
                    // Example: for key 5, the entry 5|{} yields {}. Matching on key plus '|' keeps
                    // key 5 from matching 50|x, and key -7 matches only -7|.
                    if (call.startsWith(key + "|")) values.add(call.substring(call.indexOf('|') + 1));
                }
            }
            if (values.isEmpty()) Thread.sleep(50);
        }
        return values;
    }

    /** The last value Lua was handed under key, or null after 5 s. */
    protected static String last(int key) throws InterruptedException {
        List<String> values = handed(key);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** The other app answers the last activity started for a result. */
    protected Intent answer(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the next activity started for a result, so each call answers one launch in order.
        // If none remains, the record is null and reading its intent throws.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }
}
