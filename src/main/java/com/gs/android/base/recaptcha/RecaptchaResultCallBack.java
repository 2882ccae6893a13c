package com.gs.android.base.recaptcha;

/**
 * Outcome of a human check (reCAPTCHA).
 */
public interface RecaptchaResultCallBack {

    /**
     * The check passed; the ticket goes with the retried request.
     */
    void onSuccess(String ticket);

    void onFail();
}
