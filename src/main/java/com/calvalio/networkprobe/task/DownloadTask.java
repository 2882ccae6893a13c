package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.request.ProbeRequest;

import java.io.IOException;

import okhttp3.Response;
import okio.Okio;

/**
 * Downloads the whole body of the address. Only a 2xx answer read to the end counts.
 */
class DownloadTask extends HttpTask {

    DownloadTask(RealAction action, ProbeRequest request) {
        super(action, request);
    }

    @Override
    protected String onResponse(Response httpResponse) throws IOException {
        if (!httpResponse.isSuccessful() || httpResponse.body() == null) {
            throw new IOException("HTTP " + httpResponse.code());
        }
        long size = httpResponse.body().source().readAll(Okio.blackhole());
        return "HTTP " + httpResponse.code() + ", " + size + " bytes";
    }
}
