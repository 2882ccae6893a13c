/*
 * Reads stored tracking records from the local database and filters them by the configured and
 * per-record log levels. Each record becomes a ReportModel with a flat key/value map, and the
 * batch is serialised to a signed JSON body that TrackApi posts. Records whose page name equals
 * the probe-network id go to a separate topic. A successful batch post marks the sent records
 * through DataBaseManager and resets the report state in TrackActions. The timer interval is
 * applied only on the first resetTimer call, guarded by intervalUnset.
 */
package com.base.trackingdata.report;

import android.content.Context;
import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.base.trackingdata.api.TrackApi;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.constants.LogLevel;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.dispather.TrackActions;
import com.base.trackingdata.dispather.TrackTimer;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.model.ReportModel;
import com.base.trackingdata.storage.database.BaseBean;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.base.trackingdata.storage.database.DbDataHelper;
import com.base.trackingdata.utils.SingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTrackInfo implements ReportTrack,ReportStatus {

    /**
     * Filled by getInstance; the public constructor still allows separate instances.
     */
    private static ReportTrackInfo reportTrackInfor;
    //采样时间
    private long sampleTime = 1;
    /**
     * Passed to the database helpers; reportSuccess and reportFailure do nothing while it is null.
     */
    private Context context;
    /**
     * Stays true until resetTimer first runs, so only the first interval requested ever reaches
     * TrackTimer.
     */
    private boolean intervalUnset = true;

    public ReportTrackInfo(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation: the context from the first call is kept and later contexts are
     * ignored.
     */
    public static ReportTrackInfo getInstance(Context context) {
        if (reportTrackInfor == null) {
            synchronized (ReportTrackInfo.class) {
                if (reportTrackInfor == null) {
                    reportTrackInfor = new ReportTrackInfo(context);
                }
            }
        }
        return reportTrackInfor;
    }

    /**
     * Sends one batch at start-up unless log_enable is "false" or remote reporting is off; nothing
     * is sent when the query returns null or an empty list.
     */
    @Override
    public void reportInitInfo(TrackConfig config) {

        if ("false".equals(config.getLog_enable())) {
            return;
        }
        if(!Track.isOpenRemote){
            return;
        }
        int count = getBatchCount(config);
        // A batch size of 1000, which getBatchCount returns for full log level, is kept; any other
        // size is replaced by ReportTrackHelper.calculateSendCount.
        if(count==Integer.parseInt("1000"))
            count=Integer.parseInt("1000");
        else
            count = ReportTrackHelper.calculateSendCount(context, config);
        List<BaseBean> localList = getReportData(config, count);
        boolean isRequest = prepareRequest(config, localList);
        if (isRequest) {
            dispatcherLog(localList);
        }
    }

    /**
     * Sends a single record immediately; records with event id java_crash are sent even when
     * remote reporting is off.
     */
    @Override
    public void reportQuickInfo(BaseBean bean) {
        if(!Track.isOpenRemote && !"java_crash".equals(bean.eventId)) return;
        requestInfo(bean);
    }

    /**
     * Timer-driven batch. When the query yields null or nothing, sampleTime becomes 30 and
     * resetTimer requests 30000 ms, which only applies if no interval was set before.
     */
    @Override
    public void reportTimerInfo(TrackConfig config) {
        if ("false".equals(config.getLog_enable())) {
            return;
        }
        if(!Track.isOpenRemote){
            return;
        }
        int count = getBatchCount(config);
        List<BaseBean> localList = getReportData(config, count);
        if (localList != null) {
            if (localList.size() > 0) {
                dispatcherLog(localList);
            }else {
                sampleTime = Integer.parseInt("30");
                resetTimer(sampleTime);
            }
        }else {
            sampleTime = Integer.parseInt("30");
            resetTimer(sampleTime);
        }
    }

    /**
     * 获取单次上报条数
     * **/
    private int getBatchCount(TrackConfig config) {
        // A null config gives 10, and full log level forces 1000 regardless of batch_count.
        // Otherwise batch_count is parsed, e.g. "50" gives 50, and a non-numeric value throws
        // NumberFormatException.
        if(config==null)return Integer.parseInt("10");
        if(config.getLog_level()!=null && config.getLog_level().equals(LogLevel.full.getLevel())){
            return Integer.parseInt("1000");
        }else if(config.getBatch_count()!=null){
            return Integer.parseInt(config.getBatch_count());
        }
        return Integer.parseInt("10");
    }

    /**
     * 日志分发，将探针日志转发到探针topic
     * **/
    private void dispatcherLog(List<BaseBean> localList){
        // Splits on page name, not event id. Records whose pageName equals PROBE_NETWORK_EVENT_ID
        // go to the probe topic and all others to the main topic; either sublist may be empty,
        // which its request method ignores.
        List<BaseBean> list = new ArrayList<>();
        List<BaseBean> probeNetworkList = new ArrayList<>();
        for (BaseBean baseBean : localList) {
            if(TrackConstants.PROBE_NETWORK_EVENT_ID.equals(baseBean.pageName)){
                probeNetworkList.add(baseBean);
            }else {
                list.add(baseBean);
            }
        }

        requestInfo(list);
        requestProbeNetworkInfo(probeNetworkList);
    }

    private List<BaseBean> getReportData(TrackConfig config, int count) {
        List<BaseBean> list = null;
        // Config levels "2", "3" and "4" select the matching LogLevel filter, and any other
        // non-null level queries without one. A null level returns null, which callers treat as
        // nothing to send.
        if(config.getLog_level()==null) {
            return null;
        }
        switch (config.getLog_level()) {
            case "2":
                list = DbDataHelper.getInstance().queryCountBean(context, LogLevel.normal.getLevel(), count);
                break;
            case "3":
                list = DbDataHelper.getInstance().queryCountBean(context, LogLevel.important.getLevel(), count);
                break;
            case "4":
                list = DbDataHelper.getInstance().queryCountBean(context, LogLevel.full.getLevel(), count);
                break;
            default:
                list = DbDataHelper.getInstance().queryCountBean(context, count);
                break;
        }
        return list;
    }


    /**
     * True only for a non-null, non-empty list; config is not consulted.
     */
    private boolean prepareRequest(TrackConfig config, List<BaseBean> localList) {
        boolean isRequest = false;
        if (localList == null || localList.isEmpty()) {
            isRequest = false;
        } else {
            isRequest = true;
        }
        return isRequest;
    }


    /**
     * Drops the record if isSampleTrack rejects it, otherwise signs a one-element logs array. On
     * success only this bean is updated in the database, and reportSuccess is not called, unlike
     * the batch paths.
     */
    private synchronized void requestInfo(BaseBean bean) {
        if (!isSampleTrack(bean)) return;
        ReportModel model = formatReportData(bean);
        List<ReportModel> list = new ArrayList<>();
        list.add(model);
        String jsonArrayString = toReportModeJsonString(list);
        String sign = SingUtils.signAlgorithm(jsonArrayString);

        StringCallback callback = new StringCallback() {

            @Override
            public void onSuccess(String data) {
                try {
                    DataBaseManager.getInstance(context).update(bean);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception e) {

            }
        };
        // Matches the probe-network id anywhere in the JSON text, e.g. inside extensions, not just
        // in page_name.
        if(jsonArrayString.contains(TrackConstants.PROBE_NETWORK_EVENT_ID)){
            requestProbeNetworkInfo(jsonArrayString,sign,callback);
        }else {
            TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPICID, sign, jsonArrayString, callback);
        }
    }

    /**
     * Builds the map in layers. The flattened device-info JSON goes in first, then the fixed
     * fields overwrite any keys with the same name, since a later put replaces an earlier value.
     * If device info fails to parse, the map starts empty.
     */
    private synchronized ReportModel formatReportData(BaseBean bean) {
        ReportModel model = new ReportModel();
        String extension = bean.getTrackDetail();

        model.setLevel(bean.getLogLevel());
        model.setLog_id(String.valueOf(bean.getGame_id()));
        model.setTrace_id(bean.getTrace_id());
        model.setTs(String.valueOf(bean.getLogTime()));

        Map<String, String> map = new HashMap<>();
        try {
            JSONObject deviceObject = new JSONObject(bean.getDeviceInfo());
            Stack<JSONObject> paths = new Stack<>();
            paths.push(deviceObject);
            jsonToMap(paths, map);
        } catch (Exception e) {
        }
        // add other field
        map.put("log_time", formatTime(bean.getLogTime()));
        map.put("event_id", bean.getEventId());
        map.put("page_name", bean.getPageName());
        map.put("game_open_id", Track.open_id);

        // With reportDeviceInfoOnlyInit set, identifier and device fields are added only to the
        // init_start record. Otherwise two separate flags choose identifier fields and device
        // fields independently.
        if (Track.reportDeviceInfoOnlyInit) {
            if ("init_start".equals(bean.getEventId())) {
                map.put("bd_id", Track.mDelegate.getBdid());
                map.put("buvid", Track.mDelegate.getBuvid());
                map.put("udid", Track.mDelegate.getUdid());
                map.put("pf_ver", Track.mDelegate.getOSVersion());
                map.put("model", Track.mDelegate.getModel());
                map.put("brand", Track.mDelegate.getBrand());
                map.put("net", Track.networkType);
            }
        } else {
            if (Track.reportCustomDeviceInfo) {
                map.put("bd_id", Track.mDelegate.getBdid());
                map.put("buvid", Track.mDelegate.getBuvid());
                map.put("udid", Track.mDelegate.getUdid());
            }

            if (Track.reportDeviceInfo) {
                map.put("pf_ver", Track.mDelegate.getOSVersion());
                map.put("model", Track.mDelegate.getModel());
                map.put("brand",Track.mDelegate.getBrand());
                map.put("net" ,Track.networkType);
            }
        }

        map.put("adid", Track.mDelegate.getAdid());
        map.put("extensions", extension);
        map.put("server_id", Track.serverId);
        map.put("channel_id", Track.channelId);
        map.put("merchant_id", Track.merchatId);
        map.put("sdk_type", Track.sdkType);
        map.put("module", bean.getModel_name());
        map.put("sn", String.valueOf(bean.getTrackSn()));
        map.put("is_focus", "" + bean.isIs_focus());
        // Holds the numeric code from getLogType, e.g. "pv" becomes "4".
        map.put("event_type", "" + getLogType(bean.getLogType()));
        map.put("uid", "" + Track.mDelegate.getUid());
        map.put("sdk_ver", "" + Track.sdkVer);
        map.put("proid", "" + Track.proid);
        map.put("game_id", Track.appId);
        map.put("track_version", "2.2.1");
        model.setKvs(map);
        return model;
    }


    /**
     * Flattens nested JSON into one map by pushing each nested object and recursing, so its keys
     * land at top level and can overwrite a parent key of the same name. Non-object values are
     * cast to String, so a number, boolean or array throws ClassCastException; formatReportData
     * swallows it and keeps whatever was already added.
     */
    private void jsonToMap(Stack<JSONObject> stack, Map<String, String> map) throws Exception {
        if (stack == null && stack.pop() == null) return;
        JSONObject json = stack.pop();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = json.get(key);
            if (object instanceof JSONObject) {
                stack.push((JSONObject) object);
                jsonToMap(stack, map);
            } else {
                String value = (String) object;
                map.put(key, value);
            }
        }
    }


    /**
     * Batch send to the main topic. Records rejected by isSampleTrack are left out of the JSON,
     * but on success the whole input list is passed to updateList.
     */
    private synchronized void requestInfo(List<BaseBean> beans) {

        if(beans == null || beans .size() <= 0) {
            return ;
        }


        List<ReportModel> list = new ArrayList<>();
        String jsonArrayString = "";
        int i = 0;
        try {
            while ( i < beans.size() ) {
                if(isSampleTrack(beans.get(i))){
                    list.add(formatReportData(beans.get(i)));
                }
                i++;
            }
            // Every record was filtered out, so no request is made.
            if(list.isEmpty()){
                return;
            }
            jsonArrayString = toReportModeJsonString(list);
        } catch (Exception e) {

        }

        String sign = SingUtils.signAlgorithm(jsonArrayString);
        TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPICID, sign, jsonArrayString, new StringCallback() {

            @Override
            public void onSuccess(String data) {
                try {
                    // reportSuccess runs before the database update, and an exception from either
                    // is swallowed.
                    reportSuccess();
                    DataBaseManager.getInstance(context).updateList(beans);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 请求探针数据
     *
     * */
    private synchronized void requestProbeNetworkInfo(List<BaseBean> beans) {

        // Same filtering, signing and success handling as the batch requestInfo, but posts to
        // TOPIC_ID_PROBE_NETWORK.
        if(beans == null || beans .size() <= 0) {
            return ;
        }


        List<ReportModel> list = new ArrayList<>();
        String jsonArrayString = "";
        int i = 0;
        try {
            while ( i < beans.size() ) {
                if(isSampleTrack(beans.get(i))){
                    list.add(formatReportData(beans.get(i)));
                }
                i++;
            }
            if(list.isEmpty()){
                return;
            }
            jsonArrayString = toReportModeJsonString(list);
        } catch (Exception e) {

        }

        String sign = SingUtils.signAlgorithm(jsonArrayString);
        TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPIC_ID_PROBE_NETWORK, sign, jsonArrayString, new StringCallback() {

            @Override
            public void onSuccess(String data) {
                try {
                    reportSuccess();
                    DataBaseManager.getInstance(context).updateList(beans);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Posts an already built and signed body to the probe topic, passing the caller's callback
     * through.
     */
    private void requestProbeNetworkInfo(String jsonArrayString,String sign,StringCallback callback) {

        TrackApi.reportInfo(TrackConstants.APPID, TrackConstants.TOPIC_ID_PROBE_NETWORK, sign, jsonArrayString, callback);
    }

    /**
     * Maps the log type to the numeric event_type code: click 1, system 2, exposure 3, pv 4,
     * custom 5. Null, empty or unknown types give "0".
     */
    private String getLogType(String logType) {

        if (TextUtils.isEmpty(logType)) return "0";

        switch (logType) {
            case "custom":
                return "5";
            case "exposure":
                return "3";
            case "system":
                return "2";
            case "pv":
                return "4";
            case "click":
                return "1";
        }
        return "0";
    }

    private String formatTime(long logTime) {
        try {
            // Creates a new formatter on each call, so the device's default time zone and locale
            // apply; any failure yields an empty string.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.format(new Date(logTime));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Decides per record whether it may be sent. With logWhiteList set, every non-null record
     * passes and resetTimer is called with the current sampleTime. Otherwise levels "1" to "4" are
     * looked up in the matching Track flag, and a null bean or any other level returns false.
     */
    private boolean isSampleTrack(BaseBean bean) {
        if(bean != null){
            if(Track.logWhiteList){
                resetTimer(sampleTime);
                return true;
            }
            switch(bean.getLogLevel()){
                case "1":
                    return Track.logLevelDispensable;
                case "2":
                    return Track.logLevelNormal;
                case "3":
                    return Track.logLevelImportant;
                case "4":
                    return Track.logLevelFull;
            }
        }
        return false;
    }

    /**
     * Produces an object with a "logs" array whose items carry level, trace_id, log_id, ts and a
     * kvs object. The array is filled after being put into result, so the stored reference sees
     * every addition. A null list or any exception gives an empty string.
     */
    private String toReportModeJsonString(List<ReportModel> list) {
        if (list == null) return "";
        try {
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            result.put("logs", array);
            for (ReportModel model : list) {
                JSONObject object = new JSONObject();
                object.put("level", model.getLevel());
                object.put("trace_id", model.getTrace_id());
                object.put("log_id", model.getLog_id());
                object.put("ts", model.getTs());
                JSONObject kvs = new JSONObject();
                for (Map.Entry<String, String> entry : model.getKvs().entrySet()) {
                    kvs.put(entry.getKey(), entry.getValue());
                }
                object.put("kvs", kvs);
                array.put(object);
            }
            return result.toString();
        } catch (Exception e) {

        }
        return "";
    }

    @Override
    public void reportSuccess() {
        if(context!=null){
            TrackActions.getInstance().resetReportState(TrackActions.REPORT_SUCCESS);
        }
    }

    @Override
    public void reportFailure() {
        if(context!=null){
            TrackActions.getInstance().resetReportState(4933);
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. 30 becomes 30000, and applies the value only once.
     * Later calls, including those from isSampleTrack and the empty-batch path, have no effect.
     */
    private void resetTimer(long time) {
        if(intervalUnset){
            TrackTimer.getInstance().setInterval(time * 1000);
            intervalUnset = false;
        }

    }
}
