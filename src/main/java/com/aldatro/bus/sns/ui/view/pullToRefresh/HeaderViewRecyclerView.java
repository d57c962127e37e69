package com.aldatro.bus.sns.ui.view.pullToRefresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that shows header views above and footer views below its adapter's rows.
 * setAdapter wraps the adapter in a DataAdapter, which getAdapter returns.
 */
public class HeaderViewRecyclerView extends RecyclerView {
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private DataAdapter dataAdapter;

    public HeaderViewRecyclerView(Context context) {
        super(context);
    }

    public HeaderViewRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderViewRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (dataAdapter != null) dataAdapter.detach();
        dataAdapter = adapter == null ? null : new DataAdapter(adapter, headerViews, footerViews);
        super.setAdapter(dataAdapter);
    }

    /** The adapter given to setAdapter, without the header and footer rows. */
    public Adapter getDataAdapter() {
        return dataAdapter == null ? null : dataAdapter.getDataAdapter();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    /** Adds the view as the last header row; a view already there is not added again. */
    public void addHeaderView(View view) {
        if (view == null || headerViews.contains(view)) return;
        headerViews.add(view);
        if (dataAdapter != null) dataAdapter.notifyItemInserted(headerViews.size() - 1);
    }

    public boolean removeHeaderView(View view) {
        int index = headerViews.indexOf(view);
        if (index < 0) return false;
        headerViews.remove(index);
        if (dataAdapter != null) dataAdapter.notifyItemRemoved(index);
        return true;
    }

    /** Adds the view as the last footer row; a view already there is not added again. */
    public void addFooterView(View view) {
        if (view == null || footerViews.contains(view)) return;
        footerViews.add(view);
        if (dataAdapter != null) dataAdapter.notifyItemInserted(dataAdapter.getItemCount() - 1);
    }

    public boolean removeFooterView(View view) {
        int index = footerViews.indexOf(view);
        if (index < 0) return false;
        int position = dataAdapter != null ? dataAdapter.getItemCount() - footerViews.size() + index : -1;
        footerViews.remove(index);
        if (dataAdapter != null) dataAdapter.notifyItemRemoved(position);
        return true;
    }

    /**
     * Shows the footer view, adding it first if it is not a footer yet. The row is not notified as
     * changed: its one View lays itself out again, and a change would bind it to a second holder.
     */
    public void showFooterView(View view) {
        if (view == null) return;
        if (!footerViews.contains(view)) {
            addFooterView(view);
        }
        view.setVisibility(View.VISIBLE);
    }
}
