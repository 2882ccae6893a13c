/*
 * Gets a ProbeRecordBean for each finished host, the record list on completion, or an error
 * message.
 */
package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.bean.ProbeRecordBean;

import java.util.List;

public interface OnProbeListener {
    void onProbeOneHostFinish(ProbeRecordBean record);

    void onComplete(List<ProbeRecordBean> records);

    void onError(String errorMsg);
}
