/*
 * Exposes the configured version name and an MD5 hex digest helper.
 */
package com.elmevia.util;

import com.elmevia.AppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppInfo {

    public static String getVersionName() {
        return AppConfig.VERSION_NAME;
    }

    /**
     * MD5 of the bytes as lower-case hex.
     */
    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps a byte to 0–255, so -1 prints as ff, and %02x pads 10 to
                // 0a. The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide.
            throw new IllegalStateException(e);
        }
    }
}
