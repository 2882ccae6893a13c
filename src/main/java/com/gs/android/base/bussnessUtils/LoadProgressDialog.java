package com.gs.android.base.bussnessUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.gs.android.base.utils.ResourceUtil;

/**
 * A spinner shown while a request or a page loads. A touch outside never closes it; the back key
 * does only when it is cancelable.
 */
public class LoadProgressDialog extends Dialog {

    public LoadProgressDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window lets the layout's own background show instead of the dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceUtil.getLayoutId(getContext(), "layout_load_progress_dialog"));
    }
}
