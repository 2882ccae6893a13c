package com.gs.android.weblib.recaptcha;

/**
 * The reCAPTCHA page in the middle window (route "/web/RecaptchaActivityMiddle").
 */
public class RecaptchaActivityMiddle extends BaseRecaptchaActivity {

    @Override
    protected String getLayoutName() {
        return "gs_activity_recaptcha_middle";
    }
}
