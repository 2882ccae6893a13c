/*
 * Repeats on the main thread: each tick queues a stored-log report and reschedules itself with the
 * interval current at that moment. start cancels a pending tick, then waits one full interval
 * before the first one.
 */
package com.base.trackingdata.dispather;

import android.os.Handler;
import android.os.Looper;

import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageQueue;

/**
 * Queues a report of the stored logs every interval. A new interval applies from the next tick.
 */
public class TrackTimer {
    private static final TrackTimer instance = new TrackTimer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile so a value set from another thread is seen at the next reschedule; the default is
     * 10 s.
     */
    private volatile long interval = 10 * 1000;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_REPORT_LOCAL));
            handler.postDelayed(this, interval);
        }
    };

    public static TrackTimer getInstance() {
        return instance;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }
}
