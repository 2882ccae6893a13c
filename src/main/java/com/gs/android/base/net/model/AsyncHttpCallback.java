/*
 * Turns a raw string response into one of two abstract outcomes. onSuccessAsync parses the body as
 * BaseJsonResponse and calls onRequestSuccess with the data as a map when the code is 0. Otherwise
 * it calls onRequestFailed with the server's code and message. onError forwards transport errors
 * to onRequestFailed.
 */
package com.gs.android.base.net.model;

import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.util.Map;

import okhttp3.Request;

public abstract class AsyncHttpCallback extends StringCallback {

	public abstract void onRequestSuccess(Map<String, Object> rets);

	public abstract void onRequestFailed(int retCode, String message);

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onSuccess(Request request, String responseBody) {
		super.onSuccess(request, responseBody);
	}

	@Override
	public void onSuccessAsync(Request request, String responseBody) {
		super.onSuccessAsync(request, responseBody);

		BaseJsonResponse jsonResponse;
		try {
			// A thrown parse error and a null result both report -1 with the localized
			// JSON-parse-error text and stop there.
			jsonResponse = JsonUtils.fromJson(responseBody, BaseJsonResponse.class);
		} catch(Throwable throwable) {
			onRequestFailed(-1, SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error")));
			return;
		}

		if(jsonResponse == null) {
			onRequestFailed(-1, SDKLoader.applicationContext.getString(ResourceUtil.getStringId(SDKLoader.applicationContext, "gs_string_json_parse_error")));
			return;
		}

		int code = jsonResponse.getCode();
		String message = jsonResponse.getMessage();

		if(code == 0) {
			onRequestSuccess(JsonUtils.jsonToMaps(jsonResponse.getData()));
		} else {
			onRequestFailed(code, message);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();

	}

	@Override
	public void onError(Request request, HttpException e) {
		super.onError(request, e);
		// The exception's own code and message are passed on unchanged.
		onRequestFailed(e.getErrorCode(), e.getMessage());
	}
}
