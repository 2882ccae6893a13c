/*
 * Static checks and device facts: email and password format, a root flag, OS version, model,
 * carrier name and network type. Each method reads its input or the system directly and keeps no
 * state.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;

public class CommonUtils {
    private static final int PWD_MIN_LENGTH = 6;
    private static final int PWD_MAX_LENGTH = 16;
    /**
     * Common places of an su binary; isRoot checks them in this order and stops at the first that
     * exists.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    public static boolean checkEmail(String email) {
        // Null or empty fails before the platform email pattern, which must match the whole
        // string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password is 6 to 16 characters long.
     */
    public static boolean checkPassword(String pwd) {
        // Both bounds are inclusive: lengths 6 and 16 pass, 5 and 17 fail, and null fails.
        return pwd != null && pwd.length() >= PWD_MIN_LENGTH && pwd.length() <= PWD_MAX_LENGTH;
    }

    /**
     * "1" when an su binary is present, otherwise "0".
     */
    public static String isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }

    public static String getPfVer(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * The mobile network operator's name, or "" without telephony.
     */
    public static String getOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null operator name also becomes an empty string.
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * "wifi", "mobile", "ethernet", "other", or "none" when there is no active network.
     */
    public static String getNetWork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        // A missing active network and missing capabilities both end in "none".
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return "none";
        }
        // Transports are checked in this order, so a network that reports both Wi-Fi and cellular
        // counts as "wifi".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }
}
