/*
 * Static helpers that read device identifiers and the app's version code. Each one catches its own
 * failures and falls back to a fixed value instead of throwing. getMac gives "" and getVersionCode
 * gives 0, while getAndroidID passes through whatever the system settings return.
 */
package com.melredor.sdk;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

public class MLSDKTools {
    /**
     * The Wi-Fi MAC address as colon-separated hex, or "" when the device doesn't give one.
     */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0, in any case, and only when it reports an
                // address.
                if (nif.getName().equalsIgnoreCase("wlan0") && mac != null) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // Upper-case hex joined by colons: the bytes 0x0A, 0x1B and -1 give
                        // "0A:1B:FF".
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return text.toString();
                }
            }
        } catch (Exception e) {
            // Any failure, including a device with no interfaces, falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 when the package info can't be read.
            return 0;
        }
    }
}
