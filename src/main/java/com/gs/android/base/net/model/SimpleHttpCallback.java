/*
 * Parses string responses into a caller-chosen type T and reports either onRequestSuccess or
 * onRequestFailed. onSuccess first reads the BaseJsonResponse envelope. On code 0 it parses the
 * data element into entityClass; on any other code it reports the server code, message and data
 * map. An optional Activity shows a progress dialog from onStart until onFinish. onError maps the
 * transport error code to a localized message, falling back to the exception text if the lookup
 * throws.
 */
package com.gs.android.base.net.model;

import android.app.Activity;

import com.gs.android.base.bussnessUtils.DialogUtils;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * simple callback mode.
 * 简单参数处理
 */
public abstract class SimpleHttpCallback<T> extends StringCallback {

    public abstract void onRequestSuccess(T result);

    public abstract void onRequestFailed(int retCode, String message, Map<String, Object> rets);

    /**
     * Target type for the data element of a successful response; set once by each constructor.
     */
    private final Class<T> entityClass;
    /**
     * Optional; when set, a progress dialog is opened in onStart and closed in onFinish.
     */
    private Activity context;
    /**
     * When true, failure data is converted to string values before it reaches onRequestFailed. The
     * two shorter constructors leave it false.
     */
    private Boolean needParamStringCallback = false;

    public SimpleHttpCallback(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public SimpleHttpCallback(Class<T> entityClass, Activity context) {
        this.entityClass = entityClass;
        this.context = context;
    }

    /***
     * @param needParamStringCallback pass the failure data to the callback with string values
     */
    public SimpleHttpCallback(Class<T> entityClass, Activity context, boolean needParamStringCallback) {
        this.entityClass = entityClass;
        this.context = context;
        this.needParamStringCallback = needParamStringCallback;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(context != null){
            DialogUtils.getInstance().createProgress(context);
        }
    }

    @Override
    public void onSuccess(Request request, String responseBody) {
        super.onSuccess(request, responseBody);

        BaseJsonResponse jsonResponse;

        try {
            // Envelope parsing failures, whether thrown or null, both end in -1 with the
            // unknown-error text.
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

        if(code == 0){
            T result = null;
            JsonElement dataJson = jsonResponse.getData();
            // An absent data element leaves result null, so onRequestSuccess can receive null even
            // on code 0.
            if(dataJson != null){
                String dataString = dataJson.toString();

                try {
                    // The data element is serialized back to JSON text and parsed into
                    // entityClass. A failure here reports -2, which sets it apart from -1 envelope
                    // failures, and skips onRequestSuccess.
                    result = JsonUtils.fromJson(dataString, entityClass);
                } catch (Throwable throwable) {
                    onRequestFailed(-2,
                            SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error")),
                            null);
                    return;
                }
            }

            onRequestSuccess(result);
        }
        else{
            if(needParamStringCallback){
                // String-valued entries are copied into an Object map to fit the callback
                // signature. A null conversion result yields an empty map rather than null.
                Map<String, String> stringStringMap = JsonUtils.jsonToStringMaps(jsonResponse.getData());
                Map<String, Object> resultParamsMap = new HashMap<>();
                if(stringStringMap != null){
                    for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                        resultParamsMap.put(entry.getKey(), entry.getValue());
                    }
                }
                onRequestFailed(code, message, resultParamsMap);
            }
            else{
                // Without the string option, the data is converted with jsonToMaps instead.
                onRequestFailed(code, message, JsonUtils.jsonToMaps(jsonResponse.getData()));
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();

        if(context != null){
            DialogUtils.getInstance().closeProgressDialog();
        }
    }

    @Override
    public void onError(Request request, HttpException e) {
        super.onError(request, e);

        String errMessage = null;
        // The resource lookup is wrapped so that any failure while resolving the message falls
        // back to that failure's own message. The original error code is still the one reported.
        try {
            if (e.getErrorCode() == HttpException.UNKNOWN) {
                errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_unknown_error"));
            } else if (e.getErrorCode() == HttpException.NULL_POINTER) {
                errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_null_pointer_exception"));
            } else if (e.getErrorCode() == HttpException.CERTIFICATE) {
                errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_certificate_verify_error"));
            } else if (e.getErrorCode() == HttpException.CLASS_CAST) {
                errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_class_cast_error"));
            } else if (e.getErrorCode() == HttpException.JSON_PARSE) {
                errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error"));
            } else {
                errMessage = SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_network_error"));
            }
        }catch (Throwable throwable){
            errMessage = throwable.getMessage();
        }

        onRequestFailed(e.getErrorCode(), errMessage, null);
    }
}
