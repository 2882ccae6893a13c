package com.gs.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.gs.android.base.utils.ActivityManager;

/**
 * Base of every SDK screen. Each open screen is kept in ActivityManager, so finishAll closes the
 * whole SDK flow at once.
 */
public class BaseActivity extends Activity {

    protected Context mContext;

    /**
     * Set in onDestroy: true when the screen is destroyed without having been finished (by the
     * system, not by the user or the SDK). Subclasses read it after super.onDestroy().
     */
    protected boolean isPassiveKill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        isPassiveKill = !isFinishing();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Finishes every open SDK screen, this one included.
     */
    public void finishAll() {
        ActivityManager.getInstance().finishAllActivity();
    }
}
