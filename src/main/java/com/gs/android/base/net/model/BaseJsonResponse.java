package com.gs.android.base.net.model;

import com.google.gson.JsonElement;

/**
 * Envelope of every SDK API response: code 0 is success, message explains a failure, and data
 * stays unparsed for the callback to read.
 */
public class BaseJsonResponse {
    private int code;

    private String message;

    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
