/*
 * Holds shared string keys and the package name. init fills the package name from the application
 * context, so it must run after ContextManager.setApplication.
 */
package com.lanveria.entity;

import android.content.Context;

import com.lanveria.context.ContextManager;

import java.io.File;

public class Constants {
    public static String PACKAGE_NAME = "";
    public static String INSTALL_AD_URL = "install_ad_url";
    public static String INSTALL_CLICK_TIME = "install_click_time";
    public static String INSTALL_BEGIN_TIME = "install_begin_time";

    public static String CHECK_INSTALL_AD = "checkInstallAD";

    private static int REQUEST_CODE = 1000;

    public static int getRequestCode(){
        // Post-increment returns 1000, then 1001, and so on, giving a new code on each call.
        return REQUEST_CODE++;
    }

    public static void init() {
        Context appContext = ContextManager.getInstance().getApplicationContext();
        PACKAGE_NAME = appContext.getApplicationInfo().packageName;
        String path = appContext.getCacheDir().getAbsolutePath()+ File.separator;
    }
}
