/*
 * Receives calls from Lua: each handler method takes a callback key and a string payload, usually
 * JSON, and passes the work to a platform manager or utility. init registers this object as the
 * handler in LuaCallManager. Handlers that answer either call LuaCallManager.callLua with the key
 * themselves or pass the key on to the manager they call; several ignore both arguments. Work that
 * touches views is posted to the activity's UI thread.
 */
package com.lanveria.luaCall;

import android.app.Activity;

import com.lanveria.activity.BaseActivity;
import com.lanveria.ad.AdmobileManager;
import com.lanveria.appUpdate.AppUpdataMgr;
import com.lanveria.context.ContextManager;
import com.lanveria.customService.FeedbackManager;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.facebook.AppLinksManager;
import com.lanveria.facebook.FacebookManager;
import com.lanveria.firebase.Analytics;
import com.lanveria.firebase.Crashlytics;
import com.lanveria.gameString.GameString;
import com.lanveria.gameString.GameStringManager;
import com.lanveria.googleLogin.GoogleLoginManager;
import com.lanveria.googlePay.GooglePayManager;
import com.lanveria.line.LineManager;
import com.lanveria.netWork.NetWorkUtil;
import com.lanveria.ok.OkManager;
import com.lanveria.permission.PermissionManager;
import com.lanveria.utils.BatteryMonitor;
import com.lanveria.utils.ClassUtils;
import com.lanveria.utils.JsonUtil;
import com.lanveria.utils.Utils;
import com.lanveria.utils.ZipUtil;
import com.lanveria.utils.xml.SystemXmlUtil;
import com.lanveria.vk.VKManager;
import com.lanveria.widget.LanveriaToast;
import com.lanveria.youme.YoumeManager;
import com.lanveria.zxing.QrCodeProcess;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCall {
    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * locking in getInstance.
     */
    private static volatile LuaCall INSTANCE;

    /**
     * Protected rather than private, so subclasses can still be created.
     */
    protected LuaCall() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static LuaCall getInstance() {
        if (INSTANCE == null) {
            synchronized (LuaCall.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LuaCall();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Before this runs, LuaCallManager has no handler from this class.
     */
    public void init() {
        //java 向 lua调用，注册处理消息的回调对象
        LuaCallManager.getInstance().setHandler(this);
    }

    //Facebook 相关
    public void onFBLogin(int callbackKey, String luaJson) {
        FacebookManager.getInstance().login(callbackKey, luaJson);
    }

    public void onFBShare(int callbackKey, String luaJson) {
        FacebookManager.getInstance().share(callbackKey, luaJson);
    }

    /**
     * Both arguments are ignored and Lua receives no reply.
     */
    public void onFBLogout(int callbackKey, String luaJson) {
        FacebookManager.getInstance().logout();
    }

    public void onFBInvite(int callbackKey, String luaJson) {
        FacebookManager.getInstance().invite(callbackKey, luaJson);
    }

    //统计相关
    public void setFireBaseUserId(int callbackKey, String luaJson) {
        // The raw payload string itself is used as the user id for both Analytics and Crashlytics.
        Analytics.setUserId(luaJson);
        Crashlytics.setUserId(luaJson);
    }

    public void reportFireBaseUserEvent(int callbackKey, String luaJson) {
        Analytics.logEvent(luaJson);
    }

    public void reportFireBaseCrash(int callbackKey, String luaJson) {
        Crashlytics.reportLuaCrash(luaJson);
    }

    public void recordFirebaseLog(int callbackKey, String luaJson) {
        Crashlytics.recordLog(luaJson);
    }

    public void initCrashlyticsCustomKey(int callbackKey, String luaJson) {
        Crashlytics.initCustomKey(luaJson);
    }

    //Line 相关
    public void lineLogin(int callbackKey, String luaJson) {
        LineManager.getInstance().login(callbackKey, luaJson);
    }

    public void lineLogout(int callbackKey, String luaJson) {
        LineManager.getInstance().logout(callbackKey, luaJson);
    }

    //Google Login 相关
    public void googleLogin(int callbackKey, String luaJson) {
        // Only the callback key is passed on; the payload is ignored.
        GoogleLoginManager.getInstance().login(callbackKey);
    }

    public void googleLogout(int callbackKey, String luaJson) {
        GoogleLoginManager.getInstance().logout();
    }

    //Line分享
    public void lineShare(int callbackKey, String luaJson) {
        LineManager.getInstance().share(callbackKey, luaJson);
    }

    //ok登录
    public void loginWithOK(int callbackKey, String luaJson) {
        OkManager.getInstance().login(callbackKey);
    }

    //vk登录
    public void loginWithVK(int callbackKey, String luaJson) {
        VKManager.getInstance().login(callbackKey);
    }

    //Google Pay相关
    public void delayDeliverGoods(int callbackKey, String luaJson) {
        // Takes no key or payload, so nothing here replies to Lua.
        GooglePayManager.getInstance().delayDeliverGoods();
    }

    public void consumeOrder(int callbackKey, String luaJson) {
        GooglePayManager.getInstance().consumeOrder(callbackKey, luaJson);
    }

    public void pay(int callbackKey, String luaJson) {
        GooglePayManager.getInstance().checkoutPay(callbackKey, luaJson);
    }

    /**
     * Expects {"pids":[...]}, for example {"pids":["gem_100","gem_500"]} becomes a list of two
     * ids; a parse error or missing "pids" only prints a stack trace and no query or callback
     * follows.
     */
    public void queryProduct(int callbackKey, String luaJson) {
        try {
            JSONObject jsonObject = new JSONObject(luaJson);
            ArrayList<String> list =
                    JsonUtil.convertJsonToList(jsonObject.getJSONArray("pids"));
            GooglePayManager.getInstance().queryProduct(callbackKey, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //二维码相关
    public void scanQRcode(int callbackKey, String luaJson) {
        QrCodeProcess.getInstance().scanQRcode(callbackKey, luaJson);
    }

    public void generateQRCode(int callbackKey, String luaJson) {
        QrCodeProcess.getInstance().generateQRCode(callbackKey, luaJson);
    }

    //网络相关
    public void checkNetConnection(int callbackKey, String luaJson) {
        // A new NetWorkUtil is made on every call, which then answers using the key.
        NetWorkUtil netWorkUtil = new NetWorkUtil();
        netWorkUtil.checkNetWork(callbackKey, luaJson);
    }

    /**
     * Registers the receiver on the BatteryMonitor singleton; closeBatteryMonitor undoes it.
     */
    public void openBatteryMonitor(int callbackKey, String luaJson) {
        BatteryMonitor.getInstance().registerReceiver();
    }

    public void closeBatteryMonitor(int callbackKey, String luaJson) {
        BatteryMonitor.getInstance().unregisterReceiver();
    }

    /**
     * Finishes the activity returned by BaseActivity.getActivity().
     */
    public void exitApp(int callbackKey, String luaJson) {
        BaseActivity.getActivity().finish();
    }

    public void initString(int callbackKey, String luaJson) {
        GameStringManager.initString(luaJson);
    }

    public void closeKeyboard(int callbackKey, String luaJson) {
        Cocos2dxGLSurfaceView.closeIMEKeyboard();
    }

    //跳转到谷歌应用商店
    public void jumpToGooglePlay(int callbackKey, String luaJson) {
        Utils.jumpToGooglePlay(luaJson);
    }

    //<editor-fold desc="通用公共方法">
    //弹出浏览器
    public void toWebChrome(int callbackKey, String luaJson) {
        Utils.toWebChrome(luaJson);
    }

    //弹出Facebook粉丝主页
    public void openFansPageOfFB(int callbackKey, String luaJson) {
        Utils.openFansPageOfFB(luaJson);
    }

    //加入粘贴板
    public void systemCopy(int callbackKey, String luaJson) {
        // Expects {"content": text}; without that key getString throws and nothing is copied.
        try {
            JSONObject jsonObject = new JSONObject(luaJson);
            String content = jsonObject.getString("content");
            Cocos2dxHelper.copyToClipboard(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast is shown on the UI thread, and the finishing check is made when the task runs,
     * since the activity may finish after the task is posted.
     */
    public void showTips(int callbackKey, String luaJson) {
        Activity currentActivity = ContextManager.getInstance().getActivity();
        currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (ContextManager.getInstance().getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            final JSONObject data = new JSONObject(luaJson);
                            // optString gives "" and optInt gives 0 when a key is missing, and
                            // gravity is null when absent, so {"tip":"Saved"} shows "Saved" with
                            // duration 0 and no gravity.
                            String tip = data.optString("tip");
                            int duration = data.optInt("duration");
                            JSONObject gravity = data.optJSONObject("gravity");
                            LanveriaToast.showToast(tip, duration, gravity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示loading
     */
    public void showLoading(int callbackKey, String luaJson) {
        // Posted to the UI thread because view changes must run there; hideLoading below does the
        // same.
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.getActivity().showLoading();
            }
        });
    }

    /**
     * 隐藏loading
     */
    public void hideLoading(int callbackKey, String luaJson) {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.getActivity().hideLoading();
            }
        });
    }

    /**
     * 语音权限请求
     */
    public void checkVoicePermission(int callbackKey, String luaJson) {
        // If audio permission is already granted the reply is sent at once with isFirst false.
        if (PermissionManager.getInstance().isAudioPermissionGrant()) {
            JSONObject data = new JSONObject();
            try {
                data.put("isPermit", true);
                data.put("isFirst", false);
            }catch (JSONException e) {
                e.printStackTrace();
            }

            LuaCallManager.callLua(callbackKey, data.toString());
            return;
        }

        // Otherwise the permission is requested: a grant replies with isFirst true, while a denial
        // shows a tips dialog and sends Lua no reply.
        PermissionManager.getInstance().checkAudioPermissions(new PermissionManager.PermissionInterface() {
            @Override
            public void onGranted() {
                JSONObject data = new JSONObject();
                try {
                    data.put("isPermit", true);
                    data.put("isFirst", true);//第一次弹出用户选择弹框, 记录用户行为
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                LuaCallManager.callLua(callbackKey, data.toString());
            }

            @Override
            public void onDeny() {
                PermissionManager.getInstance().showTipsDialog(GameString.getString("permissions_msg4"));
            }
        });
    }
    //<editor-fold desc="Lua 调用下载服务调用方法">
    /*
     * 资源热更新
     * 解压缩
     * */
    public void unZipFile(int callbackKey, String zipFile) {
        // The payload string is passed as is to ZipUtil along with the key.
        ZipUtil.unZipFile(callbackKey, zipFile);
    }

    //</editor-fold>
    //URL Scheme
    public void getUrlActionParam(int callbackKey, String luaJson) {
        // The parameter is cleared right after reading, so each stored value is returned to Lua
        // once and later calls get whatever was set after.
        String param = AppLinksManager.getInstance().getUrlActionParam();
        AppLinksManager.getInstance().setUrlActionParam(null);
        LuaCallManager.callLua(callbackKey, param);
    }
    //</editor-fold>

    //xml转json方法
    public void parseXml2Json(int callbackKey, String xmlPath) {
        // A new SystemXmlUtil per call converts the payload path and answers through the key.
        SystemXmlUtil systemXmlUtil = new SystemXmlUtil();
        systemXmlUtil.systemXmlToJson(callbackKey, xmlPath);
    }


    /**
     * The payload is ignored; only the key reaches dismissStartDialog.
     */
    public void disMissStartDialog(int callbackKey, String value) {
        BaseActivity activity = BaseActivity.getActivity();
        activity.dismissStartDialog(callbackKey);
    }

    //android 客户端反馈系统
    public void openFeedbackCustomerService(int callbackKey, String luaJson) {
        // A new FeedbackManager is made for each call; getOfflineMsgNum below also passes the key
        // for the reply.
        new FeedbackManager().openCustomerService(luaJson);
    }

    //获取离线系统未读数
    public void getOfflineMsgNum(int callbackKey, String luaJson) {
        new FeedbackManager().getOfflineMsgNum(callbackKey, luaJson);
    }

    /**
     * 广告平台打点，仅在广告模块存在时上报
     */
    public void pushAdEvent(int callbackKey, String adData) {
        // The name string must match the imported class; AdmobileManager is used only after the
        // check succeeds, so without that class the event is dropped.
        if (ClassUtils.isClassExist("com.lanveria.ad.AdmobileManager")) {
            AdmobileManager.getInstance().pushEvent(adData);
        }
    }

    public void youmeTalk(int callbackKey, String luaJson) {
        // The payload is forwarded unchanged and the key is ignored.
        YoumeManager.getInstance().onLuaCall(luaJson);
    }

    //<editor-fold desc="自动更新功能">
    //注册版本更新管理器
    public void checkAppUpdate(int callbackKey, String checkUrl) {
        // The payload is used as the update check URL, with a new AppUpdataMgr per call.
        AppUpdataMgr appUpdataMgr = new AppUpdataMgr();
        appUpdataMgr.checkAppUpdate(callbackKey, checkUrl);
    }
    //</editor-fold>

    public void setOrientation(final int callbackKey, final String param) {
        // Expects {"direction": n}, where n goes straight to setRequestedOrientation as an Android
        // screen orientation value; any parse or cast error is caught and printed.
        try {
            JSONObject json = new JSONObject(param);
            int orientation = json.getInt("direction");
            ((Cocos2dxActivity) Cocos2dxActivity.getContext()).setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"left", "top", "index"}; for example {"left":10,"top":20,"index":3} calls
     * setNativeRect(3, 10, 20), with index passed first as the tag.
     */
    public void setWebViewRect(int callBackKey, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int x = json.getInt("left");
            int y = json.getInt("top");
            int tag = json.getInt("index");
            Cocos2dxWebViewHelper.setNativeRect(tag, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does the same as jumpToGooglePlay, passing the payload to Utils.jumpToGooglePlay.
     */
    public void startAppUpdate(int callbackKey, String luaJson) {
        Utils.jumpToGooglePlay(luaJson);
    }

}
