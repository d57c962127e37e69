package com.aldatro.bus.sns.ui.activity;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ItemSpaceDecoration for a list whose first row is its tab bar: that row gets no space, the
 * others the given space.
 */
public class TabSpaceDecoration extends ItemSpaceDecoration {

    public TabSpaceDecoration(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
