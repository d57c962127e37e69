package com.aldatro.bus.sns.ui.view.pullToRefresh;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvenix.base.R;

/**
 * List fragment refreshed by the platform swipe gesture (SwipeRefreshLayout) instead of the pull
 * header, with the paging, footer and loading, retry and empty overlays of AbstractBaseFragment.
 * Subclasses set up the list in initRecyclerView, start their first load themselves (loadData does
 * nothing here) and report with onLoadComplete / onLoadFailed.
 */
public abstract class AbstractSwipeFragment extends AbstractBaseFragment {
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abstract_swipe, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        this.container = (RelativeLayout) view.findViewById(R.id.container);
        this.recyclerView = (HeaderViewRecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getActivity() != null && callback != null) {
                    callback.onRefresh();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        initRecyclerView();
        return view;
    }

    /** Sets the layout manager, decorations and adapter of recyclerView. */
    protected abstract void initRecyclerView();

    @Override
    protected void loadData() {
    }

    /** Scrolls to the top, shows the spinner and asks the callback for a refresh. */
    public void startRefresh() {
        if (recyclerView == null || swipeRefreshLayout == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        swipeRefreshLayout.setRefreshing(true);
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        recyclerView.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * A first load shows the list, or the empty view when isSuccess is false, and resumes paging;
     * a later page that brings nothing shows the "no more" footer and stops paging.
     */
    @Override
    public void onLoadComplete(boolean isFirstLoad, boolean isSuccess) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        loadingMore = false;
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (retryView != null) retryView.setVisibility(View.GONE);
        if (isFirstLoad) {
            recyclerView.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
            if (emptyView != null) emptyView.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
            hideFooter();
            loadMoreEnabled = true;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (isSuccess) {
                hideFooter();
            } else {
                showFooter(loadMoreEmptyHint, false, null);
                loadMoreEnabled = false;
            }
        }
    }

    /**
     * As in AbstractRecyclerViewFragment: a failed first load with the second argument true shows
     * the retry view; a failed later page leaves a footer whose tap asks for the page again.
     */
    @Override
    public void onLoadFailed(boolean isFirstLoad, boolean canRetry) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        loadingMore = false;
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (isFirstLoad) {
            if (canRetry) {
                recyclerView.setVisibility(View.GONE);
                if (retryView != null) retryView.setVisibility(View.VISIBLE);
                if (emptyView != null) emptyView.setVisibility(View.GONE);
            }
            hideFooter();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (canRetry) {
                loadMoreEnabled = true;
                showFooter(loadFailedHint, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null && callback != null) {
                            callback.onLoadMore();
                        }
                    }
                });
            }
        }
    }
}
