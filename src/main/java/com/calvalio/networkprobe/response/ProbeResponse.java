/*
 * Collects what one task learns about a ProbeRequest: pass or fail, a message, resolved addresses,
 * timings in milliseconds and, after a failure, a ping result. BaseTask and its subclasses fill
 * the public fields during execute. toMap flattens them into string values for tracking, with
 * booleans as "1" or "0" and missing addresses as empty strings.
 */
package com.calvalio.networkprobe.response;

import com.calvalio.networkprobe.request.ProbeRequest;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of probing one ProbeRequest.
 */
public class ProbeResponse {
    public final ProbeRequest probeRequest;
    public boolean result;
    public String msg;
    public List<InetAddress> inetAddressList;
    public InetAddress inetAddress;
    /**
     * Set only by the ping that BaseTask runs after a failed probe.
     */
    public InetAddress pingInetAddress;
    public int connectCost;
    public int totalCost;
    public int pingCost;
    public boolean pingResult;

    public ProbeResponse(ProbeRequest probeRequest) {
        this.probeRequest = probeRequest;
    }

    private static String address(InetAddress inetAddress) {
        return inetAddress != null ? inetAddress.getHostAddress() : "";
    }

    /**
     * Tracking event fields. The map is mutable: the listeners add network fields to it.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("host", probeRequest.getPath());
        map.put("protocol", String.valueOf(probeRequest.protocol));
        map.put("result", result ? "1" : "0");
        map.put("msg", msg != null ? msg : "");
        StringBuilder ipList = new StringBuilder();
        if (inetAddressList != null) {
            for (InetAddress address : inetAddressList) {
                if (ipList.length() > 0) {
                    ipList.append(";");
                }
                ipList.append(address(address));
            }
        }
        map.put("ip_list", ipList.toString());
        map.put("ip", address(inetAddress));
        map.put("connect_cost", String.valueOf(connectCost));
        map.put("total_cost", String.valueOf(totalCost));
        // Ping fields appear only for failures, matching when the ping is run.
        if (!result) {
            map.put("ping_ip", address(pingInetAddress));
            map.put("ping_result", pingResult ? "1" : "0");
            map.put("ping_cost", String.valueOf(pingCost));
        }
        return map;
    }
}
