/*
 * Checks that an ACTION_UP near the right end of an unfocused CustomEditText, where the delete
 * icon would sit, leaves the text untouched. The field is measured and laid out at 300 by 80 so
 * that the touch coordinates fall on it.
 */
package com.gs.android.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEditTextTest {

    @Test
    public void aTapOnTheHiddenDeleteIconOfAnUnfocusedFieldKeepsTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomEditText field = new CustomEditText(activity, Robolectric.buildAttributeSet().build());
        field.setLayoutParams(new ViewGroup.LayoutParams(300, 80));
        field.setText("player@example.com");
        field.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 300, 80);
        // x is the width minus the right padding minus 10; for example, 300 - 20 - 10 = 270. y 40
        // is the vertical middle of the 80 px field.
        float x = 300 - field.getPaddingRight() - 10;
        // The field was never focused, so this lone ACTION_UP is a tap on an unfocused field.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 40, 0));
        assertEquals("player@example.com", field.getText().toString());
    }
}
