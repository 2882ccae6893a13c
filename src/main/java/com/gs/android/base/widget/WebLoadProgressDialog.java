package com.gs.android.base.widget;

import android.content.Context;

import com.gs.android.base.bussnessUtils.LoadProgressDialog;

/**
 * The spinner of a web page while it loads.
 */
public class WebLoadProgressDialog extends LoadProgressDialog {

    public WebLoadProgressDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }
}
