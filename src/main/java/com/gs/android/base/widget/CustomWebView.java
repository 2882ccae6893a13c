package com.gs.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of every SDK web screen, built in code or inflated from a layout. JavaScript and
 * DOM storage are on, since the sign-in, reCAPTCHA and service pages run scripts and call the JS
 * bridge.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
