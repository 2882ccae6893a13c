// Stand-in for the outside HTTP library com.http.lib, written on OkHttp: one request on a host list.
// The hosts are tried in order. When one fails and retry is on, each next host is first probed
// (GET host + probe path, 2xx means alive) and then given the request; the host that answers is
// moved to the front of the caller's list and switchLines is called. Callbacks run on the main
// thread, except onSuccessAsync, which runs on the worker thread.
package com.http.lib.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.config.HttpConfig;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Request {
    private static final String TAG = "HttpClientUtils";
    private static Handler mainHandler;

    private final String method;
    private final List<String> hosts;
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean alreadyEncoded;
    private String requestPath = "";
    private String probePath;
    private RequestBody requestBody;

    public Request(String method, List<String> hosts) {
        this.method = method;
        this.hosts = hosts;
    }

    /** true: the values are put into the query or form as they are, without percent-encoding. */
    public Request setAlreadyEncoded(boolean alreadyEncoded) {
        this.alreadyEncoded = alreadyEncoded;
        return this;
    }

    public Request setRequestPath(String requestPath) {
        this.requestPath = requestPath;
        return this;
    }

    /** Overrides the global probe path of HttpConfig for this request. */
    public Request setProbePath(String probePath) {
        this.probePath = probePath;
        return this;
    }

    public Request setParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** A body sent as it is (POST); the params are then not used. */
    public Request setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public void execute(final StringCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        HttpClientUtils.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                perform(callback);
            }
        });
    }

    private void perform(final StringCallback callback) {
        HttpClientUtils utils = HttpClientUtils.getInstance();
        HttpConfig config = utils.getConfig();
        OkHttpClient client = utils.getClient();
        boolean retry = config == null || config.isRetry();
        String probe = probePath != null ? probePath : (config != null ? config.getProbePath() : null);
        boolean debug = config != null && config.isDebug();

        List<String> lines;
        synchronized (hosts) {
            lines = new ArrayList<>(hosts);
        }
        okhttp3.Request request = null;
        String body = null;
        Exception error = null;
        for (int i = 0; i < lines.size() && body == null; i++) {
            String host = lines.get(i);
            if (i > 0 && (!retry || (!TextUtils.isEmpty(probe) && !isAlive(client, host + probe)))) {
                continue;
            }
            try {
                request = build(host);
                if (debug) Log.d(TAG, request.method() + " " + request.url());
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new HttpException(response.code(), response.message(), null);
                    }
                    body = response.body().string();
                }
                if (debug) Log.d(TAG, body);
            } catch (Exception e) {
                error = e;
            }
            if (body != null && i > 0) {
                final List<String> switched = moveToFront(host);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.switchLines(switched, SwitchState.SUCCESS);
                    }
                });
            }
        }
        if (body == null && retry && lines.size() > 1) {
            final List<String> unchanged = lines;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.switchLines(unchanged, SwitchState.FAILURE);
                }
            });
        }
        if (body != null) {
            try {
                callback.onSuccessAsync(request, body);
                final okhttp3.Request done = request;
                final String result = body;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(done, result);
                        callback.onFinish();
                    }
                });
                return;
            } catch (Exception e) {
                error = e;
            }
        }
        final okhttp3.Request failed = request;
        final HttpException exception = toHttpException(error);
        if (debug) Log.e(TAG, "request failed", exception);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(failed, exception);
                callback.onFinish();
            }
        });
    }

    private okhttp3.Request build(String host) {
        if ("GET".equals(method)) {
            HttpUrl.Builder url = HttpUrl.get(host + requestPath).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (alreadyEncoded) {
                    url.addEncodedQueryParameter(e.getKey(), e.getValue());
                } else {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            return new okhttp3.Request.Builder().url(url.build()).get().build();
        }
        RequestBody body = requestBody;
        if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (alreadyEncoded) {
                    form.addEncoded(e.getKey(), e.getValue());
                } else {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(host + requestPath).post(body).build();
    }

    private static boolean isAlive(OkHttpClient client, String url) {
        try (Response response = client.newCall(new okhttp3.Request.Builder().url(url).get().build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    /** Moves host to the front of the caller's list and returns a copy of the new order. */
    private List<String> moveToFront(String host) {
        synchronized (hosts) {
            int index = hosts.indexOf(host);
            if (index > 0) {
                Collections.rotate(hosts.subList(0, index + 1), 1);
            }
            return new ArrayList<>(hosts);
        }
    }

    private static HttpException toHttpException(Exception e) {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        if (e == null) {
            return new HttpException(HttpException.UNKNOWN, "no host", null);
        }
        int code = HttpException.UNKNOWN;
        if (e instanceof SSLException || e.getCause() instanceof CertificateException) {
            code = HttpException.CERTIFICATE;
        } else if (e instanceof IOException) {
            code = HttpException.NETWORK;
        } else if (e instanceof NullPointerException) {
            code = HttpException.NULL_POINTER;
        } else if (e instanceof ClassCastException) {
            code = HttpException.CLASS_CAST;
        } else if (e.getClass().getName().contains("Json") || e.getClass().getName().contains("JSON")) {
            code = HttpException.JSON_PARSE;
        }
        return new HttpException(code, e.getMessage(), e);
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
