/*
 * Tests device features the launched activity offers to Lua: battery reports, loaded strings in
 * toasts and dialogs, soft-keyboard events for the web view, view intents for store and web links,
 * the clipboard, tip toasts, the loading spinner, the microphone permission, voice chat,
 * orientation, web-view placement, vibration and the JavaScript bridge. Each feature is called
 * through lua() and checked through Robolectric shadows or the answers recorded per key. The
 * private helpers play the system's part.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.Intent.ACTION_VIEW;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.Gravity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.coreLib.R;
import com.youme.voiceengine.YouMeVoiceAPI;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

public class DeviceTest extends AppTestBase {
    /**
     * Lets JSON be written with single quotes inside Java strings. Every apostrophe is replaced,
     * so a value cannot contain one.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Level and scale are sent raw, and Lua receives a percentage: for example, 40 of 80 is
     * reported as 50.
     */
    private void battery(int level, int scale) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle();
    }

    // The system answers the last permission prompt, which must ask for the microphone.
    private void answerPrompt(int result) {
        // The last permission request must be exactly the microphone; it is then answered with the
        // single result given.
        ShadowActivity.PermissionsRequest p = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{RECORD_AUDIO}, p.requestedPermissions);
        activity.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{result});
        idle();
    }

    private void layoutPass(int visibleHeight) {
        // Changes the default display height and then fires a global layout, which is how these
        // tests change the visible height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
    }

    @Test
    public void batteryChangesReachLuaUntilClosed() throws Exception {
        // Opening twice must not double the reports: each change is handed once under key -8, and
        // the change after closing is not handed at all.
        lua("openBatteryMonitor", 0, "{}");
        lua("openBatteryMonitor", 0, "{}");
        battery(40, 80);
        battery(30, 100);
        lua("closeBatteryMonitor", 0, "{}");
        battery(10, 100);
        assertEquals(List.of(q("{'level':50}"), q("{'level':30}")), handed(-8));
    }

    @Test
    public void gameStringsFeedLaterToastsAndDialogs() throws Exception {
        String strs = q("{'str_help':'Help','btn_ok':'Close','str_setting':'Settings',"
                + "'permissions_msg4':'Mic needed','sorry_checkoutpay':'Pay failed'}");
        // The strings arrive as a JSON string inside the native_strs field, not as a nested
        // object.
        lua("initString", 0, new JSONObject().put("native_strs", strs).toString());
        lua("pay", 1, "{}");
        assertEquals("Pay failed", ShadowToast.getTextOfLatestToast());
        lua("checkVoicePermission", 2, "{}");
        answerPrompt(PERMISSION_DENIED);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Help", shadowOf(d).getTitle().toString());
        assertEquals("Mic needed", shadowOf(d).getMessage().toString());
        // The dialog's negative button takes btn_ok and its positive button takes str_setting.
        assertEquals("Close", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Settings", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void keyboardClosesAndShowingWebViewHearsSoftInput() throws Exception {
        View content = activity.findViewById(android.R.id.content);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(content, 0);
        lua("closeKeyboard", 0, "{}");
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // reset() skips primitive statics, so the finally block restores -1 by hand.
        Cocos2dxWebViewHelper.showWebIndex = 2;
        try {
            layoutPass(200);
            assertTrue(Cocos2dxWebViewHelper.calls.isEmpty()); // engine not loaded yet
            Cocos2dxActivity.isEngineLoaded = true;
            // Robolectric's default display is 320 by 470 px. Opening at 200 therefore reports 470
            // - 200 = 270, and closing reports 320 and 470. A height of 440 still counts as
            // closed, because the 30 px difference is taken as a hidden system bar.
            layoutPass(200);
            layoutPass(470);
            layoutPass(200);
            layoutPass(440); // a 30 px system bar stays hidden
            assertEquals(List.of("onSoftInputOpen 2 270", "onSoftInputClose 2 320 470", "onSoftInputOpen 2 270",
                    "onSoftInputClose 2 320 470"), Cocos2dxWebViewHelper.calls);
        } finally {
            Cocos2dxWebViewHelper.showWebIndex = -1;
        }
    }

    /**
     * Runs a Lua call that must start an activity and returns the started intent after checking
     * that it is a view action.
     */
    private Intent opened(String method, String json) {
        lua(method, 0, json);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_VIEW, i.getAction());
        return i;
    }

    @Test
    public void storeAndWebLinksOpenViewIntents() {
        String market = "market://details?id=air.com.coalaa.itexasvn", fb = "https://facebook.com/page";
        String page = q("{'url':'" + fb + "'}");
        assertEquals(market, opened("jumpToGooglePlay", "{}").getDataString());
        assertEquals(market, opened("startAppUpdate", "{}").getDataString());
        assertEquals("https://example.com/a", opened("toWebChrome", q("{'url':'https://example.com/a'}")).getDataString());
        Intent i = opened("openFansPageOfFB", page);
        assertEquals(fb, i.getDataString());
        assertEquals("com.facebook.katana", i.getPackage());
        // Without the Facebook app the page opens in the browser.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_VIEW, Uri.parse(fb)), browser);
        // With activity checks on, starting an intent that nothing resolves fails. The page must
        // then open through an intent the added browser entry resolves, with no package set.
        shadowOf(activity.getApplication()).checkActivities(true);
        i = opened("openFansPageOfFB", page);
        assertEquals(fb, i.getDataString());
        assertNull(i.getPackage());
    }

    @Test
    public void systemCopyFillsClipboard() {
        lua("systemCopy", 0, q("{'content':'code 42'}"));
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        assertEquals("code 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tipsToastTakesGravityAndDuration() {
        // A duration of 3000 gives LENGTH_LONG and 2000 gives LENGTH_SHORT. Gravity 0 means left
        // or bottom, 0.5 means centered and 1 means right or top, each combined with horizontal
        // fill.
        lua("showTips", 0, q("{'tip':'Hi','duration':3000,'gravity':{'x':0,'y':0}}"));
        Toast t = ShadowToast.getLatestToast();
        assertEquals("Hi", ((TextView) t.getView().findViewById(R.id.text)).getText().toString());
        assertEquals(LEFT | BOTTOM | FILL_HORIZONTAL, t.getGravity());
        assertEquals(Toast.LENGTH_LONG, t.getDuration());
        lua("showTips", 0, q("{'tip':'Hi','duration':2000,'gravity':{'x':0.5,'y':0.5}}"));
        t = ShadowToast.getLatestToast();
        assertEquals(CENTER_HORIZONTAL | CENTER_VERTICAL | FILL_HORIZONTAL, t.getGravity());
        assertEquals(Toast.LENGTH_SHORT, t.getDuration());
        lua("showTips", 0, q("{'tip':'Hi','gravity':{'x':1,'y':1}}"));
        assertEquals(RIGHT | TOP | FILL_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        // With no gravity the toast is centered at the top. A tip of only whitespace shows
        // nothing, which leaves four toasts in total.
        lua("showTips", 0, q("{'tip':'Hi'}"));
        assertEquals(CENTER | TOP | FILL_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        lua("showTips", 0, q("{'tip':' '}"));
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void loadingShowsThenHidesSpinnerInFrameLayout() {
        lua("showLoading", 0, "{}");
        View img = activity.findViewById(R.id.imgAnim), root = (View) img.getParent();
        // The spinner's root sits inside a layout whose parent is the content view's first child.
        // Hiding sets the root to gone instead of removing it.
        assertSame(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), root.getParent());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertNotNull(img.getAnimation());
        lua("hideLoading", 0, "{}");
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void voicePermissionTellsIfFirstAskedOrShowsTips() throws Exception {
        // A first prompt that is granted reports isFirst true. When the permission is already
        // held, the answer has isFirst false. A denied prompt shows the tips dialog and hands
        // nothing under key 3.
        lua("checkVoicePermission", 1, "{}");
        answerPrompt(PERMISSION_GRANTED);
        assertEquals(q("{'isPermit':true,'isFirst':true}"), last(1));
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        lua("checkVoicePermission", 2, "{}");
        assertEquals(q("{'isPermit':true,'isFirst':false}"), last(2));
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        lua("checkVoicePermission", 3, "{}");
        answerPrompt(PERMISSION_DENIED);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(Cocos2dxLuaJavaBridge.calls.stream().noneMatch(c -> c.startsWith("3|")));
    }

    @Test
    public void voiceChatReachesSdkAndEventsGoToLua() throws Exception {
        lua("youmeTalk", 0, q("{'action':'join','userId':'u1','roomId':'r1'}"));
        lua("youmeTalk", 0, q("{'action':'mic','open':true}"));
        lua("youmeTalk", 0, q("{'action':'speaker','open':false}"));
        lua("youmeTalk", 0, q("{'action':'leave'}"));
        // Fires a voice SDK event by hand. It must reach Lua under key -9 after the joined and
        // left events produced by the calls above.
        YouMeVoiceAPI.report("failed", 7);
        String key = activity.getString(air.com.coalaa.itexasvn.R.string.youme_app_key);
        assertEquals(List.of("init|" + key, "joinRoom|u1,r1", "setMicrophoneOpen|true", "setSpeakerOpen|false", "leaveRoom|"),
                YouMeVoiceAPI.calls);
        assertEquals(List.of(q("{'event':'joined','result':0}"), q("{'event':'left','result':0}"),
                q("{'event':'failed','result':7}")), handed(-9));
    }

    @Test
    public void setOrientationRequestsIt() {
        lua("setOrientation", 0, q("{'direction':0}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void setWebViewRectPlacesWebView() {
        lua("setWebViewRect", 0, q("{'left':10,'top':20,'index':3}"));
        assertEquals(List.of("setNativeRect 3 10 20"), Cocos2dxWebViewHelper.calls);
    }

    @Test
    public void shakeVibratesPattern() {
        lua("shake", 0, "{}");
        ShadowVibrator v = shadowOf(activity.getSystemService(Vibrator.class));
        // The pattern alternates 100 ms and 400 ms, and a repeat of -1 plays it only once.
        assertArrayEquals(new long[]{100, 400, 100, 400}, v.getPattern());
        assertEquals(-1, v.getRepeat());
    }

    @Test
    public void webPageDataReachesEngineAndCallbackReturnsItsAnswer() throws Exception {
        JavaScriptInterface js = new JavaScriptInterface(4);
        js.call(q("{'a':1}"));
        // call() only posts its work, so nothing reaches the helper until the looper is idled.
        assertTrue(Cocos2dxWebViewHelper.calls.isEmpty()); // posted to the GL thread
        idle();
        Cocos2dxWebViewHelper.jsCallbackAnswer = "ok";
        // callback() waits for the posted work to answer, so it runs on its own thread while this
        // thread keeps idling the main looper for up to about 5 s.
        FutureTask<String> f = new FutureTask<>(() -> js.callback(7, q("{'b':2}")));
        new Thread(f).start();
        for (int i = 0; i < 500 && !f.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("ok", f.get(1, TimeUnit.SECONDS));
        // call() passes its JSON unchanged, while callback() wraps its data together with the
        // type; both go to web view index 4.
        assertEquals(List.of("_onJsCallback 4 " + q("{'a':1}"), "_onJsCallback 4 " + q("{'type':7,'data':{'b':2}}")),
                Cocos2dxWebViewHelper.calls);
    }
}
