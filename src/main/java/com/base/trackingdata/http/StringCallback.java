/*
 * Receives a response body or an error from TrackApi.
 */
package com.base.trackingdata.http;

public interface StringCallback {
    void onSuccess(String data);

    void onError(Exception e);
}
