/*
 * Runs one blocking OkHttp GET through the action's client and takes the success text from
 * onResponse, which DownloadTask overrides to read the body. The address and connect timing are
 * copied from the ReportInfoStore entry keyed by the request's URL string.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.ReportInfoStore;
import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.bean.ReportInfoBean;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * GET of the address (http:// is added when it has no scheme). Any HTTP answer counts as connected.
 */
class HttpTask extends BaseTask {

    HttpTask(RealAction action, ProbeRequest request) {
        super(action, request);
    }

    @Override
    protected void probe(ProbeResponse response) throws Exception {
        Request httpRequest = buildRequest("http");
        String url = httpRequest.url().toString();
        try (Response httpResponse = action.getOkHttpClient().newCall(httpRequest).execute()) {
            response.msg = onResponse(httpResponse);
        } finally {
            // Filled by NetworkEventListener during the call.
            ReportInfoBean reportInfo = ReportInfoStore.remove(url);
            if (reportInfo != null) {
                if (reportInfo.inetAddressList != null) {
                    response.inetAddressList = reportInfo.inetAddressList;
                }
                response.inetAddress = reportInfo.inetAddress;
                response.connectCost = reportInfo.connectCost;
            }
        }
    }

    /**
     * @return the success msg
     */
    protected String onResponse(Response httpResponse) throws IOException {
        // Any status code passes, so "HTTP 404" or "HTTP 500" is still a success.
        return "HTTP " + httpResponse.code();
    }
}
