/*
 * Gives every RecyclerView item the same fixed offsets on all four sides, with one value for all
 * sides or four separate ones.
 */
package com.aldatro.bus.sns.ui.activity;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same space on each side (left, top, right, bottom, in pixels).
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    protected final int left;
    protected final int top;
    protected final int right;
    protected final int bottom;

    public ItemSpaceDecoration(int space) {
        this(space, space, space, space);
    }

    public ItemSpaceDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same offsets apply to every item, so neighbours are separated by the sum of both
        // sides. For example, with space 8 there are 16 pixels between two rows.
        outRect.set(left, top, right, bottom);
    }
}
