/*
 * Carries one tracking log as twelve values, set once by the constructor and read back through
 * getters. There are no setters, so a bean changes after construction only through its two public
 * fields. DataBaseManager binds the values to its INSERT in constructor order and rebuilds beans
 * from query rows the same way.
 */
package com.base.trackingdata.storage.database;

import java.io.Serializable;

/**
 * One tracking log, as written to and read from the track_log table. trace_id is unique and names
 * the row.
 */
public class BaseBean implements Serializable {
    public String eventId;
    public String pageName;
    private String model_name;
    private String logLevel;
    private String logType;
    /**
     * Stored as INTEGER 1 or 0, and read back as true only for 1.
     */
    private boolean is_focus;
    private String trackDetail;
    private String deviceInfo;
    private String game_id;
    /**
     * A second bean with an equal trace_id breaks the table's UNIQUE constraint on insert. update
     * also finds its row by this value.
     */
    private String trace_id;
    private long logTime;
    private long trackSn;

    /**
     * Parameters follow the track_log column order after id, which is also the order the INSERT
     * binds. Reordering them here without changing the INSERT and the row mapping would put values
     * into the wrong columns.
     */
    public BaseBean(String eventId, String pageName, String model_name, String logLevel, String logType,
                    boolean is_focus, String trackDetail, String deviceInfo, String game_id, String trace_id,
                    long logTime, long trackSn) {
        this.eventId = eventId;
        this.pageName = pageName;
        this.model_name = model_name;
        this.logLevel = logLevel;
        this.logType = logType;
        this.is_focus = is_focus;
        this.trackDetail = trackDetail;
        this.deviceInfo = deviceInfo;
        this.game_id = game_id;
        this.trace_id = trace_id;
        this.logTime = logTime;
        this.trackSn = trackSn;
    }

    public String getEventId() {
        return eventId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getLogType() {
        return logType;
    }

    public boolean isIs_focus() {
        return is_focus;
    }

    /**
     * The extensions as a JSON object string, or "" when there were none.
     */
    public String getTrackDetail() {
        return trackDetail;
    }

    /**
     * A JSON object string whose values are all strings.
     */
    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public long getLogTime() {
        return logTime;
    }

    public long getTrackSn() {
        return trackSn;
    }
}
