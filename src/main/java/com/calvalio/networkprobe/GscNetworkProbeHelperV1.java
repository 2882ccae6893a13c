/*
 * Static entry points for the network probe that hand probe work to InternalNetworkProbe.
 * requestConfig posts the app, user and device ids to /netcheck/config/safe, and a successful
 * reply goes through saveResponseV2. saveResponseV2 stores the configs array with CacheManager and
 * may start a type 1 probe at once. probeNetwork returns no handle, so stopProbeNetwork is the
 * only stop call offered here. setDebuggable writes the shared LogUtil.isDebuggable flag, which
 * also decides whether the callbacks print stack traces.
 */
package com.calvalio.networkprobe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvalio.networkprobe.bean.AddressBean;
import com.calvalio.networkprobe.bean.ProbeHostResult;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.calvalio.networkprobe.listener.OnProbeListener;
import com.calvalio.networkprobe.persistence.CacheManager;
import com.calvalio.networkprobe.utils.AESUtils;
import com.calvalio.networkprobe.utils.LogUtil;
import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * NetworkProbeHelper
 */
public class GscNetworkProbeHelperV1 {

    /**
     * 请求config服务
     * @param backupHosts 主服务出错后，使用的备用域名
     * @param userId 玩家id
     * @param deviceId 设备id
     */
    public static  void requestConfig(final Context context, List<String> backupHosts,String appId, String userId, String deviceId) {
        // The reply is handled only inside the StringCallback; the method itself returns at once
        // with no result.
        HttpClientUtils.doPost(backupHosts)
                .setRequestPath("/netcheck/config/safe")
                .setParams("gameId", appId)
                .setParams("userId", userId)
                .setParams("deviceId", deviceId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Request request, String body) {
                        Log.d("NetstatCheck", "[requestConfig][onSuccess]-->"+body);
                        // Exceptions from parsing, decryption or storage are caught here and
                        // printed only in debug mode. A reply that fails before updateConfig keeps
                        // the existing stored config.
                        try {
                            saveResponseV2(context,body);
                        } catch (Exception e) {
                            if(LogUtil.isDebuggable){
                                e.printStackTrace();
                            }
                            //ignore
                        }
                    }
                    @Override
                    public void onError(Request request, HttpException e) {
                        // Network or server errors are logged and otherwise ignored; no config is
                        // written.
                        Log.e("NetstatCheck", "[requestConfig][onError]");
                        if(e!=null && LogUtil.isDebuggable){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Handles a reply whose data is a plain JSON object. Non-zero codes are ignored. configs must
     * exist before anything is stored or checkInfo is read. A switchStatus of 1 starts a type 1
     * probe with no listener. Missing or mistyped fields throw to the caller.
     */
    protected static void saveResponse(Context context,String data) throws Exception {
        JSONObject obj = new JSONObject(data);
        int code=obj.getInt("code");
        if(code==0){
            JSONObject dataJson=obj.getJSONObject("data");
            if(dataJson.opt("configs")!=null){
                CacheManager.updateConfig(context,dataJson.getJSONArray("configs").toString());
                if(dataJson.opt("checkInfo")!=null){
                    JSONObject checkInfo=dataJson.getJSONObject("checkInfo");
                    int switchStatus=checkInfo.getInt("switchStatus");
                    if(switchStatus==1){
                        //立即探测
                        probeNetwork(context,1,null);
                    }
                }
            }
        }
    }

    /**
     * Like saveResponse, but data is a string decrypted through AESUtils before parsing; an empty
     * decrypted string ends processing silently. Example: code 0 with decrypted text holding
     * configs and checkInfo {"switchStatus":1} stores the configs and starts a type 1 probe.
     */
    protected static void saveResponseV2(Context context,String data) throws Exception {
        JSONObject obj = new JSONObject(data);
        int code=obj.getInt("code");
        if(code==0){
            String dataStr=obj.getString("data");
            String decryptStr=AESUtils.getInstance().decrypt(dataStr);
            if(TextUtils.isEmpty(decryptStr))return;
            JSONObject dataJson=new JSONObject(decryptStr);
            if(dataJson.opt("configs")!=null){
                CacheManager.updateConfig(context,dataJson.getJSONArray("configs").toString());
                if(dataJson.opt("checkInfo")!=null){
                    JSONObject checkInfo=dataJson.getJSONObject("checkInfo");
                    int switchStatus=checkInfo.getInt("switchStatus");
                    if(switchStatus==1){
                        //立即探测
                        probeNetwork(context,1,null);
                    }
                }
            }
        }
    }

    /**
     * 入口参数 context,请求类型
     */
    public static void probeNetwork(Context context, int type, OnProbeListener listener) {
        // A null context makes the call a silent no-op. A type outside 0 to 3 throws
        // IllegalArgumentException.
        if(context==null) return;
        if(type<0 || type > 3){
            throw new IllegalArgumentException("triggerType must be 1/2/3");
        }
        // The null listener is swapped for EmptyOnProbeListener, so InternalNetworkProbe always
        // receives a listener object.
        if(listener == null){
            listener = new EmptyOnProbeListener();
        }
        // No handle comes back from this call; stopProbeNetwork is used to end the probe.
        InternalNetworkProbe.probeNetwork(context,type,listener);
    }
    /**
     * 判断网络config是否可用
     */
    public static boolean isAvailable(Context context){
        List<AddressBean> address = InternalNetworkProbe.getProbeAddresses(context);
        // Any non-null list with at least one address counts as available.
        return  null!=address && address.size()>0;
    }

    /**
     * 立即探测网络链接，不需要开发者再处理config数据。适合直接用于给客服提供一键探测功能的需求。
     */
    public static  void probeNetwork(Context context, final NetworkProbeListener listener){
        // Without probe addresses, the caller hears "can not get config" and nothing is started.
        if(!isAvailable(context)){
            if(null!=listener){
                listener.onError("can not get config");
            }
            return;
        }
        // Always uses type 3, and maps the raw records into ProbeHostResult objects for the
        // caller.
        probeNetwork(context, 3, new OnProbeListener() {
            @Override
            public void onComplete(List<ProbeRecordBean> records) {
                if(listener!=null){
                    // Null entries are dropped, so two valid records out of three give a
                    // two-element result list.
                    List<ProbeHostResult> results = new ArrayList<>(records.size());
                    for(ProbeRecordBean record : records){
                        if(record!=null){
                            results.add(new ProbeHostResult(record.host,record.result,record.msg));
                        }
                    }
                    listener.onComplete(results);
                }
            }

            @Override
            public void onError(String error) {
                if(listener!=null){
                    listener.onError(error);
                }
            }

            @Override
            public void onProbeOneHostFinish(ProbeRecordBean record) {

            }
        });
    }

    /**
     * 停止探测网络链接
     */
    public static void stopProbeNetwork() {
        // Takes no argument, so it cannot pick out a single probe; the choice of what stops is
        // left to InternalNetworkProbe.
        InternalNetworkProbe.stopProbeNetwork();
    }

    /**
     * 是否打开debug模式,关闭后，客户端不再输入探测日志
     */
    public static void setDebuggable(final boolean isDebuggable) {
        // Writes the static LogUtil flag; the callbacks in this class print stack traces only
        // while it is true.
        com.calvalio.networkprobe.utils.LogUtil.isDebuggable = isDebuggable;
    }

    /**
     * Used when callers pass null; it logs completion and errors under the NetstatCheck tag and
     * does nothing else.
     */
    private static class EmptyOnProbeListener implements OnProbeListener{

        @Override
        public void onProbeOneHostFinish(ProbeRecordBean record) {

        }

        @Override
        public void onComplete(List<ProbeRecordBean> records) {
            Log.d("NetstatCheck", "[EmptyOnProbeListener]onSuccess");
        }

        @Override
        public void onError(String errorMsg) {
            Log.d("NetstatCheck", "[EmptyOnProbeListener][onFail]-->"+errorMsg);
        }
    }
}
