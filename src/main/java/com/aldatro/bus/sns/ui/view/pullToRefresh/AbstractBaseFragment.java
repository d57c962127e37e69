/*
 * Provides the shared state and overlay handling for a paged list fragment. A subclass supplies
 * container and recyclerView, after which onViewCreated adds loading, retry and empty overlays
 * into container, attaches a scroll listener and starts loadData. Scrolling to the end of the list
 * shows a footer and, after a delay, asks the PageCallback for the next page. The loadingMore flag
 * blocks repeat requests until the subclass's onLoadComplete or onLoadFailed clears it. The
 * listener and subclasses share the footer, the mode and the hint strings.
 */
package com.aldatro.bus.sns.ui.view.pullToRefresh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.R;
import com.evvenix.ui.BaseFragment;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.EmptyViewUtils;
import com.evvenix.utils.NetworkUtils;

import in.srain.cube.views.ptr.PtrFrameLayout.Mode;

public abstract class AbstractBaseFragment extends BaseFragment {
	protected RelativeLayout container;
	protected HeaderViewRecyclerView recyclerView;
	protected View footerView;
	protected View loadingView;
	protected View retryView;
	protected View emptyView;

	/**
	 * Load-more triggers only when mode is LOAD_MORE or BOTH; AbstractRecyclerViewFragment also
	 * hands this value back to the refresh layout after every load result.
	 */
	protected Mode mode = Mode.BOTH;

	/**
	 * Set when a next-page request is scheduled and cleared by the load result handlers; while it
	 * is set, both scroll callbacks return early.
	 */
	protected boolean loadingMore;
	/**
	 * Cleared when a later page comes back empty, so reaching the end stops requesting pages until
	 * a successful first load sets it back.
	 */
	protected boolean loadMoreEnabled = true;
	/**
	 * Turns on the early prefetch in onScrollStateChanged; the end-reached trigger in onScrolled
	 * works whether or not this is set.
	 */
	protected boolean autoLoadMore = false;

	/* 提示信息 */
	protected String headerHint;
	protected String loadMoreHint;
	protected String loadMoreEmptyHint;
	protected String loadFailedHint;

