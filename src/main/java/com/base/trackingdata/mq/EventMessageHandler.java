package com.base.trackingdata.mq;

import android.content.Context;

import com.base.trackingdata.Track;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.DataBaseManager;

/**
 * Runs on the looper thread: writes a log, reports it at once, or reports stored logs.
 */
public class EventMessageHandler {
    private static final EventMessageHandler instance = new EventMessageHandler();

    public static EventMessageHandler getInstance() {
        return instance;
    }

    public void handleMessage(EventMessage message) {
        if (message == null) return;
        Context context = Track.getInstance().getContext();
        // An error here would end the looper thread and every later log with it.
        try {
            switch (message.getType()) {
                case EventMessage.TYPE_ONLY_WRITE:
                    DataBaseManager.getInstance(context).insert(message.getBaseBean());
                    break;
                case EventMessage.TYPE_REPORT_LOCAL:
                    if (Track.getInstance().getConfig() != null) {
                        ReportTrackInfo.getInstance(context).reportTimerInfo(Track.getInstance().getConfig());
                    }
                    break;
                case EventMessage.TYPE_WRITE_AND_REPORT:
                    DataBaseManager.getInstance(context).insert(message.getBaseBean());
                    ReportTrackInfo.getInstance(context).reportQuickInfo(message.getBaseBean());
                    break;
            }
        } catch (Exception e) {
        }
    }
}
