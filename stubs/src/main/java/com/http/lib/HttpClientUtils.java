// Stand-in for the outside HTTP library com.http.lib, written on OkHttp: the entry point. init and
// config().setHttpClient set the global HttpConfig; doPost and doGet start a request on a host list.
package com.http.lib;

import android.content.Context;

import com.http.lib.config.HttpConfig;
import com.http.lib.request.Request;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

public class HttpClientUtils {
    private static final HttpClientUtils INSTANCE = new HttpClientUtils();

    private final ExecutorService executor =
            Executors.newCachedThreadPool(Util.threadFactory("HttpClientUtils", true));
    private volatile HttpConfig config;
    private volatile OkHttpClient defaultClient;

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    public HttpClientUtils init(Context context) {
        return this;
    }

    public HttpClientUtils config() {
        return this;
    }

    public HttpClientUtils setHttpClient(HttpConfig config) {
        this.config = config;
        return this;
    }

    public static Request doPost(List<String> hosts) {
        return new Request("POST", hosts);
    }

    public static Request doGet(List<String> hosts) {
        return new Request("GET", hosts);
    }

    /** The configured client, or a plain one when setHttpClient has not been called yet. */
    public OkHttpClient getClient() {
        if (config != null) {
            return config.getClient();
        }
        if (defaultClient == null) {
            defaultClient = new OkHttpClient();
        }
        return defaultClient;
    }

    public HttpConfig getConfig() {
        return config;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