	protected PageCallback callback;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires container and recyclerView to already be assigned by the subclass's
		// onCreateView, because the setters and the scroll listener below use them.
		loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.global_empty_loading_community, null);
		retryView = LayoutInflater.from(getActivity()).inflate(R.layout.global_retry_loading, null);
		emptyView = EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_3,
				getString(R.string.data_empty_hint));
		// Each field is assigned before its setter runs, so the setter's remove step targets the
		// same view that it then adds.
		setLoadingView(loadingView);
		setRetryView(retryView);
		setEmptyView(emptyView);
		recyclerView.addOnScrollListener(new LoadMoreScrollListener());
		// loadData runs before setupCallback and initHints, so during that call callback and the
		// hint strings are still null.
		loadData();
		setupCallback();
		initHints();
	}

	protected void setupCallback() {
		// The default callback does nothing; subclasses replace it by overriding setupCallback.
		callback = new PageCallback() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {

			}

			@Override
			public void onRetry() {

			}
		};
	}

	protected void initHints() {
		headerHint = getString(R.string.list_load_header_hint);
		loadMoreHint = getString(R.string.list_load_more_hint);
		loadMoreEmptyHint = getString(R.string.list_load_more_empty_hint);
		loadFailedHint = getString(R.string.list_load_failed_hint);
	}

	abstract protected void loadData();

	public HeaderViewRecyclerView getRecyclerView() {
		return this.recyclerView;
	}

	public void scrollToTop() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
	}

	/**
	 * 载入数据完成
	 *
	 * @param isFirstLoad
	 *            是否是第一次载入数据
	 * @param isSuccess
	 *            是否有数据
	 */
	public abstract void onLoadComplete(boolean isFirstLoad, boolean isSuccess);

	/**
	 * 载入数据失败
	 *
	 * @param isFirstLoad
	 *            是否是第一次载入数据
	 * @param canRetry
	 *            是否提供重试
	 */
	public abstract void onLoadFailed(boolean isFirstLoad, boolean canRetry);

	/**
	 * A null view is ignored; otherwise the previous loading view leaves container and the new one
	 * is added to fill it, left visible.
	 */
	public void setLoadingView(View view) {
		if (view == null)
			return;
		if (loadingView != null) {
			container.removeView(loadingView);
		}
		loadingView = view;
		container.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Added hidden. The click handler reads callback at click time, so it uses whatever callback
	 * setupCallback assigned most recently.
	 */
	public void setRetryView(View view) {
		if (view == null)
			return;
		if (retryView != null)
			container.removeView(retryView);
		retryView = view;
		container.addView(retryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		retryView.setVisibility(View.GONE);
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onRetry();
			}
		});
	}

	public void setEmptyView(View view) {
		if (view == null)
			return;
		if (emptyView != null)
			container.removeView(emptyView);
		emptyView = view;
		container.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
	}

	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (retryView != null) {
			retryView.setVisibility(View.GONE);
		}
	}

	/**
	 * The footer is inflated and added to the list only once, sized to the screen width, and is
	 * reused until hideFooter clears it.
	 */
	protected void showFooter(String msg, boolean isShowLoading, View.OnClickListener listener) {
		if (footerView == null) {
			footerView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer_layout, null);
			footerView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.getScreenWidth(footerView
					.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT));
			recyclerView.addFooterView(footerView);
		}
		footerView.setOnClickListener(listener);
		footerView.findViewById(R.id.loading_progressbar).setVisibility(isShowLoading ? View.VISIBLE : View.GONE);
		TextView textView = (TextView) footerView.findViewById(R.id.laoding);
		textView.setVisibility(View.VISIBLE);
		textView.setText(msg);

		// The message, loading flag and listener are also stored as tags on the footer view.
		footerView.setTag(msg);
		footerView.setTag(R.id.tag_first, isShowLoading);
		footerView.setTag(R.id.tag_second, listener);

		recyclerView.showFooterView(footerView);
	}

	public void hideFooter() {
		Log.e("dev", "hideFooterView ... ");
		// Nulling footerView makes the next showFooter inflate and add a fresh footer.
		if (recyclerView != null) {
			recyclerView.removeFooterView(footerView);
			footerView = null;
		}
	}

	public interface PageCallback {
		void onRefresh();
		void onLoadMore();
		void onRetry();
	}

	/**
	 * 监听载入更多的滑动监听器
	 */
	private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState){
			if (autoLoadMore) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (mode == Mode.LOAD_MORE || mode == Mode.BOTH) {
						if (loadingMore) {
							return;
						}
						LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
						// Prefetch example: with 20 items and position 16 last visible, diff is 4,
						// which falls within 3 to 5 and calls loadMore; at position 19 diff is 1,
						// so only onScrolled's end check can fire.
						int last = layoutManager.findLastVisibleItemPosition();
						int diff =recyclerView.getAdapter().getItemCount()- last;
						if (diff >= 3 && diff <= 5) {
							loadMore();
						}
					}
	             }
			}
			super.onScrollStateChanged(recyclerView,newState);
		}
		@Override
		public void onScrolled(RecyclerView recyclerView, int i, int i1) {
			super.onScrolled(recyclerView, i, i1);
			if (mode == Mode.LOAD_MORE || mode == Mode.BOTH) {
				if (loadingMore) {
					return;
				}
				// canScrollVertically(1) is false once the list cannot move further down, meaning
				// its end is reached.
				if (!recyclerView.canScrollVertically(1)) {
					loadMore();
				}
			}
		}

		private void loadMore() {
			// Reads the fragment's recyclerView field. Nothing happens on an empty adapter or
			// while loadMoreEnabled is off.
			if (recyclerView.getAdapter().getItemCount() > 0 && loadMoreEnabled) {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					// Without network only the failure hint is shown and loadingMore stays false,
					// so the next scroll tries again.
					showFooter(loadFailedHint, false, null);
				} else {
					// Set before the delayed request so that scroll events during the 1000 ms wait
					// and the load itself are ignored.
					loadingMore = true;
					showFooter(loadMoreHint, true, null);
					if (callback != null) {
						recyclerView.postDelayed(new Runnable() {
							@Override
							public void run() {
								callback.onLoadMore();
							}
						},1000);
					}
				}
			}
		}
	}
}
