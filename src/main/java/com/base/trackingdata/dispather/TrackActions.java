package com.base.trackingdata.dispather;

import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageQueue;

public class TrackActions {
    public static final int REPORT_SUCCESS = 9351;
    private static final TrackActions instance = new TrackActions();

    public static TrackActions getInstance() {
        return instance;
    }

    /**
     * After a batch is accepted the next one is sent at once, so a backlog drains without waiting
     * for the timer. A failure waits for the next tick.
     */
    public void resetReportState(int state) {
        if (state == REPORT_SUCCESS) {
            EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_REPORT_LOCAL));
        }
    }
}
