/*
 * Helpers that hand a Runnable to a given Handler, the main thread or the shared
 * RealTimeThreadPool, behind a lazily created singleton.
 */
package com.gs.android.dc.utils;

import android.os.Handler;
import android.os.Looper;

import com.gs.android.dc.net.RealTimeThreadPool;

/**
 * 存在于 com.gs.android.dc.utils
 *
 */
public class ThreadUtils {


    private static volatile ThreadUtils sInstance;
    private ThreadUtils() {
    }

    public static ThreadUtils getInstance() {
        if (sInstance == null) {
            synchronized (ThreadUtils.class) {
                if (sInstance == null) {
                    sInstance = new ThreadUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null handler or runnable is ignored without error.
     */
    public void post(Handler handler, Runnable runnable) {
        if ((handler != null) && (runnable != null)) {
            handler.post(runnable);
        }
    }

    public void postUI(Runnable runnable) {
        // A new main-looper Handler is built on each call, so the runnable runs on the UI thread.
        post(new Handler(Looper.getMainLooper()), runnable);

    }

    public void postWorker(Runnable runnable) {
        // The runnable goes straight to RealTimeThreadPool with no null check here.
        RealTimeThreadPool.getInstance().execute(runnable);
    }

    public Handler callerHandler(){
        // A thread without a Looper gets one here; the caller's own loop then runs what is posted.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        return new Handler(Looper.myLooper());
    }

}
