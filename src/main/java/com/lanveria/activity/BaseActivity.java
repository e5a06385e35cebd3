/*
 * Hosts the game on the Cocos2d-x activity and wires platform services around it. onCreate sets
 * engine flags, then initialize records this instance as the static activity and prepares
 * constants, the optional start dialog, app links, the Lua bridge, crash reporting, QR generation,
 * network monitoring and a layout listener. Each resume, while the referrer flag is unset, queues
 * an install-referrer lookup on a single background thread and stores its results in the engine's
 * key-value storage. The layout listener turns visible-frame changes into soft-keyboard open and
 * close calls for the shown web view. The start dialog and dismissStartDialog share mStartDialog,
 * which decides whether the ready key reaches the dialog or Lua.
 */
package com.lanveria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.lanveria.ad.AdmobileManager;
import com.lanveria.cutouts.CutoutManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.facebook.AppLinksManager;
import com.lanveria.firebase.Crashlytics;
import com.lanveria.luaCall.LuaCall;
import com.lanveria.netWork.NetWorkMonitorManager;
import com.lanveria.permission.PermissionManager;
import com.lanveria.utils.ClassUtils;
import com.lanveria.widget.LoadingView;
import com.lanveria.widget.StartDialog;
import com.lanveria.zxing.QrCodeProcess;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;

public class BaseActivity extends Cocos2dxActivity {
    private float lastChangeHeight;
    private LoadingView mLoadingView;
    protected LuaCall mLuaCall;
    public StartDialog mStartDialog;
    private float lastPh;
    /**
     * Last activity that ran initialize; null until the first onCreate, and onDestroy does not
     * clear it.
     */
    protected static BaseActivity mActivity;
    /**
     * One background thread, so the startConnection calls of queued referrer lookups run one at a
     * time, off the main thread, in submission order.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns the static instance set by initialize, so callers outside the activity get null
     * before the first onCreate.
     */
    public static BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate so the engine's own setup already sees virtual buttons
        // disabled.
        this.setEnableVirtualButton(false);
        super.onCreate(bundle);
        // prevent screen lock
        setKeepScreenOn(true);
        // prevents multiple touches
        setMultipleTouchEnabled(false);
        initialize(bundle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The engine marks the activity visible only once it resumes, so the referrer lookup runs
        // here; it only reads stored flags and does not need Lua or the start dialog.
        initInstallReferrer();
    }

    @Override
    protected void onDestroy() {
        // The ClassUtils check lets builds without the ad module skip the call, so no
        // missing-class error is raised at destroy time.
        super.onDestroy();
        // 广告释放
        if (ClassUtils.isClassExist("com.lanveria.ad.AdmobileManager")) {
            AdmobileManager.getInstance().releaseService();
        }
        // 网络监听释放
        NetWorkMonitorManager.release();
    }

    /**
     * mActivity is assigned first, so anything reached from here that calls getActivity gets this
     * instance. A subclass may assign mLuaCall before this runs; otherwise the LuaCall singleton
     * is used, and init runs either way.
     */
    private void initialize(Bundle bundle) {
        mActivity = this;
        // 初始化常量类
        Constants.init();
        initStartDialog(bundle);
        // handle link inent
        AppLinksManager.getInstance().initIntent();
        // 先加载类 lua call. 初始化
        if (mLuaCall == null) {
            mLuaCall = LuaCall.getInstance();
        }
        mLuaCall.init();
        // libLoadedErr is inherited from the engine activity; when set, it is reported only if the
        // Crashlytics class is present.
        if (libLoadedErr != null) {
            if (ClassUtils.isClassExist("com.lanveria.firebase.Crashlytics")) {
                Crashlytics.reportCrash(libLoadedErr);
            }
        }
        // 生成二维码
        if (ClassUtils.isClassExist("com.lanveria.zxing.QrCodeProcess")) {
            QrCodeProcess.getInstance().generateQRCode(null, "{}");
        }
        // The start dialog's dismiss callback calls init again, so init runs twice when a dialog
        // is shown.
        NetWorkMonitorManager.getInstance().init(this);
        // add global listener
        addDisplaySizeChangedListener();
    }

    private void initInstallReferrer() {
        // Queried only while visible and until CHECK_INSTALL_AD is stored. The flag is written
        // only on an OK response, so other response codes retry on a later resume.
        if (Cocos2dxHelper.isActivityVisible()) {
            boolean hasAdUrl = Cocos2dxHelper.getBoolForKey(Constants.CHECK_INSTALL_AD, false);
            if (hasAdUrl) {
                return;
            }

            // A new client is built on every qualifying resume; its connection is started on
            // mExecutor rather than the main thread.
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            mExecutor.execute(() -> {
                getInstallReferrerParam(referrerClient);
            });
        }
    }

