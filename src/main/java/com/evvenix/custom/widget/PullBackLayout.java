/*
 * Drags a child vertically through a ViewDragHelper and reports the drag to a PullBackListener.
 * Touch events go to the helper only while the layout is enabled. The helper's callbacks pin the
 * child horizontally, allow it to move only down from its top padding, and report start, progress
 * and release. On release, a cancel settles the child back through computeScroll, while a finish
 * leaves it where it was let go and only tells the listener.
 */
package com.evvenix.custom.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame whose content can be dragged down to close a page. While dragging the listener gets the
 * pulled share of the height (0..1); letting go past a quarter of the height, or flinging down,
 * finishes the pull, anything less lets the content slide back and cancels it. A disabled layout
 * does not pull.
 */
public class PullBackLayout extends FrameLayout {

    public interface PullBackListener {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullFinish();
    }

    private final ViewDragHelper dragHelper;
    private final int minimumFlingVelocity;
    private PullBackListener pullBackListener;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A sensitivity below 1 makes the helper wait for a longer move before it starts a drag,
        // here eight times the usual touch slop.
        dragHelper = ViewDragHelper.create(this, 1f / 8f, new DragCallback());
        minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setPullBackListener(PullBackListener pullBackListener) {
        this.pullBackListener = pullBackListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        try {
            // The helper claims the gesture once the move passes its slop, and from then on the
            // child stops receiving it.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pointer index the helper lost track of (a second finger lifted mid-gesture).
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Returning true keeps the rest of the gesture coming here so that the helper can follow
        // it to release.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the settling child one step; posting another frame repeats it until the
        // child is back in place.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be grabbed, so the layout is meant to hold one content view.
            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper count vertical movement as a drag.
            return getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The child is held at the left padding, so sideways movement is ignored.
            return getPaddingLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The child cannot rise above its resting top, so it only moves down.
            return Math.max(getPaddingTop(), top);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (pullBackListener != null) {
                pullBackListener.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (pullBackListener != null && getHeight() > 0) {
                // With top padding 0 and height 800, a top of 200 reports 0.25; anything past the
                // full height is capped at 1.
                float progress = (float) (top - getPaddingTop()) / getHeight();
                pullBackListener.onPull(Math.min(1f, progress));
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int pulled = releasedChild.getTop() - getPaddingTop();
            // With height 800 the threshold is 200 px; a 150 px pull finishes only if the downward
            // fling is faster than the system minimum, and pulled > 0 stops a fling from rest
            // finishing.
            boolean finish = pulled > getHeight() / 4 || (pulled > 0 && yvel > minimumFlingVelocity);
            if (finish) {
                if (pullBackListener != null) {
                    pullBackListener.onPullFinish();
                }
            } else {
                if (pullBackListener != null) {
                    pullBackListener.onPullCancel();
                }
                // Starts the slide back; the invalidate triggers computeScroll, which drives it
                // frame by frame.
                dragHelper.settleCapturedViewAt(getPaddingLeft(), getPaddingTop());
                invalidate();
            }
        }
    }
}
