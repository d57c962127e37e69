package com.aldatro.bus.sns.visibility;

import android.view.View;

/**
 * Finds a tracked child view and measures how its visible share changes.
 */
public interface ViewVisibilityTracker {
    /**
     * @param viewId 自定义mediaView的id
     */
    void setViewId(int viewId);

    /**
     * 获取一个可见的view
     *
     * @return 若可见返回一个View, 不可见返回为空
     */
    View findVisibleView(View view);

    /**
     * 比较同一个view两次的可见程度
     *
     * @param oldView 旧View
     * @param newView 新View
     * @return 可见程度差值
     */
    int computeVisibilityDelta(View oldView, View newView);
}
