/*
 * Hands each task to one process-wide cached pool, which reuses idle threads and starts a new one
 * when all are busy, so tasks never wait in a queue.
 */
package com.gs.android.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One cached thread pool for the SDK's background work.
 */
public class CacheThreadPoolManager {
    private static final CacheThreadPoolManager instance = new CacheThreadPoolManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static CacheThreadPoolManager getInstance() {
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
