/*
 * Callbacks between a running action and its tasks. For each host, BaseTask first calls
 * onProbeOneHostStart. It then calls onDnsForHost when the task resolves the name itself, as TCP
 * and UDP do. Last comes onProbeOneHostFinish on success, or onProbeOneHostError after a fallback
 * ping.
 */
package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * IAction中间层监听器
 */
public interface InternalProbeListener {
    void onStart();

    void onProbeOneHostStart(ProbeRequest request);

    void onDnsForHost(String domainHost, List<InetAddress> addressList, int cost);

    void onProbeOneHostFinish(ProbeResponse response);

    void onProbeOneHostError(ProbeResponse response);

    /**
     * @param originUrl used as the tracking event id
     */
    void onError(String originUrl, String errorMsg, Map<String, String> reportMap);

    void onComplete();
}
