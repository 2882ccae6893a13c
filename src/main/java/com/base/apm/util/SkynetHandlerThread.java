package com.base.apm.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread, started on first use, for the plugins' reporting work.
 */
public class SkynetHandlerThread {
    private static Handler defaultHandler;

    public static synchronized Handler getDefaultHandler() {
        if (defaultHandler == null) {
            HandlerThread thread = new HandlerThread("skynet_default");
            thread.start();
            defaultHandler = new Handler(thread.getLooper());
        }
        return defaultHandler;
    }
}
