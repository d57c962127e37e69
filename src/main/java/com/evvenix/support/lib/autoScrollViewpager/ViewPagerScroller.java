/*
 * Scroller that forces one fixed duration on every scroll it starts, and can be swapped into a
 * ViewPager so its page changes animate over that time.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
    private int scrollDuration = 500;
    Context context;

    public ViewPagerScroller(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.context = context;
    }

    /**
     * Replaces the pager's internal scroller through reflection so page switches use a fixed duration.
     */
    public void installOn(ViewPager viewPager, int duration) {
        try {
            // ViewPager keeps its scroller in the private field mScroller; if the field cannot be
            // found or set, the exception is ignored and the pager keeps its own scroller and
            // timing.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // The duration is set before the swap so the first scroll already uses it.
            this.setScrollDuration(duration);
            field.set(viewPager, this);
        } catch (Exception ignored) {
        }
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored in favour of scrollDuration, 500 ms unless changed.
        super.startScroll(startX, startY, dx, dy, this.scrollDuration);
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.scrollDuration);
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public int getScrollDuration() {
        return this.scrollDuration;
    }
}
