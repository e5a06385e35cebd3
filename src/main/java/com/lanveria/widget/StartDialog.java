/*
 * Keeps a startup dialog up until both the subclass's animation has ended and the engine has
 * reported ready, whichever comes last. show starts the animation, and onAnimComplete and
 * setEngineReady each set their flag and try dismissStartDialog. Dismissing releases the
 * animation, runs the optional callback, unregisters the lifecycle listener and sends the stored
 * key to Lua with an empty string. That listener also dismisses on any activity pause, or on
 * activity start once the engine is ready with a positive key.
 */
package com.lanveria.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.activity.BaseActivity;
import com.lanveria.coreLib.R;
import com.lanveria.entity.luaManager.LuaCallManager;

public abstract class StartDialog extends AlertDialog {
	private boolean isEngineReady = false;
	private boolean isAnimPlaying = false;
	private DismissCallFunc mDismissCallFunc;
	private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
	/**
	 * Starts at 0 and is reset to -1 after the Lua call, so both fail the positive-key check in
	 * onActivityStarted.
	 */
	private int mCallbackKey;

	public StartDialog(Context context, int themeResId) {
		super(context, themeResId);
		// Registration goes through BaseActivity.getActivity(), so that activity must exist before
		// the dialog is built.
		initListener();
	}

	public StartDialog(Context context) {
		this(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void show() {
		super.show();
		startAnim();
	}

	@Override
	public void dismiss() {
		// Runs once: a pause, the engine or the animation's end (which releaseAnim may fire) can
		// each ask again after the dialog is gone.
		if (!isShowing()) return;
		super.dismiss();
		releaseAnim();
		if (mDismissCallFunc != null)
			mDismissCallFunc.onDismiss();
		if(activityLifecycleCallbacks!=null){
			BaseActivity.getActivity().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
		}
		// This runs on every real dismissal, including one caused by a pause before
		// setEngineReady, while the key is still 0.
		LuaCallManager.callLua(mCallbackKey, "");
		mCallbackKey = -1;
	}
	
    private void startAnim() {
        isAnimPlaying = true;
        showAnim();
    }
    
    /**
     * 执行动画
     */
    public abstract void showAnim();
    
    /**
     * 释放动画
     */
    public abstract void releaseAnim();
    
    /**
     * 动画播放完成，由子类最先动画播放完成处调用
     */
    public void onAnimComplete() {
        isAnimPlaying = false;
        dismissStartDialog();
    }
    
    public void setEngineReady(int callbackKey) {
    	mCallbackKey = callbackKey;
        isEngineReady = true;
        dismissStartDialog();
    }
    
    public void dismissStartDialog() {
        // Example: the engine is ready at 1 s and the animation ends at 2 s, so the first call
        // does nothing and the second one dismisses.
        if (!isAnimPlaying && isEngineReady) {
            dismiss();
        }
    }
    
    public void initListener(){
    	activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.d("ActivityLife", "onActivityStarted");
				if (isEngineReady && mCallbackKey > 0) {
					dismiss();
				}

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Pausing any activity of the application dismisses, even before the engine is
				// ready.
				dismiss();
			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.d("ActivityLife", "onActivityCreated");

			}

		};
		BaseActivity.getActivity().getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the user cannot close the dialog.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setDismissCallFunc(DismissCallFunc mDismissCallFunc) {
		this.mDismissCallFunc = mDismissCallFunc;
	}

	public interface DismissCallFunc {
		void onDismiss();
	}

}
