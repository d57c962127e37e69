/*
 * Pages forward on the main thread: while autoScroll is set, scrollTask advances one page and
 * reposts itself after interval. A touch-down stops the chain and a lift or cancel restarts it.
 * pausedByTouch remembers that the pause came from a touch. Detaching drops the pending task but
 * keeps autoScroll, so the chain restarts on reattach.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval while auto scroll is on, back to the first
 * page after the last; a touch pauses it until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * In milliseconds. It is read at each posting, so a change applies from the next post.
     */
    private long interval = 1500L;
    private boolean autoScroll;
    private boolean pausedByTouch;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once auto scroll is off, without reposting.
            if (!autoScroll) {
                return;
            }
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps at most one pending task, so repeated starts do not speed up
        // paging.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    /** Moves one page on, wrapping to the first page after the last. */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 3 pages and current item 2, next is 3, which is at least 3, so it wraps to 0.
        setCurrentItem(next >= count ? 0 : next, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Pauses only when scrolling was on, so lifting after a touch on a stopped pager does not
        // start it.
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScroll stays set here, which lets onAttachedToWindow resume.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }
}
