package com.gs.android.weblib.recaptcha;

/**
 * The reCAPTCHA page in the small window (route "/web/RecaptchaActivitySmall").
 */
public class RecaptchaActivitySmall extends BaseRecaptchaActivity {

    @Override
    protected String getLayoutName() {
        return "gs_activity_recaptcha_small";
    }
}
