/*
 * A LinearLayout that passes every touch event reaching it to recordTouch on the ad handler from
 * AppManager before normal dispatch. Any exception from that call is caught and dropped, so child
 * views still receive the event.
 */
package com.aldatro.bus.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evvenix.base.AppManager;

public class AdvertContainerLayout extends LinearLayout {

    public AdvertContainerLayout(Context context) {
        super(context);
    }

    public AdvertContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            AppManager.getInstance().getAdHandler().recordTouch(ev);
        } catch (Exception e) {

        }
        // The result of normal dispatch is returned unchanged, so recording does not affect which
        // view handles the touch.
        return super.dispatchTouchEvent(ev);
    }
}
