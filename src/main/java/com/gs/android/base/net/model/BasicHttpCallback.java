/*
 * Adapts string responses to onRequestSuccess and onRequestFailed, and can show a progress dialog
 * while the request runs. When built with an Activity, onStart opens the dialog through
 * DialogUtils and onFinish closes it; without one, neither happens. onSuccess parses the body as
 * BaseJsonResponse and dispatches on its code. onError turns the transport error code into a
 * localized message before reporting failure.
 */
package com.gs.android.base.net.model;

import android.app.Activity;

import com.gs.android.base.bussnessUtils.DialogUtils;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.util.Map;

import okhttp3.Request;

/**
 * basic callback mode
 */
public abstract class BasicHttpCallback extends StringCallback {

    public abstract void onRequestSuccess(Map<String, Object> rets);

    public abstract void onRequestFailed(int retCode, String message, Map<String, Object> rets);

    /**
     * Null when the no-argument constructor is used, which disables the progress dialog in onStart
     * and onFinish.
     */
    private Activity dialogContext;

    public BasicHttpCallback() {
    }

    // create a progress hud
    public BasicHttpCallback(Activity context) {
        dialogContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(dialogContext != null){
            DialogUtils.getInstance().createProgress(dialogContext);
        }
    }

    @Override
    public void onSuccess(Request request, String responseBody) {
        super.onSuccess(request, responseBody);

        BaseJsonResponse jsonResponse;

        try {
            // A thrown parse error and a null result are handled alike: -1 with the localized
            // unknown-error text and no data map.
            jsonResponse = JsonUtils.fromJson(responseBody, BaseJsonResponse.class);
        }
        catch (Throwable throwable) {
            onRequestFailed(-1,
                    SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_unknown_error")),
                    null);
            return;
        }

        if(jsonResponse == null){
            onRequestFailed(-1,
                    SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_unknown_error")),
                    null);
            return;
        }

        int code = jsonResponse.getCode();
        String message = jsonResponse.getMessage();

        // Code 0 means success. Any other code is reported with the server message and the
        // response data converted to a map, so callers can read failure details.
        if(code == 0){
            onRequestSuccess(JsonUtils.jsonToMaps(jsonResponse.getData()));
        }
        else{
            onRequestFailed(code, message, JsonUtils.jsonToMaps(jsonResponse.getData()));
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();

        if(dialogContext != null){
            DialogUtils.getInstance().closeProgressDialog();
        }
    }

    @Override
    public void onError(Request request, HttpException e) {
        super.onError(request, e);

        String errMessage = null;

        // Each known HttpException code selects its own string resource, and any other code falls
        // back to the network-error text. onRequestFailed still receives the original code, not a
        // remapped one.
        if(e.getErrorCode() == HttpException.UNKNOWN){
            errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_unknown_error"));
        }
        else if(e.getErrorCode() == HttpException.NULL_POINTER){
            errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_null_pointer_exception"));
        }
        else if(e.getErrorCode() == HttpException.CERTIFICATE){
            errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_certificate_verify_error"));
        }
        else if(e.getErrorCode() == HttpException.CLASS_CAST){
            errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_class_cast_error"));
        }
        else if(e.getErrorCode() == HttpException.JSON_PARSE){
            errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error"));
        }
        else{
            errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_network_error"));
        }
        // A null map is passed because a transport error carries no response data.
        onRequestFailed(e.getErrorCode(), errMessage, null);

    }
}
