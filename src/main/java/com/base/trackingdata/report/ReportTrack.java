/*
 * Entry points for sending tracking data: two take the TrackConfig and one takes a single BaseBean
 * log.
 */
package com.base.trackingdata.report;

import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.storage.database.BaseBean;

public interface ReportTrack {
    void reportInitInfo(TrackConfig config);

    void reportQuickInfo(BaseBean bean);

    void reportTimerInfo(TrackConfig config);
}
