/*
 * Finds a visible child view by id inside a parent and measures what percent of a view's height is
 * on screen. Every measurement reuses the single mVisibleRect. computeVisibilityDelta subtracts
 * the container's percent from the media view's percent.
 */
package com.aldatro.bus.sns.visibility;

import android.graphics.Rect;
import android.view.View;

import com.aldatro.bus.sns.R;

public class DefaultViewVisibilityTracker implements ViewVisibilityTracker {

    private final Rect mVisibleRect = new Rect();
    /**
     * Used until setViewId replaces it.
     */
    private int mViewId = R.id.mediaview;

    @Override
    public void setViewId(int viewId) {
        mViewId = viewId;
    }

    @Override
    public View findVisibleView(View parentView) {
        if (parentView != null) {
            View visibleMediaView = parentView.findViewById(mViewId);
            if (visibleMediaView != null
                    && visibleMediaView.getVisibility() == View.VISIBLE) {
                mVisibleRect.setEmpty();
                // getLocalVisibleRect returns false when no part of the view is on screen, so a
                // view that is VISIBLE but scrolled away still yields null.
                if (visibleMediaView.getLocalVisibleRect(mVisibleRect)) {
                    return visibleMediaView;
                }
            }
        }
        return null;
    }

    @Override
    public int computeVisibilityDelta(View containerView, View mediaView) {
        int oldViewVisibleHeight = computeVisiblePercent(containerView);
        int currentViewVisibleHeight = computeVisiblePercent(mediaView);
        // Positive when the media view shows a larger share of itself than the container does.
        return (currentViewVisibleHeight - oldViewVisibleHeight);
    }

    /**
     * Returns 0 to 100; a zero height throws in the division and the catch leaves 0.
     */
    private int computeVisiblePercent(View mediaView) {
        int result = 0;
        try {
            mVisibleRect.setEmpty();
            boolean visible = mediaView.getLocalVisibleRect(mVisibleRect);
            int height = mediaView.getHeight();
            if (!visible) {
                result = 0;
            } else if (isTopVisible()) {
                // Clipped at the top: height 200 and top 50 give (200 - 50) * 100 / 200 = 75.
                result = ((height - mVisibleRect.top) * 100 / height);
            } else if (isBottomVisible(height)) {
                // Clipped at the bottom: height 200 and bottom 120 give 120 * 100 / 200 = 60.
                result = (((mVisibleRect.bottom) * 100 / height));
            } else {
                result = 100;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private boolean isBottomVisible(int height) {
        return mVisibleRect.bottom > 0 && mVisibleRect.bottom < height;
    }

    private boolean isTopVisible() {
        return mVisibleRect.top > 0;
    }
}
