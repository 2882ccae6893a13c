/*
 * Turns probe callbacks into tracking events and, when the source type is not 1, into per-path
 * result records. Each finished or failed host is reported as a "probe_network" event, with
 * network type, SIM operator and trigger type added. When results are displayed, the record made
 * at host start is filled from the response and passed to InternalNetworkProbe.notify, and
 * onComplete passes all records to notifyComplete. Callbacks that touch state are synchronized
 * with clear(), which sets isStop so that later callbacks return early.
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
import com.calvalio.networkprobe.InternalNetworkProbe;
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

public class InternalProbeListenerImpl implements InternalProbeListener {
  /**
   * False only for source type 1 ("sdk"); then no records are kept, so onComplete passes an empty
   * list.
   */
  private boolean displayResult;
  /**
   * Keyed by request path, with one record per path: created on host start, then updated in place
   * by the result for that path.
   */
  private Map<String, ProbeRecordBean> records = new HashMap<>();
  private ConnectivityManager connectivityManager;
  private TelephonyManager telephonyManager;
  private Context mContext;
  private final String mTriggerType;
  /**
   * clear() may run on a different thread from the probe callbacks. Both hold this listener's
   * lock, so clear() waits for a running callback, and later callbacks return before touching the
   * fields that clear() nulls.
   */
  private volatile boolean isStop = false;


  public InternalProbeListenerImpl(Context context, int eventSourceType) {
    mContext = context;
    // 1 = sdk, 2 = user, anything else = cp
    mTriggerType = eventSourceType == 1 ?
        "sdk" :
        eventSourceType == 2 ?
            "user" :
            "cp";
    // Example: type 1 gives "sdk" with results hidden; type 2 gives "user" and type 3 gives "cp",
    // both with displayResult true.
    displayResult = eventSourceType != 1;
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * Maps the request's protocol code to the event id; codes not listed, such as 4, give "unknown".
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
   * Adds network_type and network_available ("1" or "0") only when an active network exists;
   * otherwise the map is left unchanged.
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
   * Adds "operator" only when this process holds READ_PHONE_STATE; an empty or null operator name
   * is reported as "unknown".
   */
  private void getSimOperator(Map<String, String> params) {
    if (telephonyManager != null && mContext.checkPermission(Manifest.permission.READ_PHONE_STATE,
        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
      String simOperatorName = telephonyManager.getSimOperatorName();
      params.put("operator", TextUtils.isEmpty(simOperatorName) ? "unknown" : simOperatorName);
    }
  }

  /**
   * Expects onProbeOneHostStart to have made the record for this path. It copies result, message,
   * addresses, connect and total costs and ping data onto that record, then forwards it.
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
    InternalNetworkProbe.notify(recordBean);
  }

  private void reportEvent(String eventId, ProbeResponse response) {
    reportEvent(eventId, response.toMap());
  }

  /**
   * Mutates the given map in place, adding the network, operator and trigger_type entries before
   * it is sent as a "probe_network" event under the given id.
   */
  private void reportEvent(String eventId, Map<String, String> eventMap) {
    // network info
    getNetworkInfo(eventMap);
    // sim operator
    getSimOperator(eventMap);
    // trigger type
    eventMap.put("trigger_type", mTriggerType);

    // report
    Track.getInstance().reportCustomEvent(true, "probe_network", eventId, eventId,
        "1", eventMap);
  }

  /**
   * isStop is never reset, so once this runs the listener stays stopped and another run needs a
   * new instance.
   */
  public synchronized void clear() {
    // Set before the fields are nulled, under the callbacks' lock, so a callback never reaches
    // getSimOperator with a null mContext.
    isStop = true;
    records.clear();
    mContext = null;
    connectivityManager = null;
    telephonyManager = null;
  }

  @Override public void onStart() {
    LogUtil.d("NetstatCheck", "[ProbeListener]onStart");
  }

  /**
   * A repeated start for the same path keeps the existing record, whose old fields stay until the
   * next result overwrites them.
   */
  @Override public synchronized void onProbeOneHostStart(ProbeRequest request) {
    if (isStop) {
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

  @Override public void onDnsForHost(String domainHost,
      List<InetAddress> addressList, int cost) {
    LogUtil.d("NetstatCheck", "[ProbeListener]onDnsForHost--->" + domainHost);
  }

  /**
   * Reports first, then updates the shown record; the event is sent even when results are not
   * displayed.
   */
  @Override public synchronized void onProbeOneHostFinish(ProbeResponse response) {
    if (isStop) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostFinish--->" + response.probeRequest.getPath());

    // report
    reportEvent(getEventId(response.probeRequest.protocol), response);

    if (displayResult) {
      notify(response);
    }
  }

  /**
   * Failures take the same report and record path as successes, so the record's result and message
   * come from the error response.
   */
  @Override public synchronized void onProbeOneHostError(ProbeResponse response) {
    if (isStop) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostError--->" + response.probeRequest.getPath());

    //report
    reportEvent(getEventId(response.probeRequest.protocol), response);

    if (displayResult) {
      notify(response);
    }
  }

  /**
   * originUrl becomes the event id and the caller's reportMap is mutated; the message goes to
   * notifyError whether or not results are displayed.
   */
  @Override public synchronized void onError(String originUrl, String errorMsg, Map<String, String> reportMap) {
    if (isStop) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onError--->" + errorMsg);
    // report
    reportEvent(originUrl, reportMap);

    InternalNetworkProbe.notifyError(errorMsg);
  }

  @Override public synchronized void onComplete() {
    if (isStop) {
      return;
    }
    LogUtil.d("NetstatCheck", "[ProbeListener]onComplete");
    // The list follows HashMap iteration order, not the order in which hosts were started.
    List<ProbeRecordBean> recordBeans = new ArrayList<>(records.size());
    Set<String> strings = records.keySet();
    Iterator<String> iterator = strings.iterator();
    while (iterator.hasNext()) {
      recordBeans.add(records.get(iterator.next()));
    }

    InternalNetworkProbe.notifyComplete(recordBeans);
  }
}
