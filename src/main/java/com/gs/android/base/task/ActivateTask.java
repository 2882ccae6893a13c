/*
 * Sends a one-time device activation request and records completion under the key
 * collectApi_activate, so later calls skip the network. The marker is checked in preferences
 * first, then in a file of the same name. A non-empty file copies the marker into preferences, so
 * the next call stops at the first check. Only a successful response writes the marker and logs
 * the activate action; a failure leaves nothing behind, so the next call tries again.
 */
package com.gs.android.base.task;

import android.content.Context;
import android.text.TextUtils;

import com.base.commonlib.buvid.SPUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.AsyncHttpCallback;
import com.gs.android.base.utils.FileUtils;
import com.gs.android.base.utils.LogUtils;

import java.util.Map;

public class ActivateTask {
    private String TAG = getClass().getSimpleName();

    public void activate(final Context context) {
        if (SPUtils.contains(context, "collectApi_activate")) {
            LogUtils.d(TAG, "activated,skip");
            return;
        }
        String activate = FileUtils.readFileData(context, "collectApi_activate");
        if (!TextUtils.isEmpty(activate)) {
            LogUtils.d(TAG, "activated,skip");
            SPUtils.put(context, "collectApi_activate", "activate");
            return;
        }

        // The request is asynchronous and sends no parameters. Nothing guards against overlap, so
        // calls made before the first success can each send it.
        NetworkUtil.execute(Host.baseHost, "/gapi/client/activate", null,
                new AsyncHttpCallback() {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        SPUtils.put(context, "collectApi_activate", "activate");
                        CollectionApi.simpleLogWithAction("activate",true,0,"");
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                    }
                });
    }

}
