/*
 * Keeps the current Activity, its Context and the Application in a lazily created singleton, so
 * other classes can reach them without passing references. Once setApplication runs, lifecycle
 * callbacks point the stored Activity at the one most recently pre-created, created, started or
 * resumed. Pause, stop and destroy leave it unchanged.
 */
package com.lanveria.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ContextManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ContextManager INSTANCE = null;

    private Context context;
    private Activity mActivity;
    private Application mApplication;

    private ContextManager() {
    }

    public static ContextManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from both creating one.
        if (INSTANCE == null) {
            synchronized (ContextManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ContextManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setContext(Context context) {
        // The cast requires an Activity. Any other Context throws ClassCastException before either
        // field is set.
        this.mActivity = (Activity) context;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setApplication(Application mApplication) {
        this.mApplication = mApplication;
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                ContextManager.this.setContext(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ContextManager.this.setContext(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ContextManager.this.setContext(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ContextManager.this.setContext(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public Application getApplication(){
        return this.mApplication;
    }

    /**
     * Needs setApplication to have run first, otherwise mApplication is null.
     */
    public Context getApplicationContext() {
        return mApplication.getApplicationContext();
    }
}
