/*
 * An EditText that swaps its background between two drawables on focus, and shows a clear icon at
 * the right only while it has focus and holds text. init loads the icon and the unfocused
 * background. onFocusChanged and onTextChanged decide the icon's visibility by the same rule, and
 * onTouchEvent clears the text when a release lands on the icon. The one-argument constructor
 * skips init, so that form has no icon and no custom background.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gs.android.base.utils.ResourceUtil;

public class CustomEditText extends EditText {

    private Context mContext;
    private Drawable mDrawableDelete;


    public CustomEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        //删除图标
        int idClose = ResourceUtil.getDrawableId(context, "gs_close_circle");
        mDrawableDelete = getResources().getDrawable(idClose);
        // setCompoundDrawables draws a drawable only when its bounds are already set. The 60 by 60
        // pixel box also sets the width of the tap strip tested in onTouchEvent.
        mDrawableDelete.setBounds(0, 0, 60, 60);

        //默认不显示，有文字显示
        setCompoundDrawables(null, null, null, null);
        // This is the unfocused background; onFocusChanged switches it on every focus change.
        setBackground(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "gs_normal_edit_corner24")));
    }


    /**
     * 设置删除图标的显示和隐藏
     *
     * @param visible 是否显示
     */
    private void setDeleteIconVisible(boolean visible, boolean onFocuses) {
        Drawable rightDrawable = visible ? mDrawableDelete : null;
        // Left, top and bottom are set to null each time, so any other compound drawables from XML
        // are replaced.
        setCompoundDrawables(null, null, rightDrawable, null); //画在右边
        invalidate();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        setBackground(focused ? mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "gs_click_edit_corner24")) : mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "gs_normal_edit_corner24")));
        // Losing focus hides the icon even if text remains. Gaining focus shows it only when the
        // length is above zero.
        setDeleteIconVisible(focused && length() > 0, focused);

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // hasFocus is checked because text set from code also lands here; without the check, text
        // set while unfocused would show the icon.
        setDeleteIconVisible(hasFocus() && text.length() > 0, hasFocus());
    }

    /**
     * 监听删除图标的点击事件
     * 如果点击了删除图标，则清空内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only x is tested, against the icon strip at the right edge inside the padding, and only
        // while the icon is shown. With width 300, paddingRight 20 and icon width 60, a release at
        // x 220–280 clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mDrawableDelete != null && getCompoundDrawables()[2] == mDrawableDelete &&
                    event.getX() <= (getWidth() - getPaddingRight()) &&
                    event.getX() >= (getWidth() - getPaddingRight() - mDrawableDelete.getBounds().width())) {
                setText("");
            }
        }

        return super.onTouchEvent(event);
    }
}
