/*
 * Runs one named background thread. Each time sendMessage posts its fixed what code, the thread
 * takes one item from EventMessageQueue and hands it to EventMessageHandler, so each post handles
 * exactly one queue item. startLooper must run before sendMessage has any effect, because until
 * then the handler is null and posts are dropped.
 */
package com.base.trackingdata.mq;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class EventMessageLooper extends HandlerThread {
    private static final String NAME = "EventMessageLooper";
    private static final int WHAT = 0x2;
    private static EventMessageLooper mInstance;
    private Handler mHandler;

    private EventMessageLooper() {
        super(NAME);

    }

    public static EventMessageLooper getInstance() {
        if (mInstance == null) {
            synchronized (EventMessageLooper.class) {

                if (mInstance == null) {
                    mInstance = new EventMessageLooper();

                }
            }
        }

        return mInstance;
    }

    void sendMessage() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(WHAT);
        }

    }

    /**
     * Starts the thread only once, since a non-null handler means it already ran. The handler is
     * bound to the thread's looper, so handleMessage runs off the caller's thread. Any exception
     * is swallowed.
     */
    public void startLooper() {
        try {
            if (mHandler != null) {
                return;
            }
            mInstance.start();
            mHandler = new Handler(mInstance.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == WHAT) {
                        EventMessageHandler.getInstance().handleMessage(EventMessageQueue.getInstance().take());
                    }
                }
            };
        } catch (Exception e) {

        }

    }
}
