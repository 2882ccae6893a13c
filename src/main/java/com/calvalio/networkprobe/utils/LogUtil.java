/*
 * Debug and error logging that drops every message unless the shared isDebuggable flag is on.
 */
package com.calvalio.networkprobe.utils;

import android.util.Log;

/**
 * 探测日志，关闭debug后不再输出
 */
public class LogUtil {
    /**
     * Starts false, so nothing is logged until a caller sets it.
     */
    public static boolean isDebuggable = false;

    public static void d(String tag, String msg) {
        if (isDebuggable) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebuggable) {
            Log.e(tag, msg);
        }
    }
}
