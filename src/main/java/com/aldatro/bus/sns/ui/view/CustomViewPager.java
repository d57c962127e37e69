/*
 * A ViewPager whose paging can be switched off at runtime. Its drag threshold is doubled, so a
 * swipe must travel twice the usual distance before the pager takes it. Both constructors double
 * the threshold once, and setScrollEnabled flips a flag that both touch handlers read on every
 * event.
 */
package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

//启用或者禁用viewPage滑动
public class CustomViewPager extends ViewPager {

    /**
     * Read on every touch event, so a change takes effect from the next event onward.
     */
    private boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
        doubleTouchSlop();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        doubleTouchSlop();
    }

    private void doubleTouchSlop() {
        //通过反射将父类的触摸滑动阈值加倍
        try {
            Field mTouchSlop = getClass().getSuperclass().getDeclaredField("mTouchSlop");
            mTouchSlop.setAccessible(true);
            int currentTouchSlop = mTouchSlop.getInt(this);
            mTouchSlop.setInt(this, 2 * currentTouchSlop);
        } catch (Exception e) {
            // If the reflection fails in any way, the pager keeps its default slop and the error
            // is only printed.
            e.printStackTrace();
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returning false never intercepts, so touches reach the children and no
        // drag starts.
        return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, the pager consumes nothing and pages cannot be dragged.
        return scrollEnabled ? super.onTouchEvent(ev) : false;
    }
}
