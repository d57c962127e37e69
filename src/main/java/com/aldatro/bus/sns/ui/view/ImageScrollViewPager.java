package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of full-screen zoomable images. A pinch on a page can leave the pager with a pointer
 * index it no longer has; such touch events are dropped instead of crashing the screen.
 */
public class ImageScrollViewPager extends ViewPager {

    /** Page changes of the image pager. */
    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ImageScrollViewPager(Context context) {
        super(context);
    }

    public ImageScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
