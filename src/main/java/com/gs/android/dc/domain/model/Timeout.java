/*
 * Timeout values that are handed together to an OkHttp builder; Sniffer uses them for its probes.
 */
package com.gs.android.dc.domain.model;

import java.util.concurrent.TimeUnit;

/**
 * Connect and read timeouts, both in {@link #UNIT}.
 */
public class Timeout {
    /**
     * A value of 3000 with this unit means three seconds when passed as connectTimeout(value,
     * UNIT).
     */
    public static final TimeUnit UNIT = TimeUnit.MILLISECONDS;
    private int connectTimeout;
    private int readTimeout;

    public Timeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
