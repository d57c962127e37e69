package com.evvenix.custom.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A GridLayoutManager that survives a layout pass run while the adapter's data and its
 * notifications disagree (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException): the
 * pass is dropped and the next notification lays the grid out again.
 */
public class WrapGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "WrapGridLayoutManager";

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "layout pass dropped", e);
        }
    }
}
