/*
 * Opens a reCAPTCHA web page in a small, middle or max routed activity and reports the outcome to
 * the caller. The map overload checks a server payload, Base64-decodes redirect_url and maps
 * webview_layout to a window size, logging a status code from 10000 to 10003 on each branch. The
 * string overload registers a wrapping callback in RecaptchaCallBackManager and then navigates.
 * The wrapper logs 10004 or 10005 and then forwards to the caller's callback.
 */
package com.gs.android.base.recaptcha;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.Base64;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.Map;

public class RecaptchaManager {
    /**
     * The wrapper is registered before routing and replaces any earlier one, so only the latest
     * request's callBack receives results.
     */
    public static void recaptcha(String url, RecaptchaWindType recaptchaWindType, RecaptchaResultCallBack callBack) {
        RecaptchaCallBackManager.setRecaptchaResultCallBack(new RecaptchaResultCallBack() {
            // Failure handling is posted to the main looper, so the toast and the caller's onFail
            // run on the UI thread. onSuccess is not posted and runs on whatever thread calls it.
            @Override
            public void onFail() {
                //弹窗失败，显示错误提示，上报错误码 10005
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Without an application context the toast is skipped, but the 10005
                        // report and the callback still run.
                        if (GameModel.getApplicationContext() != null) {
                            ToastUtils.showToast(GameModel.getApplicationContext().getString(ResourceUtil.getStringId(GameModel.getApplicationContext(), "gs_string_recaptcha_failed")));
                        }
                        CollectionApi.login(false, -1, false, 10005, "recaptcha failed");
                        if (callBack != null) {
                            callBack.onFail();
                        }
                        LogUtils.d("RecaptchaCallBackManager", "onFail");
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                CollectionApi.login(true, -1, false, 10004, "recaptcha success");
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
                LogUtils.d("RecaptchaCallBackManager", "onSuccess");
            }
        });

        // A null recaptchaWindType makes the switch throw NullPointerException, and by then the
        // wrapper is already registered.
        String uri = "/web/RecaptchaActivitySmall";
        switch (recaptchaWindType) {
            case SMALL:
                uri = "/web/RecaptchaActivitySmall";
                break;
            case MIDDLE:
                uri = "/web/RecaptchaActivityMiddle";
                break;
            case MAX:
                uri = "/web/RecaptchaActivityMax";
                break;
            default:
                break;
        }
        Router.getInstance().build(uri).withString("url", url).navigation();
    }

    /**
     * Each error path logs one code: 10000 for a missing map or key, 10001 for a missing layout or
     * url, 10002 for a URL that decodes to empty. It then shows the failure toast and calls
     * callBack.onFail directly on the current thread, without the 10005 report.
     */
    public static void recaptcha(Map<String, Object> recaptchaResultDataMap, RecaptchaResultCallBack callBack) {
        boolean isError = false;
        if (recaptchaResultDataMap != null && recaptchaResultDataMap.containsKey("redirect_url")) {
            // A redirect_url value that is not a String throws ClassCastException here.
            String url = (String) recaptchaResultDataMap.get("redirect_url");
            Object webviewLayoutObject = recaptchaResultDataMap.get("webview_layout");

            // Only a Double or a numeric String is accepted. An Integer or any other type leaves
            // this null and takes the 10001 branch, and a non-numeric string throws
            // NumberFormatException.
            Double webviewLayout = null;
            if (webviewLayoutObject instanceof Double) {
                webviewLayout = (Double) webviewLayoutObject;
            } else if (webviewLayoutObject instanceof String) {
                webviewLayout = Double.valueOf((String) webviewLayoutObject);
            }

            if (webviewLayout != null && url != null && !TextUtils.isEmpty(url)) {
                url = Base64.decodeToString(url);
                if (!TextUtils.isEmpty(url)) {
                    RecaptchaWindType windType = RecaptchaWindType.SMALL;
                    // intValue truncates, so 1.7 selects MIDDLE. Values outside 0 to 2, such as 5
                    // or -1, keep SMALL.
                    if (webviewLayout.intValue() == 0) {
                        windType = RecaptchaWindType.SMALL;
                    }

                    if (webviewLayout.intValue() == 1) {
                        windType = RecaptchaWindType.MIDDLE;
                    }

                    if (webviewLayout.intValue() == 2) {
                        windType = RecaptchaWindType.MAX;
                    }
                    // The message appends the Double itself, for example "type is 1.0" for a
                    // layout of 1.
                    CollectionApi.login(false,-1, false, 10003, "show recaptcha wind,type is " + webviewLayout);
                    recaptcha(url, windType, callBack);
                } else {
                    CollectionApi.login(false,-1,false, 10002, "url decode fail");
                    isError = true;
                }
            } else {
                CollectionApi.login(false, -1,false, 10001, "url is null");
                isError = true;
            }
        } else {
            isError = true;
            CollectionApi.login(false, -1, false,10000, "data is null or data not contains url");
        }

        // 错误处理
        if (isError) {
            if (GameModel.getApplicationContext() != null) {
                ToastUtils.showToast(GameModel.getApplicationContext().getString(ResourceUtil.getStringId(GameModel.getApplicationContext(), "gs_string_recaptcha_failed")));
            }
            if (callBack != null) {
                callBack.onFail();
            }
        }
    }
}
