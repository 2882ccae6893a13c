package com.gs.android.base.net;

import android.os.Build;

import com.gs.android.base.platform.PlatformConstant;

/**
 * Header values sent with every SDK request.
 */
public class NetConstants {
    private static final String API_VERSION = "1.0";

    /**
     * For example "GameSDK/3.3.0 (Android 15; Pixel 8)".
     */
    public static String getUserAgent() {
        return "GameSDK/" + PlatformConstant.getSdkVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getApiVersion() {
        return API_VERSION;
    }
}
