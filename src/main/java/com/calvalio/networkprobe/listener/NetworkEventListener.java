/*
 * Records per-request timings from OkHttp call events into the ReportInfoBean that ReportInfoStore
 * returns for the request's URL string. Each start event stores a time, and the matching end event
 * stores the difference in milliseconds. DNS results are also passed on to the probe listener.
 */
package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.ReportInfoStore;
import com.calvalio.networkprobe.bean.ReportInfoBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Protocol;

public class NetworkEventListener extends EventListener {
  private final InternalProbeListener mListener;

  public NetworkEventListener(InternalProbeListener listener) {
    mListener = listener;
  }

  // callStart  -> callEnd or callFailed
  // dnsStart   -> dnsEnd
  // dnsCost
  // connectStart  ->  connectEnd
  // inetAddress    connectCost
  // totalCost

  @Override public void callEnd(Call call) {
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(call.request().url()
        .toString());
    // Example: a start of 1000 and an end at 1350 give a totalCost of 350; a failed call stores
    // its elapsed time the same way.
    reportInfo.totalCost = (int) (System.currentTimeMillis() - reportInfo.start);
  }

  @Override public void callFailed(Call call, IOException ioe) {
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(call.request().url()
        .toString());
    reportInfo.totalCost = (int) (System.currentTimeMillis() - reportInfo.start);
  }

  @Override public void callStart(Call call) {
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(call.request().url()
        .toString());
    reportInfo.start = System.currentTimeMillis();
  }

  @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
      Protocol protocol) {
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(call.request().url()
        .toString());
    // OkHttp calls connectEnd only for a successful connect, so this measures from the latest
    // connectStart and covers just the attempt that succeeded.
    reportInfo.connectCost = (int) (System.currentTimeMillis() - reportInfo.connectStart);
  }

  @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(call.request().url()
        .toString());
    reportInfo.connectStart = System.currentTimeMillis();
  }

  @Override public void connectionAcquired(Call call, Connection connection) {
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(call.request().url()
        .toString());
    // The address of the route actually used; this is set even when a pooled connection is reused
    // and no connect events fired.
    reportInfo.inetAddress = connection.route().socketAddress().getAddress();
  }

  @Override public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    String url = call.request().url().toString();
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(url);
    // dnsStart and dnsEnd fire only when a lookup takes place, not when a pooled connection is
    // reused.
    reportInfo.dnsCost = (int) (System.currentTimeMillis() - reportInfo.dnsStart);
    reportInfo.inetAddressList = inetAddressList;
    // The full URL, not domainName, is passed as the host argument.
    mListener.onDnsForHost(url, inetAddressList, reportInfo.dnsCost);
  }

  @Override public void dnsStart(Call call, String domainName) {
    ReportInfoBean reportInfo = ReportInfoStore.getReportInfo(call.request().url()
        .toString());
    reportInfo.dnsStart = System.currentTimeMillis();
  }
}
