/*
 * Start-up tests for the launcher activity: the splash being shown and dismissed, Lua calls being
 * routed to LuaCommunication, network state and network changes, exiting, the app-link query,
 * one-time storage of the install referrer, and cutout reporting. Each test drives the activity
 * that AppTestBase launched through lua() and reads the answers with last() or handed(). Several
 * tests destroy that activity and build a fresh one to act as a recreation or a new process.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.billingclient.api.BillingClient;
import com.android.installreferrer.api.InstallReferrerClient;
import com.lanveria.activity.BaseActivity;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.entity.luaManager.LuaCommunication;
import com.lanveria.googlePay.GooglePayManager;
import com.lanveria.widget.StartDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AppStartTest extends AppTestBase {
    /**
     * Reads a private field by reflection. The type must be the class that declares the field,
     * because getDeclaredField does not search superclasses.
     */
    private static Object field(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void launchShowsSplashAndHandsLuaToLuaCommunication() throws Exception {
        assertSame(activity, BaseActivity.getActivity());
        assertTrue(activity.mStartDialog instanceof AppStartDialog);
        assertTrue(activity.mStartDialog.isShowing());
        // The call manager's private handler must be the same LuaCommunication singleton that
        // AppActivity assigned before super.onCreate.
        assertSame(LuaCommunication.getInstance(), field(LuaCallManager.class, LuaCallManager.getInstance(), "mHandler"));
        assertEquals("air.com.coalaa.itexasvn", Constants.PACKAGE_NAME);
        assertEquals(1, shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
    }

    @Test
    public void engineLoadedDismissesSplashOnceItsAnimationIsDone() throws Exception {
        // Idling runs all queued main-thread work first, so a later dismissal can only come from
        // the engine-loaded call.
        idle();
        assertTrue("the animation alone does not dismiss", activity.mStartDialog.isShowing());
        lua("onEngineLoaded", 5, "");
        assertNull(activity.mStartDialog);
        // Key 5 is answered with an empty string, and loading the engine also leaves the billing
        // client connected.
        assertEquals("", last(5));
        BillingClient client = (BillingClient) field(GooglePayManager.class, GooglePayManager.getInstance(), "billingClient");
        assertTrue(client.isReady());
    }

    @Test
    public void splashPausedBeforeItsAnimationEndsIsDismissedOnce() throws Exception {
        // Tears down the activity from setup() and drops its recorded bridge calls, so only
        // answers from the new launch are counted.
        controller.pause().stop().destroy();
        idle();
        Cocos2dxLuaJavaBridge.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).create().start().resume();
        StartDialog splash = controller.get().mStartDialog;
        LuaCallManager.callJava("onEngineLoaded", 5, ""); // before a frame is run
        assertTrue(splash.isShowing());
        controller.pause();
        splash.onAnimComplete(); // the animation ends after the pause
        idle();
        // The pause must neither lose nor repeat the answer: key 5 receives an empty string
        // exactly once.
        assertEquals(List.of("5|"), Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void checkNetConnectionMapsTheActiveNetwork() throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Each row is a network type and subtype: Wi-Fi must map to WIFI, mobile to GPRS, and no
        // active network to NONE. Each case uses a fresh key, so last() cannot return the previous
        // case's answer.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, 1}};
        String[] expected = {"WIFI", "GPRS"};
        for (int i = 0; i < cases.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    cases[i][0], cases[i][1], true, NetworkInfo.State.CONNECTED));
            lua("checkNetConnection", 10 + i, "{}");
            assertEquals(expected[i], new JSONObject(last(10 + i)).getString("netWorkState"));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        lua("checkNetConnection", 12, "{}");
        assertEquals("NONE", new JSONObject(last(12)).getString("netWorkState"));
    }

    @Test
    public void networkChangesReachLuaAfterTheActivityIsRecreated() throws Exception {
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup().get();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Recreating the activity must leave a single network callback. Losing the network then
        // reaches Lua under key -7.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        shadowOf(cm).getNetworkCallbacks().iterator().next().onLost(null);
        assertEquals("{\"netWorkState\":\"NONE\"}", last(-7));
    }

    @Test
    public void exitAppFinishesTheActivity() {
        lua("exitApp", 1, "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinkQueryReachesLuaOnce() throws Exception {
        Bundle data = new Bundle();
        // The flag parameter has no value and is missing from the expected JSON, so only key=value
        // pairs are handed on. The second read gets the string null because the first read
        // consumes the link data.
        data.putString("target_url", "https://poker.lanveria.com/app?room=12&flag&code=ab");
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", data));
        lua("getUrlActionParam", 3, "{}");
        lua("getUrlActionParam", 4, "{}");
        assertEquals("{\"room\":\"12\",\"code\":\"ab\"}", last(3));
        assertEquals("null", last(4));
    }

    @Test
    public void installReferrerIsStoredOnce() throws Exception {
        controller.pause().stop().destroy(); // a launch into a new process
        InstallReferrerClient.setReferrerDetails("utm_source=ad1", 11, 12);
        Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        // Polls for up to about 2 s, in 20 ms steps, until the flag records that the referrer was
        // checked.
        for (int i = 0; i < 100 && !Cocos2dxHelper.getBoolForKey(Constants.CHECK_INSTALL_AD, false); i++) {
            Thread.sleep(20);
        }
        InstallReferrerClient.setReferrerDetails("utm_source=ad2", 21, 22);
        Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        Thread.sleep(200);
        // The second launch carries different details and must leave the first referrer and its
        // two times unchanged.
        assertEquals("utm_source=ad1", Cocos2dxHelper.getStringForKey(Constants.INSTALL_AD_URL, ""));
        assertEquals("11", Cocos2dxHelper.getStringForKey(Constants.INSTALL_CLICK_TIME, ""));
        assertEquals("12", Cocos2dxHelper.getStringForKey(Constants.INSTALL_BEGIN_TIME, ""));
    }

    @Test
    public void cutoutSideChangeReachesLua() throws Exception {
        // Marks the engine loaded before the layout passes below. AppTestBase sets this flag back
        // to false after each test.
        Cocos2dxActivity.isEngineLoaded = true;
        View decor = activity.getWindow().getDecorView();
        // The cutout is an 80 px top inset whose bounding rect spans x 500 to 580 and y 0 to 80.
        // Its center is therefore (540, 40), as the expected JSON shows.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 580, 80), null, null);
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(cutout);
        // Calls the hidden getWindowInsets through reflection so the view root picks up the new
        // cutout state before the layout passes.
        Method refresh = ViewRootImpl.class.getDeclaredMethod("getWindowInsets", boolean.class);
        refresh.setAccessible(true);
        refresh.invoke(decor.getViewRootImpl(), true);
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("{\"FRINGE_SIDE\":7,\"FRINGE_MARGIN\":80,\"FRINGE_HEIGHT\":80,\"FRINGE_CENTER_X\":540,"
                + "\"FRINGE_CENTER_Y\":40}", last(-11));
        assertEquals("a layout pass on the same side sends nothing", 1, handed(-11).size());
    }
}
