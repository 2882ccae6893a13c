package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Opens a websocket to the address (ws:// is added when it has no scheme) and closes it once open.
 */
class WebSocketTask extends BaseTask {

    WebSocketTask(RealAction action, ProbeRequest request) {
        super(action, request);
    }

    @Override
    protected void probe(ProbeResponse response) throws Exception {
        Request wsRequest = buildRequest("ws");
        final CountDownLatch latch = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        WebSocket webSocket = action.getOkHttpClient().newWebSocket(wsRequest, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response wsResponse) {
                latch.countDown();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response wsResponse) {
                // A failure after onOpen (the close below) does not undo the result.
                if (latch.getCount() > 0) {
                    failure[0] = t;
                    latch.countDown();
                }
            }
        });
        // Connect and handshake read are each bounded by the client's 10 s timeouts.
        if (!latch.await(3 * TIMEOUT, TimeUnit.MILLISECONDS)) {
            webSocket.cancel();
            throw new SocketTimeoutException("websocket open timeout");
        }
        if (failure[0] != null) {
            throw failure[0] instanceof Exception ? (Exception) failure[0] : new IOException(failure[0]);
        }
        webSocket.close(1000, null);
        response.msg = "Connect Success";
    }
}
