/*
 * Base pager adapter that reuses page views: instantiateItem asks the RecycleBin for a scrapped
 * view of the item's type, passes it or null to getView and adds the result; destroyItem removes
 * the view and files it under its position. Type -1 opts a position out of reuse.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    static final int IGNORE_ITEM_VIEW_TYPE = -1;
    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // Called during construction, so an overriding getViewTypeCount runs before subclass
        // fields are set and must not depend on them.
        recycleBin.initViewTypes(this.getViewTypeCount());
    }

    public void notifyDataSetChanged() {
        // Scrap is reclaimed before the pager is told, so rebuilt pages draw from the trimmed
        // piles.
        this.recycleBin.reclaimScrapViews();
        super.notifyDataSetChanged();
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        int itemViewType = this.getItemViewType(position);
        View view = null;
        if (itemViewType != -1) {
            view = this.recycleBin.obtainView(position, itemViewType);
        }

        view = this.getView(position, view, container);
        container.addView(view);
        return view;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int itemViewType = this.getItemViewType(position);
        if (itemViewType != -1) {
            this.recycleBin.addScrapView(view, position, itemViewType);
        }

    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
