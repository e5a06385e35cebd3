/*
 * Reads device facts for the game: the Wi-Fi MAC, OS version, Android ID and model. It also stores
 * and reads one boolean flag in the Cocos2d-x preferences.
 */
package com.lanveria.entity;

import android.os.Build;
import android.provider.Settings;

import com.lanveria.context.ContextManager;

import java.net.NetworkInterface;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SystemInfo {
    /**
     * The one preference key that saveGuestBoundEmail writes and getBindEmail reads; changing it
     * makes flags that are already stored unreadable.
     */
    private static final String BIND_EMAIL_KEY = "guest_bound_email";

    /**
     * wlan0's hardware address as "aa:bb:cc:dd:ee:ff", or "" when there is none.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Puts a separator before every byte except the first, so six bytes give five
                // colons.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // The Byte is formatted unsigned, as two lowercase hex digits, so the byte -1
                // gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        // Needs ContextManager to hold an application context by the time this is called.
        return Settings.Secure.getString(
                ContextManager.getInstance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Remembers in the engine's preferences that the guest account has bound an e-mail.
     */
    public static void saveGuestBoundEmail() {
        Cocos2dxHelper.setBoolForKey(BIND_EMAIL_KEY, true);
    }

    public static int getBindEmail() {
        // Returns 1 or 0, not a boolean, and gives 0 when the flag was never saved.
        return Cocos2dxHelper.getBoolForKey(BIND_EMAIL_KEY, false) ? 1 : 0;
    }
}
