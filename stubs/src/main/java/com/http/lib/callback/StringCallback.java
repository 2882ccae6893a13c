// Stand-in for the outside HTTP library com.http.lib, written on OkHttp: the response callback.
// Every method runs on the main thread except onSuccessAsync, which runs on the worker thread
// before onSuccess.
package com.http.lib.callback;

import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;

public class StringCallback {

    public void onStart() {
    }

    public void onSuccessAsync(Request request, String body) {
    }

    public void onSuccess(Request request, String body) {
    }

    public void onError(Request request, HttpException e) {
    }

    public void onFinish() {
    }

    /** Called with the reordered host list when a request moved to another host. */
    public void switchLines(List<String> lines, SwitchState state) {
    }
}
