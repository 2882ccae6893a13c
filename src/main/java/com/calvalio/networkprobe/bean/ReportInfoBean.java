package com.calvalio.networkprobe.bean;

import java.net.InetAddress;
import java.util.List;

/**
 * Phase timings of one OkHttp call, filled by NetworkEventListener.
 */
public class ReportInfoBean {
    public long start;
    public long connectStart;
    public long dnsStart;
    public int totalCost;
    public int connectCost;
    public int dnsCost;
    public InetAddress inetAddress;
    public List<InetAddress> inetAddressList;
}
