package com.base.apm.util;

import android.util.Log;

import com.base.apm.Skynet;

public class SkynetLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Printed only when Skynet was built with isDebug(true).
     */
    public static void d(String tag, String msg) {
        if (Skynet.isInstalled() && Skynet.with().isDebug()) {
            Log.d(tag, msg);
        }
    }
}
