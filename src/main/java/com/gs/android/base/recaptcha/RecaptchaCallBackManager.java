/*
 * Holds one process-wide reCAPTCHA result callback in a static field. Setting a new callback
 * replaces the previous one, and clearCallBack empties the slot.
 */
package com.gs.android.base.recaptcha;

public class RecaptchaCallBackManager {
    private static RecaptchaResultCallBack recaptchaResultCallBack;

    public static void clearCallBack() {
        recaptchaResultCallBack = null;
    }

    public static RecaptchaResultCallBack getRecaptchaResultCallBack() {
        return recaptchaResultCallBack;
    }

    public static void setRecaptchaResultCallBack(RecaptchaResultCallBack callBack) {
        clearCallBack();
        RecaptchaCallBackManager.recaptchaResultCallBack = callBack;
    }
}
