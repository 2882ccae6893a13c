/*
 * Counts down on a TextView. start disables the view and posts a main-thread message; each message
 * shows the remaining seconds and reposts itself one second later. At zero the prompt text returns
 * and the view is re-enabled. shutdown removes pending messages and leaves the count where it
 * stopped.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;

/**
 * 计时组件
 *
 */
public class CaptchaTextView extends TextView implements Handler.Callback {
    private final Handler handler;
    private int remainSeconds = 60;

    public CaptchaTextView(Context context, AttributeSet attrs) {
        super( context, attrs );
        handler = new Handler( context.getMainLooper(), this );
    }

    @Override
    public boolean handleMessage(Message msg) {

        //倒计时结束
        if (remainSeconds == 0) {
            setText(ResourceUtil.getStringId(getContext(), "gs_string_get_captcha" ));
            remainSeconds = 60;
            setEnabled(true);
        } else {
            // Show, reschedule, then decrement. From 60 the view shows 60 down to 1, one second
            // apart, and the message after 1 finds 0 and restores the prompt.
            setText(String.valueOf(remainSeconds));
            handler.sendEmptyMessageDelayed(0, 1000);
            remainSeconds--;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }


    public void shutdown() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    public void start() {
        handler.sendEmptyMessage(0);
        setEnabled(false);
    }
}
