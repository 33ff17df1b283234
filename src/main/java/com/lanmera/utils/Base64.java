package com.lanmera.utils;

/**
 * Base64 text of the device and fdid files, on one line.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Returns null for text that is not Base64.
     */
    public static byte[] decode(String str) {
        try {
            return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
