/*
 * Result of one API request: the response text, or the failure.
 */
package com.gs.android.dc.api;

public interface APICallback {
    void onFail(Throwable e);

    void onSuccess(String data);
}
