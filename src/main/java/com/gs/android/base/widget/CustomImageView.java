/*
 * An ImageView that darkens itself while pressed. A touch listener applies a colour matrix filter
 * on press and removes it on release or cancel.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 自定义图片
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // The listener is a field initialiser, which runs before the constructor body after super,
        // so it is not null here.
        setOnTouchListener(onTouchListener);
    }

    private final OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeLight();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setColorFilter(null);
                    break;
            }
            // Returning false leaves the event to the view's own touch handling, so click
            // listeners still run.
            return false;
        }
    };


    /**
     * change light
     */
    private void changeLight() {
        // The last column adds -80 to each of red, green and blue and leaves alpha alone. A pixel
        // of 200, 100, 50 becomes 120, 20, 0 after clamping at zero.
        int brightness = -80;
        ColorMatrix colorMatrix = new ColorMatrix();
        float[] matrix = new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        };
        colorMatrix.set(matrix);
        setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }


}
