package com.base.trackingdata.config;

/**
 * Remote tracking config, the "data" object of the config response. Every value is a string:
 * log_enable "true"/"false", log_level "1".."4", batch_count a number of logs per timer batch.
 */
public class TrackConfig {
    private String log_enable;
    private String log_level;
    private String batch_count;

    public String getLog_enable() {
        return log_enable;
    }

    public String getLog_level() {
        return log_level;
    }

    public String getBatch_count() {
        return batch_count;
    }
}
