package com.gs.android.weblib.recaptcha;

/**
 * The reCAPTCHA page in the max window (route "/web/RecaptchaActivityMax").
 */
public class RecaptchaActivityMax extends BaseRecaptchaActivity {

    @Override
    protected String getLayoutName() {
        return "gs_activity_recaptcha_max";
    }
}
