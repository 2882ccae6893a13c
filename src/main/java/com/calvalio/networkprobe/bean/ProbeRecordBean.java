/*
 * Holds the outcome of probing one host: resolved addresses, the address connected to, ping
 * fallback data and timings, all as public fields that callers fill in. toString turns it into a
 * multi-line readable report whose layout depends on probeType: 2 and 3 use the TCP layout, 1 the
 * HTTP layout, 5 the websocket layout and 6 the download layout. Any other type gives null. Every
 * layout masks the host through getHost. The failure branches of every layout except download
 * append a ping line.
 */
package com.calvalio.networkprobe.bean;

import java.net.InetAddress;
import java.util.List;

public class ProbeRecordBean {
    /**
     * The number of trailing host characters that getHost leaves visible.
     */
    private static final int LENGTH = 4;
    public final int probeType;
    public final String host;
    /**
     * When null, the "IP Resolve List" line is left out of the report.
     */
    public List<InetAddress> inetAddressList;
    public InetAddress curInetAddress;
    public InetAddress pingInetAddress;
    public boolean result;
    public String msg;
    public int pingCost;
    public boolean pingResult;
    public int connectCost;
    public int totalCost;

    public ProbeRecordBean(int probeType, String host) {
        this.probeType = probeType;
        this.host = host;
    }

    /**
     * Shows only the masked host, the result and, on success, the total cost, with no resolve or
     * ping lines.
     */
    private String downloadInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Download: ");
        stringBuffer.append(getHost());
        stringBuffer.append("\n");
        stringBuffer.append("Result: ");
        if (result) {
            stringBuffer.append("Download Success");
            stringBuffer.append("\n");
            stringBuffer.append("Cost: ");
            stringBuffer.append(totalCost);
            stringBuffer.append("ms");
        } else {
            stringBuffer.append("Download Fail");
        }
        return stringBuffer.toString();
    }

    private String getDns() {
        if(inetAddressList != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for(InetAddress inetAddress : inetAddressList) {
                if(inetAddress != null) {
                    stringBuffer.append(inetAddress.getHostAddress()).append(";");
                }
            }
            //去掉末尾的分隔符
            return stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "";
        }
        return null;
    }

    private String getHost() {
        StringBuffer stringBuffer = new StringBuffer();
        int schemeIndex = host.indexOf("://");
        if (schemeIndex > 0) {
            stringBuffer.append(host.substring(0, schemeIndex + 3));
        } else {
            stringBuffer.append(host.substring(0, 3));
        }
        stringBuffer.append("****");
        int length = host.length();
        stringBuffer.append(host.substring(length > LENGTH ? length - LENGTH : 1));
        return stringBuffer.toString();
    }

    /**
     * On success it shows the resolve list and the connect IP; on failure the connect IP is left
     * out and the ping line follows.
     */
    private String httpInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Resolve: ");
        stringBuffer.append(getHost());
        stringBuffer.append("\n");
        if(inetAddressList != null) {
            stringBuffer.append("IP Resolve List: ");
            stringBuffer.append(getDns());
            stringBuffer.append("\n");
        }
        if(result) {
            stringBuffer.append("Connect IP: ");
            // If no address was recorded, the String null is appended and the line reads "Connect
            // IP: null".
            stringBuffer.append(curInetAddress != null ? curInetAddress.getHostAddress() : null);
            stringBuffer.append("\n");
            stringBuffer.append("Result: ");
            stringBuffer.append("Connect Success");
            stringBuffer.append("\n");
            stringBuffer.append("Cost: ");
            stringBuffer.append(totalCost);
            stringBuffer.append("ms");
        } else {
            stringBuffer.append("Result: ");
            stringBuffer.append("Connect Fail");
            stringBuffer.append("\n");
            stringBuffer.append(pingInfo());
        }
        return stringBuffer.toString();
    }

    /**
     * If no ping address was recorded, it prints the host string as given, not masked.
     */
    private String pingInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Ping: ");
        stringBuffer.append(pingInetAddress != null ? pingInetAddress.getHostAddress() : host);
        stringBuffer.append(pingResult ? " Success! " : " Fail! ");
        stringBuffer.append("Cost:").append(pingCost).append("ms");
        return stringBuffer.toString();
    }

    private String tcpInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Resolve: ");
        stringBuffer.append(getHost());
        stringBuffer.append("\n");
        if(inetAddressList != null) {
            stringBuffer.append("IP Resolve List: ");
            stringBuffer.append(getDns());
            stringBuffer.append("\n");
        }
        if(result) {
            stringBuffer.append("Connect IP: ");
            stringBuffer.append(curInetAddress != null ? curInetAddress.getHostAddress() : null);
            stringBuffer.append("\n");
            stringBuffer.append("Result: ");
            stringBuffer.append("Connect Success");
            stringBuffer.append("\n");
            stringBuffer.append("Cost: ");
            stringBuffer.append(totalCost);
            stringBuffer.append("ms");
        } else {
            stringBuffer.append("Result: ");
            stringBuffer.append("Connect Fail");
            stringBuffer.append("\n");
            stringBuffer.append(pingInfo());
        }
        return stringBuffer.toString();
    }

    /**
     * Shows no resolve list or connect IP, only the masked host, the result, and cost or ping.
     */
    private String websocketInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Resolve: ");
        stringBuffer.append(getHost());
        stringBuffer.append("\n");
        stringBuffer.append("Result: ");
        if(result) {
            stringBuffer.append("Connect Success");
            stringBuffer.append("\n");
            stringBuffer.append("Cost: ");
            stringBuffer.append(totalCost);
            stringBuffer.append("ms");
        } else {
            stringBuffer.append("Connect Fail");
            stringBuffer.append("\n");
            stringBuffer.append(pingInfo());
        }
        return stringBuffer.toString();
    }

    @Override
    public String toString() {
        // The type numbers are shared with the probing code; 2 and 3 deliberately share the TCP
        // layout.
        switch (probeType) {
            case 2:
            case 3:
                return tcpInfo();
            case 1:
                return httpInfo();
            case 5:
                return websocketInfo();
            case 6:
                return downloadInfo();
        }
        // An unknown probeType makes toString return null.
        return null;
    }
}
