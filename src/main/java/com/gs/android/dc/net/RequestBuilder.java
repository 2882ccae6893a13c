/*
 * Assembles an OkHttp Request from a base URL, headers, parameters and an HTTP method. build puts
 * parameters in the query string for GET and in a form body for POST. With any other or unset
 * method they are left out and the request keeps OkHttp's default GET. The encode flag decides
 * whether values are URL-encoded here.
 */
package com.gs.android.dc.net;

import android.text.TextUtils;

import com.gs.android.dc.domain.model.HttpMethod;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class RequestBuilder {
    private String baseUrl;
    private Map<String, String> headers;
    private Map<String, String> parameters;
    private HttpMethod method;
    private boolean encode;

    /**
     * Creates the map on first use; after headers(map), new entries go into the caller's map.
     */
    public RequestBuilder addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * Parameters added here sit in a HashMap, whose order is unspecified, so pair order in the URL
     * or body is too.
     */
    public RequestBuilder addParameter(String key, String value) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put(key, value);
        return this;
    }

    public RequestBuilder baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public Request build() {
        // An empty or null base URL yields null instead of a request.
        if (TextUtils.isEmpty(baseUrl)) return null;
        Request.Builder builder = new Request.Builder();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        if (parameters != null && !parameters.isEmpty()) {
            if (method == HttpMethod.GET) {
                // A base URL that already has a query gets the pairs after '&'.
                urlBuilder.append(baseUrl.contains("?") ? '&' : '?');
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlBuilder.append(entry.getKey()).append('=');
                    // A null value becomes the text "null".
                    String value = String.valueOf(entry.getValue());
                    if (encode) {
                        try {
                            value = URLEncoder.encode(value, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    urlBuilder.append(value);
                    urlBuilder.append('&');
                }
                // Drops the trailing '&' left after the last pair.
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            } else if (method == HttpMethod.POST) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    String key = entry.getKey();
                    String value = String.valueOf(entry.getValue());
                    if (encode) {
                        try {
                            // URLEncoder output is added as already encoded; if encoding throws,
                            // add lets OkHttp encode the raw value instead.
                            formBuilder.addEncoded(key, URLEncoder.encode(value, "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            formBuilder.add(key, value);
                        }
                    } else {
                        // FormBody encodes the raw name and value itself.
                        formBuilder.add(key, value);
                    }
                }
                builder.post(formBuilder.build());
            }
        }

        builder.url(urlBuilder.toString());
        return builder.build();
    }

    public RequestBuilder encode(boolean encode) {
        this.encode = encode;
        return this;
    }

    public RequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public RequestBuilder parameters(Map<String, String> parameters) {
        this.parameters = parameters;
        return this;
    }
}
