package com.base.trackingdata.api;

import com.base.trackingdata.Track;
import com.base.trackingdata.http.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Talks to the log collector with a client of its own, so its calls are not traced by the APM
 * listener. A response counts as success when it is HTTP 2xx with a JSON body whose code is 0.
 */
public class TrackApi {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * POST {reportUrl}?app_id=&log_topic=&sign= with the logs JSON as body. It blocks the calling
     * thread (the looper thread), so batches go out one at a time.
     */
    public static void reportInfo(String appId, String topicId, String sign, String json, StringCallback callback) {
        try {
            HttpUrl url = HttpUrl.get(Track.mDelegate.getReportUrl()).newBuilder()
                    .addQueryParameter("app_id", appId)
                    .addQueryParameter("log_topic", topicId)
                    .addQueryParameter("sign", sign)
                    .build();
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json)).build();
            String body;
            try (Response response = client.newCall(request).execute()) {
                body = checkResponse(response);
            }
            callback.onSuccess(body);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * GET {configUrl}?product_id=&app_id=&log_topic= in the background; the callback gets the body.
     */
    public static void requestConfig(final StringCallback callback) {
        try {
            HttpUrl url = HttpUrl.get(Track.mDelegate.getConfigUrl()).newBuilder()
                    .addQueryParameter("product_id", Track.mDelegate.getProductId())
                    .addQueryParameter("app_id", Track.mDelegate.getLogAppId())
                    .addQueryParameter("log_topic", Track.mDelegate.getLogTopicId())
                    .build();
            client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        callback.onSuccess(checkResponse(response));
                    } catch (Exception e) {
                        callback.onError(e);
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private static String checkResponse(Response response) throws Exception {
        String body = response.body() != null ? response.body().string() : "";
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        int code = new JSONObject(body).optInt("code", -1);
        if (code != 0) {
            throw new IOException("code " + code);
        }
        return body;
    }
}
