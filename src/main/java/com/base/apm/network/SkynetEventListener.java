/*
 * Measures one OkHttp call through its event callbacks and reports it when the call ends or fails.
 * Every callback writes into the single record held by the instance, so an instance is meant to
 * observe one call. Each phase follows one pattern: the start callback stores the current time in
 * the phase's cost field, and the end callback replaces it with the elapsed milliseconds.
 * ReportHelper then decides from isSuccess and the trace switches what happens to the record.
 */
package com.base.apm.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SkynetEventListener extends EventListener {
    private static String TAG = "SkynetEventListener";

    /**
     * Filled in place by the callbacks and passed to ReportHelper as is; a batched record is
     * serialized later on the handler thread.
     */
    RequestRecordBean recordBean = new RequestRecordBean();

    /**
     * Renders one header per line as name, colon, value; Authorization, Proxy-Authorization,
     * Cookie and Set-Cookie are matched case-insensitively and their values replaced by a fixed
     * mask.
     */
    private static String headersToString(Headers headers) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = headers.size(); i < size; i++) {
            String name = headers.name(i);
            boolean redact = "Authorization".equalsIgnoreCase(name)
                    || "Proxy-Authorization".equalsIgnoreCase(name)
                    || "Cookie".equalsIgnoreCase(name)
                    || "Set-Cookie".equalsIgnoreCase(name);
            sb.append(name).append(": ").append(redact ? "██" : headers.value(i)).append("\n");
        }
        return sb.toString();
    }

    private void reportResult(Call call) {
        if (null != call) {
            // Fills the URL only if callStart could not, so a failed read there gets one more try.
            if (TextUtils.isEmpty(recordBean.url)) {
                try {
                    recordBean.url = call.request().url().url().toString();
                } catch (Exception e) {
                    recordBean.url = null;
                }
            }
        }
        ReportHelper.report(recordBean);
    }

    @Override
    public void callEnd(Call call) {
        recordBean.totalCost = System.currentTimeMillis() - recordBean.callStartTime;
        reportResult(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // isSuccess stays false unless successful response headers arrived, so a call failing
        // before a response is reported on the failure path.
        recordBean.errorMsg = ioe.getMessage();
        recordBean.totalCost = System.currentTimeMillis() - recordBean.callStartTime;
        reportResult(call);

    }


    @Override
    public void callStart(Call call) {
        // If reading the request throws, url is reset to null while fields already read stay set;
        // the start time is recorded either way.
        try {
            recordBean.method = call.request().method();
            recordBean.host = call.request().url().host();
            recordBean.url = call.request().url().url().toString();
            recordBean.path = call.request().url().encodedPath();
        } catch (Exception e) {
            recordBean.url = null;
        }
        recordBean.callStartTime = System.currentTimeMillis();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // connectCost held the connectStart timestamp, e.g. a start at 1000 and an end at 1030
        // leave 30.
        recordBean.connectCost = System.currentTimeMillis() - recordBean.connectCost;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // Records the time spent until the failure and flags it for the failure export.
        recordBean.connectCost = System.currentTimeMillis() - recordBean.connectCost;
        recordBean.isConnectFailed = true;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        recordBean.connectCost = System.currentTimeMillis();
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (null != connection) {
            recordBean.protocol = connection.protocol() != null ? connection.protocol().toString() : null;
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // Same start-and-replace pattern: dnsStart at 5000 and dnsEnd at 5040 leave 40.
        recordBean.dnsCost = System.currentTimeMillis() - recordBean.dnsCost;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        recordBean.dnsCost = System.currentTimeMillis();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        long t = System.currentTimeMillis();
        // Body time is added onto upCost, which already holds the header time: headers 5 ms plus
        // body 25 ms give upCost 30.
        recordBean.requestBodyCost = t - recordBean.requestBodyCost;
        recordBean.upCost += recordBean.requestBodyCost;
    }

    @Override
    public void requestBodyStart(Call call) {
        recordBean.requestBodyCost = System.currentTimeMillis();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // Sets both upCost and requestHeaderCost to the header time; requestBodyEnd later adds the
        // body time to upCost.
        recordBean.upCost = recordBean.requestHeaderCost = System.currentTimeMillis() - recordBean.requestHeaderCost;
        try {
            // In a POST form body, the first field named request_id or requestId wins and its
            // encoded value is kept; other POST bodies yield nothing. Other methods try the
            // requestId query parameter, then request_id.
            if (request.method().equalsIgnoreCase("POST")) {
                RequestBody requestBody = request.body();
                FormBody formBody;
                if (requestBody instanceof FormBody) {
                    formBody = (FormBody) requestBody;
                    if (requestBody != null) {
                        for (int i = 0; i < formBody.size(); i++) {
                            if ("request_id".equals(formBody.encodedName(i)) ||
                                    "requestId".equals(formBody.encodedName(i))) {
                                recordBean.requestId = formBody.encodedValue(i);
                                return;
                            }
                        }
                    }
                } else if (requestBody instanceof MultipartBody) {
                    //TODO 解析requestId
                }
            } else {
                HttpUrl url = request.url();
                recordBean.requestId = url.queryParameter("requestId");
                if (TextUtils.isEmpty(recordBean.requestId)) {
                    recordBean.requestId = url.queryParameter("request_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        recordBean.upCost = recordBean.requestHeaderCost = System.currentTimeMillis();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        long t = System.currentTimeMillis();
        recordBean.responseBodyCost = t - recordBean.responseBodyCost;
        // downCost started at responseHeadersStart, so it spans headers and body: headers from
        // 3000 to 3010 and a body ending at 3100 give responseHeaderCost 10 and downCost 100.
        recordBean.downCost = t - recordBean.downCost;
    }

    @Override
    public void responseBodyStart(Call call) {
        recordBean.responseBodyCost = System.currentTimeMillis();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        recordBean.responseHeaderCost = System.currentTimeMillis() - recordBean.responseHeaderCost;
        // isSuccessful is true for 2xx codes, and this flag routes the record in ReportHelper.
        recordBean.isSuccess = response.isSuccessful();
        recordBean.isHttps = response.request() != null ? response.request().isHttps() : false;
        // Error details and masked headers are captured only for unsuccessful responses, matching
        // what the export writes for failures.
        if (!recordBean.isSuccess) {
            recordBean.code = response.code();
            recordBean.message = response.message();
            Request request = response.request();
            if (null != request) {
                HttpUrl url = request.url();
                if (null != url) {
                    recordBean.query = url.encodedQuery();
                }
                Headers headers = request.headers();
                if (null != headers) {
                    recordBean.requestHeaders = headersToString(headers);
                }
            }
            Headers responseHeaders = response.headers();
            if (null != responseHeaders) {
                recordBean.responseHeaders = headersToString(responseHeaders);
            }

        }
        recordBean.isRedirect = response.isRedirect();
    }

    @Override
    public void responseHeadersStart(Call call) {
        // One timestamp starts three values: responseHeaderCost and downCost become durations
        // later, while responseTime keeps the raw start time.
        recordBean.downCost = recordBean.responseHeaderCost = recordBean.responseTime = System.currentTimeMillis();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
    }

    @Override
    public void secureConnectStart(Call call) {
    }

}
