package com.gs.android.base.recaptcha;

/**
 * Size of the reCAPTCHA window; the server's webview_layout 0, 1 and 2 map to these in order.
 */
public enum RecaptchaWindType {
    SMALL,
    MIDDLE,
    MAX
}
