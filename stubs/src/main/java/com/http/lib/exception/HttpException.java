// Stand-in for the outside HTTP library com.http.lib, written on OkHttp: the failure handed to
// StringCallback.onError.
package com.http.lib.exception;

public class HttpException extends Exception {
    /** Codes read by the SDK's callbacks; an HTTP status is passed through as it is. */
    public static final int UNKNOWN = 0;
    public static final int NETWORK = 1;
    public static final int NULL_POINTER = 2;
    public static final int CERTIFICATE = 3;
    public static final int CLASS_CAST = 4;
    public static final int JSON_PARSE = 5;

    private final int errorCode;

    public HttpException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
