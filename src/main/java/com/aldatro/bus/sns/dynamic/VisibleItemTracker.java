/*
 * Watches a RecyclerView with a LinearLayoutManager and works out which visible item is most
 * visible. attach must run before any update. It keeps the list and layout manager and adds a
 * scroll listener that reports the visible range on each scroll and recomputes the top item when
 * scrolling stops. updateVisibleItems asks the ViewVisibilityTracker for a target view inside each
 * visible child and collects the hits in scroll order. notifyTopItem then sorts them by the
 * tracker's comparison and reports the first. The static scrollSuppressed flag is shared by all
 * instances and mutes range reports for all of them.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldatro.bus.sns.visibility.DefaultViewVisibilityTracker;
import com.aldatro.bus.sns.visibility.ViewVisibilityTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 跟踪可见度最高的Item
 *
 */
public class VisibleItemTracker {

    public static boolean scrollSuppressed;
    private static final String TAG = VisibleItemTracker.class.getSimpleName();
    private Context context;
    private VisibleItemListener listener;
    private ViewVisibilityTracker adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * -1 before the first update, so the first update with a visible item counts as scrolling
     * down.
     */
    private int firstVisiblePosition = -1;
    /**
     * Direction of the last change in the first visible position; kept when that position is
     * unchanged.
     */
    private boolean scrollingDown = true;
    private List<VisibleItem> items = new ArrayList<>();


    /**
     * 构造方法
     *
     * @param context
     * @param listener
     */
    public VisibleItemTracker(Context context, VisibleItemListener listener) {
        this.context = context;
        this.listener = listener;
        adapter = new DefaultViewVisibilityTracker();
    }


    /**
     * 设置View Id
     *
     * @param targetViewId
     */
    public void setAdapterOffset(int targetViewId) {
        if (adapter != null) {
            adapter.setViewId(targetViewId);
        }
    }

    /**
     * 关联RecyclerView
     *
     * @param listView
     * @param layoutManager
     */
    public void attach(RecyclerView listView, final LinearLayoutManager layoutManager) {
        this.recyclerView = listView;
        this.layoutManager = layoutManager;
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Range reports come on every scroll callback, but none while the static flag is
                // set.
                if (VisibleItemTracker.this.listener != null && !scrollSuppressed) {
                    VisibleItemTracker.this.listener.onRangeChanged(layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition());
                }
            }
        });
    }

    public void scheduleUpdate() {
        if (recyclerView != null) {
            // Does nothing before attach; otherwise it recomputes the top item one second later on
            // the list's message queue.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVisibleItems();
                }
            }, 1000);
        }
    }

    /**
     * 记录item的数据
     */
    public void updateVisibleItems() {
        // Needs attach first, since layoutManager is only set there.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first != firstVisiblePosition) {
            // E.g. the first visible position moving from 3 to 5 counts as down, from 5 to 3 as
            // up.
            scrollingDown = first > firstVisiblePosition;
            firstVisiblePosition = first;
        }

        items.clear();
        if (scrollingDown) {
            for (int i = first; i <= last; ++i) {
                // The child index is the position minus the first visible position, so child 0 is
                // taken as the first visible item; children without a matching view are skipped.
                View view = adapter.findVisibleView(recyclerView.getChildAt(i - first));
                if (view != null) {
                    VisibleItem visibleItem = new VisibleItem();
                    visibleItem.position = i;
                    visibleItem.view = view;
                    items.add(visibleItem);

                }
            }

        } else {
            // Bottom-up order when scrolling up; the sort below is stable, so on ties the upper
            // item wins when moving down and the lower item when moving up.
            for (int i = last; i >= first; --i) {
                View view = recyclerView.getChildAt(i - first);
                view = adapter.findVisibleView(view);
                if (view != null) {
                    VisibleItem visibleItem = new VisibleItem();
                    visibleItem.position = i;
                    visibleItem.view = view;
                    items.add(visibleItem);
                }
            }
        }

        notifyTopItem();
    }

    private class VisibleItem {
        public int position;
        public View view;
    }

    /**
     * 排序可见Item的显示率
     */
    private void notifyTopItem() {
        // No collected target view means no report.
        if (items.size() == 0) {
            return;
        }
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareVisibility(((VisibleItem) lhs), ((VisibleItem) rhs));
            }

            public int compareVisibility(VisibleItem left, VisibleItem right) {
                // Without a tracker all items compare equal and the first collected item wins.
                return adapter != null ? adapter.computeVisibilityDelta(left.view, right.view) : 0;
            }
        });

        // The item the comparator puts first is reported with its adapter position.
        VisibleItem visibleItem = items.get(0);
        if (listener != null) {
            listener.onTopItemChanged(visibleItem.view, visibleItem.position);
        }
    }


    public interface VisibleItemListener {

        void onRangeChanged(int firstViewPos, int lastViewPos);

        void onTopItemChanged(View topView, int position);
    }

}
