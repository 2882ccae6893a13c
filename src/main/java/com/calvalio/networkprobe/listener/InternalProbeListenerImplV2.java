/*
 * Does the same reporting and record keeping as the first listener, but is bound to one IAction
 * and delivers results to an OnProbeListener. The action's type picks the trigger label and
 * whether records are kept, and its cancel flag stops delivery. Per-host finishes, per-host errors
 * and onError are reported before the cancel check, so a cancelled run still sends its tracking
 * events while the listener calls are skipped. No method is synchronized, and nothing clears the
 * fields, so they stay set for the listener's lifetime.
 */
package com.calvalio.networkprobe.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.LogUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InternalProbeListenerImplV2 implements InternalProbeListener {
  /**
   * Fixed at construction; false only when the action's type is 1.
   */
  private boolean displayResult;
  private final OnProbeListener mListener;
  private final IAction action;
  /**
   * Path-keyed records, filled only when displayResult is true; cancellation stops new entries but
   * keeps existing ones.
   */
  private Map<String, ProbeRecordBean> records = new HashMap<>();
  private ConnectivityManager connectivityManager;
  private TelephonyManager telephonyManager;
  private Context mContext;
  private final String mEventSourceTypeStr;


  public InternalProbeListenerImplV2(Context context, IAction action, OnProbeListener listener) {
    mContext = context;
    this.action = action;
    // 1 = sdk, 2 = user, anything else = cp
    mEventSourceTypeStr = action.getType() == 1 ? "sdk" :
            action.getType() == 2 ? "user" : "cp";
    // Example: type 1 gives "sdk" with records off; type 2 gives "user" and type 7 gives "cp",
    // both with records on.
    displayResult = action.getType() != 1;
    mListener = listener;
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * Protocol codes not listed, such as 4, map to "unknown".
   */
  private String getEventId(int protocol) {
    switch (protocol) {
      case 1:
        return "http";
      case 2:
        return "tcp";
      case 3:
        return "udp";
      case 5:
        return "websocket";
      case 6:
        return "download";
      default:
        return "unknown";
    }
  }

  /**
   * Leaves the map unchanged when no active network exists; otherwise it adds network_type and
   * network_available as "1" or "0".
   */
  private void getNetworkInfo(Map<String, String> params) {
    if (connectivityManager != null) {
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if (activeNetworkInfo == null) {
        return;
      }
      params.put("network_type", activeNetworkInfo.getTypeName());
      params.put("network_available", activeNetworkInfo.isAvailable() ? "1" : "0");
    }
  }

  /**
   * Adds "operator" only when READ_PHONE_STATE is granted to this process; a blank name becomes
   * "unknown".
   */
  private void getSimOperator(Map<String, String> params) {
    if (telephonyManager != null && mContext.checkPermission(Manifest.permission.READ_PHONE_STATE,
        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
      String simOperatorName = telephonyManager.getSimOperatorName();
      params.put("operator", TextUtils.isEmpty(simOperatorName) ? "unknown" : simOperatorName);
    }
  }

  /**
   * Needs the record that onProbeOneHostStart made for the same path; it copies the response
   * fields onto it and passes it to mListener.
   */
  private void notify(ProbeResponse response) {
    ProbeRecordBean recordBean = records.get(response.probeRequest.getPath());
    recordBean.result = response.result;
    recordBean.msg = response.msg;
    recordBean.inetAddressList = response.inetAddressList;
    recordBean.curInetAddress = response.inetAddress;
    // connection cost
    recordBean.connectCost = response.connectCost;
    // total cost
    recordBean.totalCost = response.totalCost;
    // ping result
    recordBean.pingResult = response.pingResult;
    recordBean.pingCost = response.pingCost;
    recordBean.pingInetAddress = response.pingInetAddress;

    // notify
    mListener.onProbeOneHostFinish(recordBean);
  }

  private void reportEvent(String eventId, ProbeResponse response) {
    reportEvent(eventId, response.toMap());
  }

  /**
   * Writes the network, operator and trigger_type entries into the given map itself before it is
   * sent.
   */
  private void reportEvent(String eventId, Map<String, String> eventMap) {
    // network info
    getNetworkInfo(eventMap);
    // sim operator
    getSimOperator(eventMap);
    // trigger type
    eventMap.put("trigger_type", mEventSourceTypeStr);

    // report
    Track.getInstance().reportCustomEvent(true, "probe_network", eventId, eventId,
        "1", eventMap);
  }


  @Override public void onDnsForHost(String domainHost,
      List<InetAddress> addressList, int cost) {
    LogUtil.d("NetstatCheck", "[ProbeListener]onDnsForHost--->" + domainHost);
  }

  /**
   * Reporting comes before the cancel check, so the event is sent even after cancellation; only
   * the listener call is skipped.
   */
  @Override public void onError(String originUrl, String errorMsg, Map<String, String> reportMap) {
    // report
    reportEvent(originUrl, reportMap);
    if (action.isCanceled()) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onError--->" + errorMsg);
    mListener.onError(errorMsg);
  }

  @Override
  public void onStart() {
    LogUtil.d("NetstatCheck", "[ProbeListener]onStart");
  }

  @Override
  public void onProbeOneHostStart(ProbeRequest request) {
    // Once the action is cancelled, no new records are created.
    if (action.isCanceled()) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostStart--->" + request.getPath());

    if (displayResult) {
      ProbeRecordBean recordBean = records.get(request.getPath());
      if (recordBean == null) {
        String path = request.getPath();
        recordBean = new ProbeRecordBean(request.protocol, path);
        records.put(path, recordBean);
      }
    }
  }

  /**
   * The tracking event is sent before the cancel check; the shown record is updated only while the
   * action is not cancelled.
   */
  @Override
  public void onProbeOneHostFinish(ProbeResponse response) {
    // report
    reportEvent(getEventId(response.probeRequest.protocol), response);
    if (action.isCanceled()) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostFinish--->" + response.probeRequest.getPath());
    if (displayResult) {
      notify(response);
    }
  }

  /**
   * Error responses follow the same path as finishes, so the record's result and message come from
   * the error.
   */
  @Override
  public void onProbeOneHostError(ProbeResponse response) {
    //report
    reportEvent(getEventId(response.probeRequest.protocol), response);
    if (action.isCanceled()) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostError--->" + response.probeRequest.getPath());

    if (displayResult) {
      notify(response);
    }
  }

  @Override
  public void onComplete() {
    // A cancelled action gets no completion list. Otherwise the records are listed in HashMap
    // order, and the list is empty when displayResult is false.
    if (action.isCanceled()) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onComplete");
    List<ProbeRecordBean> recordBeans = new ArrayList<>(records.size());
    Set<String> strings = records.keySet();
    Iterator<String> iterator = strings.iterator();
    while (iterator.hasNext()) {
      recordBeans.add(records.get(iterator.next()));
    }
    mListener.onComplete(recordBeans);
  }
}
