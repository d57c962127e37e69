/*
 * Joins fixed header and footer views with a data adapter into one adapter by position offsets.
 * Positions below headers.size() are headers, those at or past headers plus data count are
 * footers, and the rest map to the data position minus the header count. The observer registered
 * in the constructor re-posts each change of the data adapter shifted by the header count, so
 * detach must run before this wrapper is dropped. Header and footer views get holders that are
 * neither recycled nor bound; all other holders go to the data adapter.
 */
package com.aldatro.bus.sns.ui.view.pullToRefresh;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter HeaderViewRecyclerView puts around the data adapter: header rows, then the data
 * rows, then footer rows. getCount() is the number of header rows, i.e. the adapter position of
 * the first data row.
 */
public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The lists are held by reference, not copied, so views added or removed by their owner show
     * up here at once; the owner must send the matching notify calls.
     */
    private final RecyclerView.Adapter dataAdapter;
    private final List<View> headers;
    private final List<View> footers;
    /** Each header or footer view keeps one view type of its own, never reused. */
    private final Map<View, Integer> viewTypes = new IdentityHashMap<>();
    /**
     * Fixed view types count up from Integer.MIN_VALUE + 1, so they clash with a data adapter's
     * types only if that adapter also uses that far negative range.
     */
    private int nextViewType = Integer.MIN_VALUE + 1;
    private final RecyclerView.AdapterDataObserver observer;

    DataAdapter(RecyclerView.Adapter dataAdapter, List<View> headers, List<View> footers) {
        this.dataAdapter = dataAdapter;
        this.headers = headers;
        this.footers = footers;
        // Each data change is shifted past the headers: with 2 headers, 3 items inserted at data
        // position 0 are announced as inserted at adapter position 2.
        observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(getCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(getCount() + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(getCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(getCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are announced one item at a time: with 1 header, moving 2 items from 0 to
                // 5 sends 1→6 and then 2→7.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(getCount() + fromPosition + i, getCount() + toPosition + i);
                }
            }
        };
        // Registered here and removed only in detach.
        dataAdapter.registerAdapterDataObserver(observer);
    }

    /** Stops following the data adapter, once another adapter replaces this one. */
    void detach() {
        dataAdapter.unregisterAdapterDataObserver(observer);
    }

    /** Number of header rows before the data. */
    public int getCount() {
        return headers.size();
    }

    public RecyclerView.Adapter getDataAdapter() {
        return dataAdapter;
    }

    private boolean isHeader(int position) {
        return position < headers.size();
    }

    private boolean isFooter(int position) {
        // With 2 headers and 5 data items, positions 7 and up are footers.
        return position >= headers.size() + dataAdapter.getItemCount();
    }

    private int typeOf(View view) {
        Integer type = viewTypes.get(view);
        if (type == null) {
            // The first request for a view assigns it the next type; the identity map keys by
            // instance, so two equal views still get separate types.
            type = nextViewType++;
            viewTypes.put(view, type);
        }
        return type;
    }

    /**
     * A linear scan of headers, then footers; null means the type belongs to the data adapter.
     * Calling typeOf here also assigns types to views not seen before.
     */
    private View viewOfType(int type) {
        for (View v : headers) {
            if (typeOf(v) == type) return v;
        }
        for (View v : footers) {
            if (typeOf(v) == type) return v;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return headers.size() + dataAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return typeOf(headers.get(position));
        }
        if (isFooter(position)) {
            // With 2 headers and 5 data items, position 8 is footer index 1.
            return typeOf(footers.get(position - headers.size() - dataAdapter.getItemCount()));
        }
        return dataAdapter.getItemViewType(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position) || isFooter(position)) {
            // Header and footer rows have no stable id.
            return RecyclerView.NO_ID;
        }
        return dataAdapter.getItemId(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewOfType(viewType);
        if (view != null) {
            if (view.getLayoutParams() == null) {
                // A view with no layout params gets full width and wrap-content height, as
                // RecyclerView needs its own LayoutParams.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            RecyclerView.ViewHolder holder = new FixedViewHolder(view);
            // Not recyclable, so the single View instance is never put in the pool and handed to
            // another position.
            holder.setIsRecyclable(false);
            return holder;
        }
        return dataAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed holders show their own view as it is; only data holders are bound, at the position
        // minus the header count.
        if (!(holder instanceof FixedViewHolder)) {
            dataAdapter.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!(holder instanceof FixedViewHolder)) {
            dataAdapter.onBindViewHolder(holder, position - headers.size(), payloads);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) dataAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Fixed holders report false without asking the data adapter.
        return !(holder instanceof FixedViewHolder) && dataAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) dataAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) dataAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        dataAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // Header and footer rows take the whole width of a grid.
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The grid's existing lookup is kept for data rows and given data positions, without
            // the header offset.
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position) || isFooter(position)) {
                        // A header or footer takes every span, e.g. all 3 in a 3-span grid.
                        return grid.getSpanCount();
                    }
                    return inner.getSpanSize(position - headers.size());
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        dataAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
