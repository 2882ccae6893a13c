/*
 * Buffers tracking messages in one eagerly created, unbounded FIFO between the callers of put and
 * the looper that drains them with take.
 */
package com.base.trackingdata.mq;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Messages wait here for EventMessageLooper, which takes one per signal.
 */
public class EventMessageQueue {
    private static final EventMessageQueue instance = new EventMessageQueue();
    private final LinkedBlockingQueue<EventMessage> queue = new LinkedBlockingQueue<>();

    public static EventMessageQueue getInstance() {
        return instance;
    }

    public void put(EventMessage message) {
        queue.offer(message);
        // The looper is signalled after offer, so when it wakes the message is already in the
        // queue.
        EventMessageLooper.getInstance().sendMessage();
    }

    public EventMessage take() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            // An interrupt while waiting gives null, so callers of take must handle null.
            return null;
        }
    }
}
