package com.evvenix.custom.widget.slidr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets a page be closed by swiping it to the right from its left edge: the page's content is put
 * into a panel that follows the finger; let go past a third of the width (or flung right) the page
 * slides out and the activity finishes, otherwise it slides back.
 */
public final class SwipeBackHelper {

    private SwipeBackHelper() {
    }

    public static void attach(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        decorView.removeViewAt(0);

        // The window turns see-through so the page below shows while this one slides; the content
        // keeps the window's background.
        Drawable windowBackground = decorView.getBackground();
        if (content.getBackground() == null) {
            content.setBackground(windowBackground);
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SwipePanel panel = new SwipePanel(activity, content);
        panel.addView(content);
        decorView.addView(panel, 0);
    }

    static class SwipePanel extends FrameLayout {
        private final Activity activity;
        private final View content;
        private final ViewDragHelper dragHelper;
        private final int minimumFlingVelocity;
        private boolean closing;

        SwipePanel(Activity activity, View content) {
            super(activity);
            this.activity = activity;
            this.content = content;
            dragHelper = ViewDragHelper.create(this, new DragCallback());
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
            minimumFlingVelocity = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        private class DragCallback extends ViewDragHelper.Callback {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                dragHelper.captureChildView(content, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int left = releasedChild.getLeft();
                closing = left > getWidth() / 3 || (left > 0 && xvel > minimumFlingVelocity);
                dragHelper.settleCapturedViewAt(closing ? getWidth() : 0, releasedChild.getTop());
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE && closing && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
