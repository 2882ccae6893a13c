/*
 * One executor per process, created on the first getInstance with double-checked locking; execute
 * hands each task straight to it.
 */
package com.gs.android.dc.net;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs each task at once on an idle or new daemon thread; idle threads end after a minute.
 */
public class RealTimeThreadPool {
    /**
     * Volatile, so a thread that reads a non-null instance also sees the object fully built.
     */
    private static volatile RealTimeThreadPool instance;
    private final ThreadPoolExecutor executor;

    private RealTimeThreadPool() {
        // With a core size of 0 and a SynchronousQueue, a task is never queued: it goes to an idle
        // thread or to a new one.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "dc-realtime");
                // Daemon, so these threads never keep the VM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static RealTimeThreadPool getInstance() {
        if (instance == null) {
            synchronized (RealTimeThreadPool.class) {
                if (instance == null) {
                    instance = new RealTimeThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
