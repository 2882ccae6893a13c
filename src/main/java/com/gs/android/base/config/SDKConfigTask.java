/*
 * Loads the SDK configuration on a pooled background thread. It first applies the copy cached in
 * SimpleDataModel and then requests a fresh one from the /gapi/client/config endpoint. If the
 * cached JSON parses into SDKConfig, it is placed in the shared static GameModel.sdkConfig and
 * passed to Host.updateHost, so that state is in place before the host list is read. A successful
 * response replaces GameModel.sdkConfig, updates Host again and is written back to the cache as
 * JSON. Success and failure are both reported through CollectionApi under the action "config".
 */
package com.gs.android.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.CacheThreadPoolManager;
import com.gs.android.base.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SDKConfigTask {


    /**
     * Returns at once, because all the work runs in a task handed to CacheThreadPoolManager.
     * Callers see the outcome only through GameModel.sdkConfig and the saved cache, not through a
     * return value or callback.
     */
    public void doGetConfig(final Context context) {
        //从网络拉取这个数据

        CacheThreadPoolManager.getInstance()
                .addTask(new Runnable() {
                    @Override
                    public void run() {
                        String local_sdk_config = new SimpleDataModel(context).getSDKConfig();
                        // An empty cache goes straight to the network request. If JsonUtils cannot
                        // turn the cached string into SDKConfig and returns null,
                        // GameModel.sdkConfig and Host are left as they were.
                        if (!TextUtils.isEmpty(local_sdk_config)) {
                            SDKConfig sdkConfig = JsonUtils.fromJson(local_sdk_config, SDKConfig.class);
                            if (sdkConfig != null) {
                                GameModel.sdkConfig = sdkConfig;
                                Host.updateHost(sdkConfig);
                            }
                        }

                        // The list passed to NetworkUtil.execute is filled from
                        // Host.getDefaultBaseHttpsHost(), which is read after any cached config
                        // has been handed to Host.updateHost.
                        List<String> urlList = new ArrayList<>();
                        //如果开关已经打开使用https
                        if (GameModel.sdkConfig !=null && GameModel.sdkConfig.getConfigHttps()) {
                            urlList.addAll(new ArrayList<>(Arrays.asList(Host.getDefaultBaseHttpsHost())));
                        } else {
                            urlList.addAll(new ArrayList<>(Arrays.asList(Host.getDefaultBaseHttpsHost())));
                        }
                        NetworkUtil.execute(urlList,
                                "/gapi/client/config",
                                null,
                                new SimpleHttpCallback<SDKConfig>(SDKConfig.class) {
                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                    }

                                    @Override
                                    public void onRequestFailed(int code, String message, Map<String, Object> source) {
                                        CollectionApi.simpleLogWithAction("config", false, code, message);
                                    }

                                    @Override
                                    public void onRequestSuccess(final SDKConfig result) {
                                        // A null result is ignored: the config applied from the
                                        // cache stays in effect and no success is logged.
                                        if (result != null) {
                                            CollectionApi.simpleLogWithAction("config", true, 0, "");
                                            GameModel.sdkConfig = result;
                                            Host.updateHost(result);
                                            // The application context is taken from GameModel
                                            // rather than from the captured context. The result is
                                            // re-serialized so that the next run can apply it
                                            // before the network answers.
                                            new SimpleDataModel(GameModel.getApplicationContext()).saveSDKConfig(JsonUtils.toJson(result));
                                        }
                                    }
                                });


                    }
                });
    }
}
