/*
 * Identifies the device by the ANDROID_ID from secure settings and by a readable name, made of the
 * build's manufacturer and model joined by a space.
 */
package com.alsatix.salestool.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    public static String getDeviceID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
