// Stand-in for the Facebook SDK's AppLinks: the app-link data an Intent carries.
package com.facebook.bolts;

import android.content.Intent;
import android.os.Bundle;

public class AppLinks {
    public static final String KEY_NAME_APPLINK_DATA = "al_applink_data";

    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra(KEY_NAME_APPLINK_DATA);
    }
}
