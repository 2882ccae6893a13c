/*
 * Final outcome of a probe: a list of per-host results, or an error message.
 */
package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.bean.ProbeHostResult;

import java.util.List;

/**
 * 一键探测结果回调
 */
public interface NetworkProbeListener {
    void onComplete(List<ProbeHostResult> results);

    void onError(String msg);
}
