/*
 * Holds the SDK version that the request user agent reports.
 */
package com.gs.android.base.platform;

public class PlatformConstant {
    private static final String SDK_VERSION = "3.3.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
