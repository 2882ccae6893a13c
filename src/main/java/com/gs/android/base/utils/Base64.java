package com.gs.android.base.utils;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    /**
     * The decoded UTF-8 text, or an empty string when text is not Base64.
     */
    public static String decodeToString(String text) {
        try {
            return new String(decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
