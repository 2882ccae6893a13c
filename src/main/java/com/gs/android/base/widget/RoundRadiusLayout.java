/*
 * A FrameLayout that clips its children to a rounded rectangle whose corners can each be turned on
 * or off. dispatchDraw builds the clip path on every draw from the current radius and corner
 * flags. Both setters invalidate, so a change shows on the next draw.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 圆角布局
 *
 */
public class RoundRadiusLayout extends FrameLayout {

    private boolean mTopLeftEnabled = true;
    private boolean mTopRightEnabled = true;
    private boolean mBottomLeftEnabled = true;
    private boolean mBottomRightEnabled = true;

    private float mCornerRadius = CORNER_RADIUS_DEFAULT;
    private static final float CORNER_RADIUS_DEFAULT = 10f;

    public RoundRadiusLayout(Context context) {
        this(context, null);
    }

    public RoundRadiusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer makes clipPath take effect on Android versions whose hardware rendering
        // does not support it.
        setLayerType( View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets restoreToCount drop the clip after the children are drawn.
        int count = canvas.save();
        Path path = new Path();
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // The array holds eight values, an x and a y radius per corner, in the order addRoundRect
        // expects: top-left, top-right, bottom-right, bottom-left. With radius 10 and only the top
        // corners on, it is 10,10,10,10,0,0,0,0.
        float radii[]={0f,0f,0f,0f, 0f,0f,0f,0f,};

        if (mTopLeftEnabled) {
            radii[1] = radii[0] = mCornerRadius;
        }
        if (mTopRightEnabled) {
            radii[3] = radii[2] = mCornerRadius;
        }
        if (mBottomRightEnabled) {
            radii[5] = radii[4] = mCornerRadius;
        }
        if (mBottomLeftEnabled) {
            radii[7] = radii[6] = mCornerRadius;
        }
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    public void setCornerEnabled(boolean topLeft, boolean topRight, boolean bottomLeft,
                                 boolean bottomRight) {
        mTopLeftEnabled = topLeft;
        mTopRightEnabled = topRight;
        mBottomLeftEnabled = bottomLeft;
        mBottomRightEnabled = bottomRight;
        invalidate();
    }

    public void setRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }
}
