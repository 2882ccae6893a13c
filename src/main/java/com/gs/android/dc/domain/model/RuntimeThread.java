package com.gs.android.dc.domain.model;

/**
 * Where NetworkExecutor delivers a result: the UI thread, the thread that ran the call, or the
 * caller's own looper.
 */
public enum RuntimeThread {
    MAIN, EXECUTOR, CALLER
}
