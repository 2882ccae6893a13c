/*
 * Receives heartbeat results: a failure is logged and reported to CollectionApi with code -1 and
 * the error message, and a success is only logged.
 */
package com.gs.android.dc.api;

import android.util.Log;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.utils.LogUtils;

class HeartBeatCallBack implements APICallback{
    @Override
    public void onFail(Throwable e) {
        Log.e("heartbeat","heartbeat_failed:"+e.getMessage());
        CollectionApi.heartbeat(false,false,-1,e.getMessage());
    }

    @Override
    public void onSuccess(String data) {
        // The response body is only logged, not parsed.
        LogUtils.i("heartbeat_response:"+data);
    }
}
