/*
 * Records requests from inside the OkHttp interceptor chain, seeing only the finished response and
 * the overall time. intercept lets the request proceed first. Then, if Skynet and the network
 * plugin are present, it builds a record for a successful or a failed response, depending on which
 * trace switch is on, and hands it to ReportHelper.
 */
package com.base.apm.network;

import com.base.apm.Skynet;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SkynetInterceptor implements Interceptor {

    /**
     * chain.connection() is null when this runs as an application interceptor, so protocol and
     * address fields then stay null; getHostName and getCanonicalHostName may trigger a reverse
     * DNS lookup.
     */
    private RequestRecordBean getRecordBean(Chain chain) {
        Request request = chain.request();
        RequestRecordBean recordBean = new RequestRecordBean();
        HttpUrl httpUrl = request.url();
        recordBean.host = httpUrl.host();
        recordBean.path = httpUrl.encodedPath();
        recordBean.method = request.method();
        recordBean.isHttps = request.isHttps();
        Connection connection = chain.connection();
        if (null != connection) {
            recordBean.protocol = connection.protocol() != null ? connection.protocol().toString() : null;
            if (null != connection.socket()) {
                InetAddress inetAddress = connection.socket().getInetAddress();
                recordBean.hostIp = inetAddress != null ? inetAddress.getHostAddress() : null;
                recordBean.hostName = inetAddress != null ? inetAddress.getHostName() : null;
                recordBean.canonicalHostName = inetAddress != null ? inetAddress.getCanonicalHostName() : null;
            }
        }

        return recordBean;
    }

    /**
     * Same masking rule as in the event listener, e.g. a header cookie: a=b keeps its name and has
     * its value masked.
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

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The timer covers proceed plus record building; an IOException from proceed propagates
        // and nothing is recorded.
        long st = System.currentTimeMillis();
        Response response = chain.proceed(request);
        if (Skynet.isInstalled()) {
            NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
            if (networkPlugin != null && networkPlugin.getNetworkTraceConfig() != null) {
                NetworkTraceConfig networkTraceConfig = networkPlugin.getNetworkTraceConfig();
                // The branches are exclusive: a successful response with success tracing off falls
                // through both and is not reported, even when failure tracing is on.
                if (networkTraceConfig.traceNetSuccessEnable && null != response && response.isSuccessful()) {
                    RequestRecordBean recordBean = getRecordBean(chain);
                    recordBean.isSuccess = true;
                    recordBean.isRedirect = response.isRedirect();
                    recordBean.totalCost = System.currentTimeMillis() - st;
                    ReportHelper.report(recordBean);
                } else if (networkTraceConfig.traceNetFailEnable && (null == response || !response.isSuccessful())) {
                    RequestRecordBean recordBean = getRecordBean(chain);
                    recordBean.isSuccess = false;
                    recordBean.query = request.url().encodedQuery();

                    Headers headers = request.headers();
                    if (null != headers) {
                        recordBean.requestHeaders = headersToString(headers);
                    }
                    if (null != response) {
                        recordBean.code = response.code();
                        recordBean.message = response.message();
                        recordBean.isRedirect = response.isRedirect();
                        // The response's protocol replaces the one taken from the connection.
                        recordBean.protocol = response.protocol().toString();
                        Headers responseHeaders = response.headers();
                        if (null != responseHeaders) {
                            recordBean.responseHeaders = headersToString(responseHeaders);
                        }
                    } else {
                        // -1 marks a failure with no response object.
                        recordBean.code = -1;
                    }
                    recordBean.totalCost = System.currentTimeMillis() - st;
                    ReportHelper.report(recordBean);
                }
            }
        }
        return response;
    }

}
