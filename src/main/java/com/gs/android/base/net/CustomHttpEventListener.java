/*
 * Times login and payment requests made through OkHttp and reports each duration to the collection
 * API. OkHttp calls callStart, then callEnd or callFailed, and each hook filters the call through
 * getCacheUrl, which keeps a URL only when it begins with an entry of Host.loginHost or
 * Host.payHost. The start time is stored in a map keyed by URL. The matching end or failure
 * reports the elapsed milliseconds with a success flag and then removes the entry.
 */
package com.gs.android.base.net;

import android.text.TextUtils;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 上报sdk相关请求的请求时间
 * 做过简单过滤，只针对登录/支付部分
 */
public class CustomHttpEventListener extends EventListener {

    /**
     * Builds a fresh listener for every call, so each mRequestCache only sees the events of a
     * single call.
     */
    public static final Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new CustomHttpEventListener();
        }
    };

    private final String TAG = CustomHttpEventListener.class.getSimpleName();
    /**
     * Start time in epoch milliseconds per URL; an entry lives from callStart until callEnd or
     * callFailed reports and removes it.
     */
    private final HashMap<String, Long> mRequestCache = new HashMap<>();

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        String cacheUrl = getCacheUrl(call);
        if (!TextUtils.isEmpty(cacheUrl)) {
            requestEnd(cacheUrl);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        String cacheUrl = getCacheUrl(call);
        if (!TextUtils.isEmpty(cacheUrl)) {
            requestFail(cacheUrl);
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        String cacheUrl = getCacheUrl(call);
        if (!TextUtils.isEmpty(cacheUrl)) {
            requestStart(cacheUrl);
        }
    }

    /**
     * 只上报sdk相关的url( 登录 / 支付 )
     */
    private String getCacheUrl(Call call) {

        // The Host lists are read on every call, so hosts replaced by Host.updateHost apply to
        // calls started afterwards; the empty string returned otherwise tells all three hooks to
        // skip the call.
        if (call != null
                && call.request() != null
                && call.request().url() != null) {
            String url = call.request().url().toString();
            if (Host.loginHost != null
                    && !Host.loginHost.isEmpty()
                    && startsWithAny(url, Host.loginHost)) {
                return url;
            }

            if (Host.payHost != null
                    && !Host.payHost.isEmpty()
                    && startsWithAny(url, Host.payHost)) {
                return url;
            }

        }

        return "";
    }

    // A host entry may carry a port or a 0914 path suffix, so each is matched as a prefix of the URL.
    private static boolean startsWithAny(String url, List<String> hosts) {
        for (String host : hosts) {
            if (url.startsWith(host)) {
                return true;
            }
        }
        return false;
    }

    private void requestStart(String url) {
        synchronized (this) {
            if (mRequestCache != null) {
                // If the same URL starts again before finishing, the first start time is kept, so
                // the reported cost runs from the earliest start.
                if (!mRequestCache.containsKey(url)) {
                    mRequestCache.put(url, System.currentTimeMillis());
                    LogUtils.d(TAG, "request start ,put in cache ");
                }
            }
        }
    }


    private void requestFail(String url) {
        synchronized (this) {
            reportToCollection(false, url);
        }
    }


    private void requestEnd(String url) {
        synchronized (this) {
            reportToCollection(true, url);
        }
    }

    /**
     * @param isSuccess 是否成功
     */
    private void reportToCollection(boolean isSuccess, String url) {
        if (mRequestCache != null && mRequestCache.containsKey(url)) {
            Long time = mRequestCache.get(url);
            if (time != null) {
                // A call started at 1000 ms and ended at 1250 ms reports a cost of 250 with
                // isSuccess true; an end with no recorded start reports nothing.
                long cost = System.currentTimeMillis() - time;
                CollectionApi.newIntervalTime(isSuccess, url, cost);
                LogUtils.d(TAG, "request finish ,url  " + url);
                LogUtils.d(TAG, "request finish ,cost  " + cost);
            }
            //移除缓存
            mRequestCache.remove(url);
        }

    }


}
