/*
 * Classifies the device's active connection as a small integer: 0 for none, 1 for 2G, 2 for 3G, 3
 * for WiFi and 4 for LTE. NetWorkMonitorManager calls it on each connectivity event and maps the
 * number to a NetWorkState.
 */
package com.lanveria.netWork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetStateUtils {
    /**
     * 判断网络连接类型
     *
     * @param context context
     * @return 0, 1, 2, 3, 4
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        //结果返回值
        int netType = 0;
        //无网络
        if (netInfo == null) {
            // No active network returns 0 before the telephony service is queried.
            return netType;
        }
        //wifi网络
        int nType = netInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 3;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // The mobile subtype and roaming flag are read only for cellular links; WiFi never
            // touches TelephonyManager.
            int nSubType = netInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean isNetworkRoaming = telephonyManager.isNetworkRoaming();
            // LTE counts as 4 only when not roaming. Because && binds tighter than ||, in the next
            // two branches the roaming test guards only EVDO_0 and CDMA.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !isNetworkRoaming) {
                netType = 4;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !isNetworkRoaming) {
                //3G   联通的3G为UMTS或HSDPA，电信的3G为EVDO
                netType = 2;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !isNetworkRoaming) {
                //2G   移动和联通的2G为GPRS或EDGE，电信的2G为CDMA
                netType = 1;
            } else {
                // Unlisted subtypes land here, and so do roaming LTE, EVDO_0 or CDMA, so all of
                // them report 2.
                netType = 2;
            }
        }
        // Transport types other than WiFi and mobile keep 0, the same value as no network.
        return netType;
    }
}
