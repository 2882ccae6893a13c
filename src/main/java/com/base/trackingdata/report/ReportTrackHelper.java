package com.base.trackingdata.report;

import android.content.Context;

import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.storage.database.DataBaseManager;

public class ReportTrackHelper {
    private static final int MAX_SEND_COUNT = 1000;

    /**
     * At init everything left pending from earlier runs goes in one batch, up to 1000 logs.
     */
    public static int calculateSendCount(Context context, TrackConfig config) {
        return Math.min(DataBaseManager.getInstance(context).queryPendingCount(), MAX_SEND_COUNT);
    }
}
