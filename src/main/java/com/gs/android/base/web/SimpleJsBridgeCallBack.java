package com.gs.android.base.web;

/**
 * Page events of the reCAPTCHA page, called from the JS bridge thread.
 */
public interface SimpleJsBridgeCallBack {

    void recaptchaCancel();

    void recaptchaSuccess(String recaptchaToken);
}
