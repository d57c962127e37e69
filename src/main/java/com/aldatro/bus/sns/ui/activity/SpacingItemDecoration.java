/*
 * Offsets each feed row by fixed spacing and, when a divider is set, adds room below the row and
 * draws the line there in onDraw. getItemOffsets and onDraw share hasDivider, so the space
 * reserved and the line drawn always match. setDivider, setHeaderEnabled and attachAdapter are
 * meant to be called before layout.
 */
package com.aldatro.bus.sns.ui.activity;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around the rows of a feed and a divider line under each row but the last. With the header
 * enabled the first row (a banner header) gets neither. The attached adapter tells which row is
 * the last data row.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private Drawable divider;
    private int dividerHeight;
    private boolean headerEnabled;
    /**
     * When attached, this adapter's count is taken to leave out the header row; otherwise the
     * RecyclerView's own adapter is used as it is.
     */
    private RecyclerView.Adapter adapter;

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** A line of the given height (pixels) drawn under each row. */
    public void setDivider(Drawable divider, int height) {
        this.divider = divider;
        this.dividerHeight = height;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public void attachAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    private boolean isHeader(int position) {
        return headerEnabled && position == 0;
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        if (divider == null || position == RecyclerView.NO_POSITION || isHeader(position)) {
            return false;
        }
        RecyclerView.Adapter a = adapter != null ? adapter : parent.getAdapter();
        // Example: an attached adapter of 10 items with the header on gives last = 10, so rows
        // 1..9 get a line and row 10 does not. The RecyclerView's adapter with 11 items also gives
        // 10, because no header is added. With no adapter at all, last is -1 and no row gets a
        // line.
        int last = a == null ? -1 : a.getItemCount() - 1 + (headerEnabled && adapter != null ? 1 : 0);
        return position < last;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is being removed yields NO_POSITION and gets the plain spacing with no
        // divider room.
        int position = parent.getChildAdapterPosition(view);
        if (isHeader(position)) {
            // The header row sits edge to edge, with no spacing.
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(left, top, right, bottom + (hasDivider(position, parent) ? dividerHeight : 0));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's margin and the bottom spacing, inside the extra
            // dividerHeight that getItemOffsets reserved.
            int dividerTop = child.getBottom() + lp.bottomMargin + bottom;
            // The line spans the list's width inside its padding, not inset by the left and right
            // spacing.
            divider.setBounds(parent.getPaddingLeft(), dividerTop, parent.getWidth() - parent.getPaddingRight(),
                    dividerTop + dividerHeight);
            divider.draw(c);
        }
    }
}
