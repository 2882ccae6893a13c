/*
 * Builds and shows toasts whose view is a padded TextView on a rounded GradientDrawable, styled
 * from static settings. init stores a context and returns a Config; its setters collect values
 * that apply() copies into those statics, and until then the built-in defaults hold. Each
 * showToast builds a new Toast. The overloads that take a Context also replace the stored one, and
 * the others reuse it.
 */
package com.base.commonlib.toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Provides rounded-corner text toasts for the application.
 */
public class ToastUtils {
    private static ToastStyle mToastStyle = ToastStyle.DEFAULT;
    /**
     * The content-only showToast overloads depend on this; while it is null they show nothing.
     */
    private static Context mContext;
    private static float cornerRadius = 15f;
    private static float textSize = 12f;
    private static int paddingTop = 20;
    private static int paddingBottom = 20;
    private static int paddingLeft = 20;
    private static int paddingRight = 20;

    /**
     * Set only while queuing is off; it is the toast that the next new toast cancels.
     */
    private static Toast lastToast = null;
    private static boolean allowQueue = true;//如果快速显示多个toast，消息框会一个个排队等待

    private static Toast getToast(CharSequence content, int duration) {
        // If there is no context or the content is null or empty, this returns null and the
        // callers show nothing.
        if (mContext == null || TextUtils.isEmpty(content)) {
            return null;
        }

        Toast toast = new Toast(mContext);

        TextView textView = new TextView(mContext);
        // setPadding and setCornerRadius take pixels, while the text size below is in sp.
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mToastStyle.getBackgroundColor());
        gradientDrawable.setCornerRadius(cornerRadius);

        textView.setBackground(gradientDrawable);
        textView.setText(content);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(mToastStyle.getTextColor());

        toast.setView(textView);
        toast.setGravity(mToastStyle.getGravity(), 0, 0);

        toast.setDuration(duration);

        // With queuing off, building a new toast cancels the previous one, so quick calls replace
        // each other instead of waiting in line.
        if (!allowQueue) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = toast;
        }

        return toast;
    }

    public static Config init(Context context) {
        mContext = context;

        return new Config();
    }

    public static void showToast(Context context, CharSequence content) {
        showToast(context, content, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, CharSequence content, int duration) {
        // Replacing the stored context here means later content-only calls use this context.
        mContext = context;
        Toast toast = getToast(content, duration);
        if (toast != null) {
            toast.show();
        }
    }

    public static void showToast(CharSequence content) {
        showToast(content, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence content, int duration) {
        showToast(mContext, content, duration);
    }

    public static class Config {
        private ToastStyle style;
        private int paddingLeft;
        private int paddingRight;
        private int paddingTop;
        private int paddingBottom;
        private float textSize;
        private float radius;
        private int textColor;
        private int bgColor;
        private int gravity;
        /**
         * This flag tells "not set" apart from zero padding, so explicit zeros passed to
         * setPadding are still applied.
         */
        private boolean setPadding = false;
        private boolean allowQueue = true;

        private Config() {
        }

        public void apply() {
            // This value is always copied, so any apply() that skips setAllowQueue(false) turns
            // queuing back on.
            ToastUtils.allowQueue = allowQueue;
            if (setPadding) {
                ToastUtils.paddingBottom = paddingBottom;
                ToastUtils.paddingTop = paddingTop;
                ToastUtils.paddingLeft = paddingLeft;
                ToastUtils.paddingRight = paddingRight;
            }

            // A radius or text size of zero or less counts as unset, and the current value stays.
            if (radius > 0) {
                ToastUtils.cornerRadius = radius;
            }

            if (textSize > 0) {
                ToastUtils.textSize = textSize;
            }

            // An explicit style wins and the single color and gravity setters are ignored.
            // Otherwise each zero field falls back to DEFAULT; for example, setBgColor(0xFF000000)
            // alone gives a black background, white text and centered placement. Because 0 means
            // unset, a color of exactly 0 also falls back.
            if (style != null) {
                ToastUtils.mToastStyle = style;
            } else {
                int styleBgColor = bgColor == 0 ? ToastStyle.DEFAULT.getBackgroundColor() : bgColor;
                int styleTextColor = textColor == 0 ? ToastStyle.DEFAULT.getTextColor() : textColor;
                int styleGravity = gravity == 0 ? ToastStyle.DEFAULT.getGravity() : gravity;
                ToastUtils.mToastStyle = new ToastStyle(styleBgColor, styleTextColor, styleGravity);
            }
        }

        public Config setAllowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Config setCornerRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Config setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Config setPadding(int top, int bottom, int left, int right) {
            this.paddingTop = top;
            this.paddingBottom = bottom;
            this.paddingLeft = left;
            this.paddingRight = right;
            setPadding = true;
            return this;
        }

        public Config setStyle(ToastStyle style) {
            this.style = style;
            return this;
        }

        public Config setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Config setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }
    }
}
