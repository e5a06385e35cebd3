/*
 * At process start, registers the Application with the shared context holder and initializes the
 * Facebook SDK. It then starts the ad manager only when that class is present in the build.
 */
package org.cocos2dx.lua;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.lanveria.ad.AdmobileManager;
import com.lanveria.context.ContextManager;
import com.lanveria.utils.ClassUtils;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextManager.getInstance().setApplication(this);
        // AppsFlyerAdImpl takes its context from FacebookSdk, so the SDK is initialized first.
        FacebookSdk.sdkInitialize(this);
        if (ClassUtils.isClassExist("com.lanveria.ad.AdmobileManager")) {
            AdmobileManager.getInstance().init();
        }
    }
}
