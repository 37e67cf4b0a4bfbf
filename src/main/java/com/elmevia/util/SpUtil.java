package com.elmevia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmevia.ApplicationContext;

/**
 * One preferences file, one value per key. The user's mobile lives under "Phone", the key the
 * login form writes, so every accessor of the mobile meets the same value.
 */
public class SpUtil {
    private static final String FILE_NAME = "boxring_sp";
    private static final String KEY_MOBILE = "Phone";

    private static SharedPreferences sp() {
        return ApplicationContext.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stored by runtime type: an Integer as int, anything else as its string.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Null when the key was never written.
     */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static void putMobile(String mobile) {
        put(KEY_MOBILE, mobile);
    }

    public static String getPhoneNumber(String defValue) {
        return sp().getString(KEY_MOBILE, defValue);
    }
}
