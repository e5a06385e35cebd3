// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib): no GL surface, no native
// library. It gives the members the project calls and runs the "GL thread" on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    public static boolean isEngineLoaded = false;
    protected FrameLayout mFrameLayout;
    protected String libLoadedErr = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.setActivityVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.setActivityVisible(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Changes the window flag on the calling thread; the engine posts its change to the UI thread.
     */
    public void setKeepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Does nothing here; the engine's activity shows or hides the navigation bar.
     */
    public void setEnableVirtualButton(boolean value) {
    }

    public void setMultipleTouchEnabled(boolean value) {
        mFrameLayout.setMotionEventSplittingEnabled(value);
    }
}
