/*
 * Routes this module's config, heartbeat and probe calls, and keeps two JSON configs both in
 * memory through APPContext and stored through SPUtils under two keys. getConfig posts to the
 * config path over the host list. On code 0 it applies and caches the response; on any failure it
 * applies the cached copy instead. heartBeat posts the model and reports errors through
 * HeartBeatCallBack. getCDNData applies the cached CDN config on a worker thread and then calls
 * requestCDNData. setConfig and setCDNConfig share one monitor, so their writes into APPContext
 * never overlap.
 */
package com.gs.android.dc.api;

import android.content.Context;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.domain.model.SchemaHostList;
import com.gs.android.dc.utils.CommonTools;
import com.base.commonlib.buvid.SPUtils;
import com.gs.android.dc.utils.ThreadUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class API implements IAPI{
    /**
     * Storage keys for the two cached responses: the CDN config and the business config.
     */
    private final String KEY_CDN_CONFIG = "CDN_CONFIG";
    private final String KEY_BUSINESS_CONFIG= "BUSINESS_CONFIG";
    private static volatile API instance;
    /**
     * One callback shared by every heartbeat request.
     */
    private HeartBeatCallBack heartBeatCallBack = new HeartBeatCallBack();
    private NetworkAPI networkAPI = new NetworkAPI();
    private API(){

    }

    public static IAPI getInstance(){
        if (null == instance){
            synchronized (API.class){
                if (null == instance){
                    instance =  new API();
                }
            }
        }
        return instance;
    }
    @Override
    public void getCDNData(Context context) {
        // The cache is applied on a worker thread, and the request is started there after it, so
        // the stale cache never overwrites a fresh response. A fresh response overwrites both the
        // config and the cache.
        loadCDNCache(context);
    }

    @Override
    public void getConfig(final Context context, DataUpModel dataUpModel, final APICallback callback) {
        // Works on a copy so that setting the action name leaves the caller's model unchanged.
        DataUpModel configModel = new DataUpModel();
        CommonTools.getInstance().copyParentObject(configModel,dataUpModel);
        configModel.setAction_name("config");
        Map<String,String> params = CommonTools.getInstance().params2BodyMap(configModel);
        SchemaHostList list = APPContext.getInstance().getSchemaHostList();
        String requestPath = null;
        String probePath = null;
        // is0914PlatForm adds the "/heartbeat" prefix to both paths. The probe path goes to
        // NetworkUtil as its last argument.
        if (GameModel.getCurrentPlatform().is0914PlatForm()){
            requestPath = "/heartbeat/app/time/conf";
            probePath = "/heartbeat/app/verify.channel";
        }else {
            requestPath = "/app/time/conf";
            probePath = "/app/verify.channel";
        }

        NetworkUtil.execute(list.getSchemaHostList(), requestPath, params, true, new StringCallback() {
            @Override
            public void onSuccess(Request request, String result) {
                super.onSuccess(request, result);
                try {
                    // A body that is not JSON lands in the catch and also falls back to the cache.
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 is applied and cached. A non-zero code falls back to the cache,
                    // as a failed request does.
                    if (jsonObject.optInt("code", -1) == 0) {
                        setConfig(jsonObject, callback);
                        coverConfigCache(context, result);
                    } else {
                        loadConfigCache(context, callback);
                    }
                } catch (Exception e) {
                    loadConfigCache(context, callback);
                }
            }

            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                loadConfigCache(context, callback);
            }
        },probePath);
    }

    @Override
    public void heartBeat(DataUpModel dataUpModel) {
        // The model's fields become the POST body as they are. Unlike getConfig, no action name is
        // set here.
        Map<String,String>params = CommonTools.getInstance().params2BodyMap(dataUpModel);
        SchemaHostList list = APPContext.getInstance().getSchemaHostList();
        String requestPath = null;
        String probePath = null;
        if (GameModel.getCurrentPlatform().is0914PlatForm()){
            requestPath = "/heartbeat/app/global/time/heartbeat";
            probePath = "/heartbeat/app/verify.channel";
        }else {
            requestPath = "/app/global/time/heartbeat";
            probePath = "/app/verify.channel";
        }
        NetworkUtil.execute(list.getSchemaHostList(), requestPath, params, true,new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
               // Failures are logged and reported by HeartBeatCallBack; nothing is retried here.
               heartBeatCallBack.onFail(e);
            }

            @Override
            public void onSuccessAsync(Request request, String result) {
                super.onSuccessAsync(request, result);
               heartBeatCallBack.onSuccess(result);
            }
        },probePath);
    }
    @Override
    public int sniff(OkHttpClient client, String baseUrl) throws IOException {
        return networkAPI.sniff(client,baseUrl);
    }

    /**
     * Write errors are only printed, and callers carry on as if the cache was saved.
     */
    private void coverCDNCache(Context context, String data){
        try {
            SPUtils.put(context,KEY_CDN_CONFIG,data);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    private void coverConfigCache(Context context, String data){
        try {
            SPUtils.put(context,KEY_BUSINESS_CONFIG,data);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private void loadCDNCache(final Context context) {
        ThreadUtils.getInstance().postWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored text is parsed as a JSON object. A missing or broken entry throws
                    // and is logged, and the request below still runs.
                    String stringCache = (String) SPUtils.get(context, KEY_CDN_CONFIG,"");
                    JSONObject cache = new JSONObject(stringCache);
                    setCDNConfig(cache);
                }catch (Throwable e) {
                    LogUtils.d("No network config!");
                }
                requestCDNData(context);
            }
        });
    }
    /**
     * Runs on the caller's thread, unlike loadCDNCache. If the stored text does not parse,
     * callback.onFail receives the parse error.
     */
    private void loadConfigCache(final Context context, final APICallback callback) {
        try {
            String stringCache = (String) SPUtils.get(context, KEY_BUSINESS_CONFIG,"");
            JSONObject cache = new JSONObject(stringCache);
            setConfig(cache,callback);
        }catch (Throwable e) {
            callback.onFail(e);
        }
    }


    /**
     * A response is applied before it is cached, so a parse failure leaves both the config and the
     * cache unchanged.
     */
    private void requestCDNData(final Context context){
        networkAPI.sdkHotConfig(new APICallback() {
            @Override
            public void onFail(Throwable e) {
                LogUtils.d("Requesting network config fail," +
                        " due to " + e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    setCDNConfig(object);
                    coverCDNCache(context,response);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shares the API monitor with setConfig, so APPContext is never updated from both at once.
     */
    private void setCDNConfig(JSONObject config) {
        APPContext context = APPContext.getInstance();
        synchronized (API.this) {
            context.configureCDNData(config);
        }
    }
    private void setConfig(JSONObject config,APICallback callback){
        APPContext context = APPContext.getInstance();
        synchronized (API.this) {
            context.configureConfigData(config);
            // The callback runs inside the monitor. If onSuccess throws, the same callback then
            // gets onFail with that error.
            try {
                callback.onSuccess(config.toString());
            }catch (Throwable e){
                callback.onFail(e);
            }
        }
    }
}
