/*
 * Static entry points for the network probe. requestConfig posts the app, user and device ids to
 * /netcheck/config/safe using the backup host list. A successful reply goes through
 * saveResponseV2, which stores the configs array with CacheManager and may start a type 1 probe at
 * once. probeNetwork builds an IAction through ActionManager, hands it to the
 * ProbeActionDispatcher singleton and returns that action so it can later be passed to cancel;
 * cancelAll stops dispatched actions through the same singleton. isAvailable asks
 * InternalNetworkProbe for probe addresses, and the listener-adapting probeNetwork will not start
 * a type 3 probe when that list is null or empty.
 */
package com.calvalio.networkprobe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvalio.networkprobe.action.ActionManager;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.bean.AddressBean;
import com.calvalio.networkprobe.bean.ProbeHostResult;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.dispatch.ProbeActionDispatcher;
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
 * gsc网络探测协助类。
 * 所有公开的sdk调用方法都可以在这里找到。
 */
public class GscNetworkProbeHelper {
    

    /**
     * 请求config服务
     * @param backupHosts 主服务出错后，使用的备用域名
     * @param userId 玩家id
     * @param deviceId 设备id
     */
    public static  void requestConfig(final Context context,List<String> backupHosts, String appId,String userId, String deviceId) {
        // This method returns nothing, and the reply is seen only in the StringCallback below, so
        // callers learn the outcome only through what saveResponseV2 stores.
        HttpClientUtils.doPost(backupHosts)
                .setRequestPath("/netcheck/config/safe")
                .setParams("gameId", appId)
                .setParams("userId", userId)
                .setParams("deviceId", deviceId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Request request, String body) {
                        Log.d("NetstatCheck", "[requestConfig][onSuccess]-->"+body);
                        // Any parsing, decryption or storage error from saveResponseV2 is
                        // swallowed here. A failure thrown before CacheManager.updateConfig leaves
                        // the stored config untouched. The stack trace is printed only while
                        // LogUtil.isDebuggable is true.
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
                        // HTTP errors are only logged; this callback makes no second attempt and
                        // stores nothing.
                        Log.e("NetstatCheck", "[requestConfig][onError]");
                        if(e!=null && LogUtil.isDebuggable){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads a plain-JSON reply. Only code 0 is handled, and the data object must hold configs for
     * anything to be stored. checkInfo is examined only when configs is present, and a
     * switchStatus of 1 starts an immediate type 1 probe with a null listener, which probeNetwork
     * replaces with EmptyOnProbeListener. A missing code, a non-object data or a non-array configs
     * throws JSONException to the caller.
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
     * Same flow as saveResponse, except that data is a string decrypted with AESUtils and then
     * parsed as JSON; an empty decrypted result ends processing with nothing stored. Example: code
     * 0 with a decrypted data of configs [...] and checkInfo {"switchStatus":1} stores the configs
     * array and starts a type 1 probe. The same reply with switchStatus 0 stores the array and
     * stops there.
     */
    protected static void saveResponseV2(Context context,String data) throws Exception {
        JSONObject obj = new JSONObject(data);
        int code=obj.getInt("code");
        if(code==0){
            String dataStr=obj.getString("data");
            String decryptStr=AESUtils.getInstance().decrypt(dataStr);
            LogUtil.d("NetstatCheck",decryptStr);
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
     * 探测网络链接
     * @param context  context
     * @param type  开始探测的类型
     * @param listener listener
     */
    public static IAction probeNetwork(Context context, int type, OnProbeListener listener){
        // Types 0 to 3 inclusive pass. Any other type, or a null context, throws
        // IllegalArgumentException rather than returning quietly.
        if(null == context || type< 0 || type> 3){
            throw new IllegalArgumentException("context is null or unsupported type");
        }
        // A null listener is replaced, so the created action is always given a non-null listener.
        if(listener ==null){
            listener = new EmptyOnProbeListener();
        }
        IAction action = ActionManager.createAction(context,type,listener);
        // The same action instance that is dispatched is returned, so cancel(action) can target
        // exactly this probe.
        ProbeActionDispatcher.getInstance().execute(action);
        return action;
    }

    /**
     * 探测网络链接，不需要开发者再处理config数据。适合直接用于给客服提供一键探测功能的需求。
     * @param context context
     * @param listener listener
     */
    public static  void probeNetwork(Context context, final NetworkProbeListener listener){
        // With no probe addresses, the caller's listener gets "can not get config" and no action
        // is created.
        if(!isAvailable(context)){
            if(null!=listener){
                listener.onError("can not get config");
            }
            return;
        }
        // Runs a type 3 probe through an adapter that turns records into ProbeHostResult objects;
        // per-host progress callbacks are dropped.
        probeNetwork(context, 3, new OnProbeListener() {
            @Override
            public void onComplete(List<ProbeRecordBean> records) {
                if(listener!=null){
                    // Null records are skipped, so three records with one null give a list of two
                    // results in the original order.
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
            public void onProbeOneHostFinish(ProbeRecordBean record) {

            }

            @Override
            public void onError(String error) {
                if(listener!=null){
                    listener.onError(error);
                }
            }
        });
    }


    /**
     * 停止探测
     * @param action
     */
    public static void cancel(IAction action){
        // Cancels only the given action through the dispatcher singleton.
        ProbeActionDispatcher.getInstance().cancel(action);
    }

    /**
     * 终止所有探测
     */
    public static void cancelAll(){
        ProbeActionDispatcher.getInstance().cancelAll();
    }

    /**
     * 判断网络config是否可用
     * @param context context
     * @return true-可用 false-不可用
     */
    public static boolean isAvailable(Context context){
        // True only for a non-null, non-empty list; a single address is enough.
        List<AddressBean> address = InternalNetworkProbe.getProbeAddresses(context);
        return  null!=address && address.size()>0;
    }

    private static class EmptyOnProbeListener implements OnProbeListener{

        @Override
        public void onProbeOneHostFinish(ProbeRecordBean record) {

        }

        @Override
        public void onComplete(List<ProbeRecordBean> records) {

        }

        @Override
        public void onError(String errorMsg) {

        }
    }

}
