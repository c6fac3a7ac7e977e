/*
 * Reads the device's ANDROID_ID secure setting through the context's content resolver.
 */
package com.ssd.utils.info;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
