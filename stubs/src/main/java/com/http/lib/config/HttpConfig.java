// Stand-in for the outside HTTP library com.http.lib, written on OkHttp: the global settings (OkHttp
// client, probe path, retry across hosts, debug logging) given to HttpClientUtils.
package com.http.lib.config;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpConfig {
    final OkHttpClient client;
    final String probePath;
    final boolean retry;
    final boolean debug;

    HttpConfig(Builder builder) {
        this.client = builder.client.build();
        this.probePath = builder.probePath;
        this.retry = builder.retry;
        this.debug = builder.debug;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** Path requested on another host to see whether it is alive before a request moves there. */
    public String getProbePath() {
        return probePath;
    }

    /** Whether a failed request moves on to the next host of its list. */
    public boolean isRetry() {
        return retry;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final OkHttpClient.Builder client = new OkHttpClient.Builder();
        private String probePath;
        private boolean retry;
        private boolean debug;

        public Builder(Context context) {
        }

        public Builder setProbePath(String probePath) {
            this.probePath = probePath;
            return this;
        }

        public Builder setCookieStore(CookieJar cookieStore) {
            client.cookieJar(cookieStore);
            return this;
        }

        /** Seconds. */
        public Builder setConnectTimeout(int seconds) {
            client.connectTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        /** Seconds. */
        public Builder setReadTimeout(int seconds) {
            client.readTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        /** Seconds. */
        public Builder setWriteTimeout(int seconds) {
            client.writeTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setRetry(boolean retry) {
            this.retry = retry;
            client.retryOnConnectionFailure(retry);
            return this;
        }

        public Builder setFactory(EventListener.Factory factory) {
            client.eventListenerFactory(factory);
            return this;
        }

        public Builder setInterceptors(Interceptor[] interceptors) {
            for (Interceptor interceptor : interceptors) {
                client.addInterceptor(interceptor);
            }
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
