/*
 * Runs a prepared OkHttp request, either on a worker or on the calling thread, and reports the
 * outcome to an APICallback on the thread the builder chose. execute fixes the handler, connect
 * makes the blocking call, and callSuccess or callFailure read the result and dispatch it by
 * RuntimeThread. MAIN posts to the UI thread, EXECUTOR calls straight from the thread that ran the
 * request, and any other value posts to the handler. The Builder defaults to async with MAIN
 * delivery and no callback.
 */
package com.gs.android.dc.net;

import android.os.Handler;

import com.gs.android.dc.api.APICallback;
import com.gs.android.dc.domain.model.RuntimeThread;
import com.gs.android.dc.utils.ThreadUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkExecutor {

    private final APICallback callback;
    private final boolean isAsync;
    private final RuntimeThread runtimeThread;

    private NetworkExecutor(boolean isAsync, RuntimeThread runtimeThread, APICallback callback) {
        this.isAsync = isAsync;
        this.runtimeThread = runtimeThread;
        this.callback = callback;
    }

    /**
     * With no callback set, the error is dropped.
     */
    private void callFailure(final Throwable e, Handler handler) {
        if (callback == null) return;
        ThreadUtils utils = ThreadUtils.getInstance();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.onFail(e);
            }
        };

        switch (runtimeThread) {
            case MAIN:
                utils.postUI(runnable);
                break;
            case EXECUTOR:
                callback.onFail(e);
                break;
            default:
                // The handler is non-null only for CALLER, as set in execute.
                utils.post(handler, runnable);
                break;
        }
    }

    /**
     * Even without a callback the response is closed, so its connection is released.
     */
    private void callSuccess(Response response, Handler handler) {
        if (callback == null) {
            response.close();
            return;
        }
        // isSuccessful covers any 2xx code; any other code becomes an IOException carrying the
        // code and message.
        if (response.isSuccessful()) {
            ResponseBody body = null;
            try {
                body = response.body();
                if (body != null) {
                    ThreadUtils utils = ThreadUtils.getInstance();
                    // The body is read in full here, on the request thread, so it can be closed in
                    // finally before a posted callback runs.
                    final String content = body.string();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(content);
                        }
                    };
                    switch (runtimeThread) {
                        case MAIN:
                            utils.postUI(runnable);
                            break;
                        case EXECUTOR:
                            // In EXECUTOR mode an exception thrown by onSuccess is caught below
                            // and is then also reported through onFail.
                            callback.onSuccess(content);
                            break;
                        default:
                            utils.post(handler, runnable);
                            break;
                    }
                } else {
                    callFailure(new IllegalArgumentException("response body is null!"), handler);
                }
            } catch (Throwable e) {
                callFailure(e, handler);
            } finally {
                if (body != null) {
                    body.close();
                }
            }
        } else {
            response.close();
            callFailure(new IOException("HTTP_CODE: " + response.code() + " ,HTTP_MESSAGE: " + response.message()), handler);
        }
    }

    /**
     * Errors thrown by execute go to callFailure and stop here; any completed response, whatever
     * its code, goes to callSuccess.
     */
    private void connect(OkHttpClient client, Request request, Handler handler) {
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (Throwable e) {
            callFailure(e, handler);
            return;
        }
        callSuccess(response, handler);
    }

    public void execute(final OkHttpClient client, final Request request) {
        ThreadUtils utils = ThreadUtils.getInstance();
        // Fetched on the thread that calls execute, before any hop to a worker, so CALLER delivery
        // uses the calling thread's handler rather than the worker's.
        final Handler handler = (runtimeThread == RuntimeThread.CALLER) ? utils.callerHandler() : null;
        if (isAsync) {
            utils.postWorker(new Runnable() {
                @Override
                public void run() {
                    connect(client, request, handler);
                }
            });
        } else {
            connect(client, request, handler);
        }
    }

    public static class Builder {

        private boolean isAsync = true;
        private RuntimeThread runtimeThread = RuntimeThread.MAIN;
        private APICallback callback;

        public Builder async(boolean isAsync) {
            this.isAsync = isAsync;
            return this;
        }

        public NetworkExecutor build() {
            return new NetworkExecutor(isAsync, runtimeThread, callback);
        }

        /**
         * Sets the delivery thread and the callback together; a null callback makes the executor
         * discard results.
         */
        public Builder callback(RuntimeThread runtimeThread, APICallback callback) {
            this.runtimeThread = runtimeThread;
            this.callback = callback;
            return this;
        }
    }
}
