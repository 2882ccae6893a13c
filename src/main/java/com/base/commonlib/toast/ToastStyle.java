/*
 * Bundles a toast's background color, text color and gravity. Three preset instances share white
 * text and centered placement and differ only in background.
 */
package com.base.commonlib.toast;

import android.graphics.Color;
import android.view.Gravity;

public class ToastStyle {
    /**
     * DEFAULT's values also serve as the fallbacks ToastUtils.Config uses for any color or gravity
     * it leaves at zero.
     */
    public static ToastStyle DEFAULT = new ToastStyle(Color.parseColor("#C0C0C0"), Color.parseColor("#FFFFFF"), Gravity.CENTER);
    public static ToastStyle PINK = new ToastStyle(Color.parseColor("#FFB3D9"), Color.parseColor("#FFFFFF"), Gravity.CENTER);
    public static ToastStyle BLUE = new ToastStyle(Color.parseColor("#66DAFF"), Color.parseColor("#FFFFFF"), Gravity.CENTER);

    private int mBackgroundColor;
    private int mTextColor;
    private int mGravity;

    public ToastStyle(int backgroundColor, int textColor, int gravity) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
        mGravity = gravity;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getGravity() {
        return mGravity;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
