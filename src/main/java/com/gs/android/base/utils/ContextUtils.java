package com.gs.android.base.utils;

import android.app.Activity;

public class ContextUtils {
    public static final ContextUtils INSTANCE = new ContextUtils();

    private ContextUtils() {
    }

    /**
     * Whether the activity is still usable: not null, not finishing and not destroyed.
     */
    public boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
