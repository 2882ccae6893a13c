/*
 * Signs a request body by hashing it with the app id appended and returning the digest as hex
 * text.
 */
package com.base.trackingdata.utils;

import com.base.trackingdata.constants.TrackConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SingUtils {

    /**
     * Lower-case hex MD5 of the posted JSON followed by the LogService app_id.
     */
    public static String signAlgorithm(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((json + TrackConstants.APPID).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so each byte prints as exactly two hex
                // digits; for example, -1 becomes "ff". The 16 MD5 bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure gives an empty signature instead of an exception.
            return "";
        }
    }
}
