package com.elmevia.util;

import android.provider.Settings;

/**
 * The device's stable id (ANDROID_ID; the IMEI is closed to apps), "" when there is none.
 */
public class DeviceUtils {

    public static String getDeviceId() {
        String id = Settings.Secure.getString(ToastUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
