package com.melredor.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneIUtils {
    /**
     * The IMEI of the given SIM slot, or null when the device or its permissions don't give one.
     */
    public static String getIMEI(Context context, int slot) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony.getImei(slot);
        } catch (Exception e) {
            return null;
        }
    }
}
