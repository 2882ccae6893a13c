// Stand-in for Google Play services (play-services-base): a failed call, its message "<statusCode>: <statusMessage>".
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage != null ? statusMessage : ""));
    }
}
