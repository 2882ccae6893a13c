package com.calvalio.networkprobe.bean;

/**
 * Result of one probed host handed to NetworkProbeListener.
 */
public class ProbeHostResult {
    public final String host;
    public final boolean result;
    public final String msg;

    public ProbeHostResult(String host, boolean result, String msg) {
        this.host = host;
        this.result = result;
        this.msg = msg;
    }
}