    /**
     * Connects to the referrer service and acts only on the setup result; a later disconnect is
     * just logged and nothing reconnects.
     */
    void getInstallReferrerParam(InstallReferrerClient referrerClient) {
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails storageDetails = referrerClient.getInstallReferrer();
                            String adUrl = storageDetails.getInstallReferrer();
                            long installClickTime = storageDetails.getReferrerClickTimestampSeconds();
                            long installBeginTime = storageDetails.getInstallBeginTimestampSeconds();
                            Log.i("lua", "onInstallReferrerSetupFinished - " + adUrl);
                            // An empty referrer leaves any stored INSTALL_AD_URL untouched; both
                            // timestamps are stored as decimal seconds, e.g. a click time of 0
                            // becomes "0".
                            if (!TextUtils.isEmpty(adUrl)) {
                                Cocos2dxHelper.setStringForKey(Constants.INSTALL_AD_URL, adUrl);
                            }
                            Cocos2dxHelper.setStringForKey(Constants.INSTALL_CLICK_TIME, "" + installClickTime);
                            Cocos2dxHelper.setStringForKey(Constants.INSTALL_BEGIN_TIME, "" + installBeginTime);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // Reached after the try block even when reading the details threw, so that
                        // case is also marked done and not retried.
                        Cocos2dxHelper.setBoolForKey(Constants.CHECK_INSTALL_AD, true);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.i("lua", "onInstallReferrerSetupFinished - response = " + responseCode);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.i("lua", "onInstallReferrerSetupFinished - response = " + responseCode);
                        break;
                    default:
                        Log.i("lua", "onInstallReferrerSetupFinished - response = " + responseCode);
                        break;
                }
                // Closed after every response code, including the non-OK ones that leave the flag
                // unset.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.i("lua", "onInstallReferrerServiceDisconnected");
            }
        });
    }

    /**
     * Adds a listener that runs on every global layout of the content view and does nothing until
     * the inherited isEngineLoaded is true. It is called once, from initialize, so there is one
     * listener per activity.
     */
    private void addDisplaySizeChangedListener() {
        FrameLayout frameLayout = findViewById(android.R.id.content);
        ViewTreeObserver root = frameLayout.getViewTreeObserver();
        root.addOnGlobalLayoutListener(() -> {
            if (!isEngineLoaded) return;
            Rect r = new Rect();
            frameLayout.getWindowVisibleDisplayFrame(r);
            int height = r.bottom - r.top;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getRealMetrics(displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            // realHeight includes the system bars. Example: real 2400, visible 1500 gives
            // keyboardHeight 900 and hiddenRatio 0.375, which counts as open. With a 120 px bar hiddenRatio is 0.05,
            // which counts as closed, as does anything up to a quarter.
            int keyboardHeight = realHeight - height;
            float hiddenRatio = (float) keyboardHeight / realHeight;

            // Requested on every layout pass after the engine loads, whether or not the keyboard
            // state changed.
            CutoutManager.getInstance().requestCutoutInfo();

            // more than a quarter of the screen hidden: soft keyboard is open
            if (hiddenRatio > 0.25F) {
                // An index of -1 is treated as no web view shown, so nothing is forwarded.
                int web = Cocos2dxWebViewHelper.getShowWebIndex();
                if (web != -1) {
                    Cocos2dxWebViewHelper.onSoftInputOpen(web, keyboardHeight);
                }
            } else {
                int web = Cocos2dxWebViewHelper.getShowWebIndex();
                if (web != -1) {
                    // On close the full real screen size is passed, not the visible height.
                    Cocos2dxWebViewHelper.onSoftInputClose(web, displayMetrics.widthPixels, displayMetrics.heightPixels);
                }
            }

        });
    }

    /**
     * Shows a dialog only if mStartDialog was assigned before initialize runs; with no dialog,
     * nothing is registered here.
     */
    protected void initStartDialog(Bundle bundle) {
        if (null != mStartDialog) {
            mStartDialog.show();
            mStartDialog.setDismissCallFunc(new StartDialog.DismissCallFunc() {
                @Override
                public void onDismiss() {
                    // Once this is null, dismissStartDialog sends the key straight to Lua.
                    mStartDialog = null;
                    //判断 网络状态
                    NetWorkMonitorManager.getInstance().init(mActivity);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new link intent, and it is stored before initIntent
        // runs again.
        setIntent(intent);
        Log.d("onNewIntent", "onNewIntent");
        AppLinksManager.getInstance().initIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission manager gets the result before the superclass handler.
        PermissionManager.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The loading view is built once over the engine's mFrameLayout and reused; later calls only
     * make it visible.
     */
    public void showLoading() {
        if (null == mLoadingView) {
            mLoadingView = new LoadingView(mActivity, mFrameLayout);
        }
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if showLoading was never called.
     */
    public void hideLoading() {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * @param callbackKey
     *            passed to the start dialog when the engine is ready;
     *            sent to Lua directly when no start dialog is shown
     */
    public void dismissStartDialog(int callbackKey) {
        // With a dialog up, the key goes to setEngineReady; otherwise Lua receives it with an
        // empty string as the argument.
        if (null != mStartDialog) {
            mStartDialog.setEngineReady(callbackKey);
        } else {
            LuaCallManager.callLua(callbackKey, "");
        }
    }
}
