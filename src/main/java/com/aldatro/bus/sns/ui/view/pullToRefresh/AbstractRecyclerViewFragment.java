/*
 * Builds the page around a pull-to-refresh frame that holds the header list and a fallback scroll
 * view with a header area. It answers load results by switching which of the list, loading, empty
 * and retry views is shown. A pull that begins a refresh is forwarded to callback.onRefresh.
 * Results come back through onLoadComplete or onLoadFailed, which end the refresh, restore mode
 * and clear loadingMore. Views registered with addHeaderView sit in headerLayout while the list is
 * hidden and move into the list's header rows once data shows.
 */
package com.aldatro.bus.sns.ui.view.pullToRefresh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evvenix.base.R;
import com.evvenix.utils.DensityUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout.Mode;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecyclerViewFragment extends AbstractBaseFragment{
	protected PtrFrameLayout pullToRefreshLayout;
	protected FrameLayout bottomLayout;
	protected FrameLayout rootLayout;
	protected RelativeLayout videoContainer;
	private PtrCustomHeader header;

	private ScrollView scrollView;
	private LinearLayout headerLayout;
	/**
	 * Views registered through addHeaderView with flag true; setHeaderVisible moves each of them
	 * between headerLayout and the list's header rows.
	 */
	private List<View> headerViews = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_abstract_recyclerview ,container, false);
        videoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
        pullToRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptrframe_layout);
		headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        // container and recyclerView are the inherited fields that the base onViewCreated needs
        // right after this method returns.
        this.container = (RelativeLayout) view.findViewById(R.id.container);
        bottomLayout = (FrameLayout) view.findViewById(R.id.recycle_bottom_layout);
        rootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
        this.recyclerView = (HeaderViewRecyclerView) view.findViewById(R.id.recyclerview);

		header = new PtrCustomHeader(getActivity());
		header.setPadding(0, DensityUtils.dip2px(getActivity(), 15.0f), 0, DensityUtils.dip2px(getActivity(), 10.0f));
		pullToRefreshLayout.setHeaderView((View) header);
		pullToRefreshLayout.addPtrUIHandler((PtrUIHandler) header);
		// Refresh fires on release once the pull passes 0.8 of the header height, and the header
		// stays shown while refreshing.
		pullToRefreshLayout.setResistance(1.7f);
		pullToRefreshLayout.setRatioOfHeaderHeightToRefresh(0.8f);
		pullToRefreshLayout.setDurationToClose(200);
		pullToRefreshLayout.setDurationToCloseHeader(1000);
		pullToRefreshLayout.setPullToRefresh(false);
		pullToRefreshLayout.setKeepHeaderWhenRefresh(true);

		pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Skips the refresh when the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                if (callback != null) {
                    callback.onRefresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull-down check uses whichever view is showing: the list when visible,
                // otherwise the scroll view, as during loading or the empty state.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, (recyclerView.getVisibility() == View.VISIBLE ? recyclerView
                        : scrollView), header);
            }
        });

        return view;
	}

    public FrameLayout getBottomLayout() {
        return bottomLayout;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The base onViewCreated already called loadData, so it is not called again here.
		setupCallback();
		initHints();
		// Runs after initHints so headerHint is already loaded from resources.
		header.setHintText(headerHint);
	}

	public void setContentPaddingBottom(int padding) {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.setPadding(0, 0, 0, padding);
		}
	}

	/**
	 * A null mode is ignored. The value is kept in the field because showLoading and failed first
	 * loads set NONE, and each load result restores this field.
	 */
	public void setMode(Mode mode) {
		if (mode != null) {
			this.mode = mode;
			pullToRefreshLayout.setMode(this.mode);
		}
	}

	public void autoRefresh() {
		// Jumps to the top first, then waits 150 ms before starting the refresh with the header
		// shown.
		recyclerView.scrollToPosition(0);
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshLayout.autoRefresh(true);
				}
			}, 150);
		}
	}

	public void scrollToBottom(int scrollHeight) {
		// With the list visible this jumps to position 1; otherwise the scroll view is moved to
		// its end.
		if (recyclerView.getVisibility() == View.VISIBLE) {
			recyclerView.scrollToPosition(1);
		} else {
			scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}

	public void addHeaderView(View view, boolean flag) {
		if (view == null) return;

		// With flag true the view is recorded, and container is taken from its parent and added to
		// headerLayout's parent with a 15 dp top margin; this move is repeated on every such call.
		if (flag) {
			headerViews.add(view);
			if (container != null) {
				ViewGroup parentView = (ViewGroup) container.getParent();
				parentView.removeView(container);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, DensityUtils.dip2px(getActivity(), 15.0f), 0, 0);

				ViewGroup p = (ViewGroup) headerLayout.getParent();
				p.addView(container, layoutParams);
			}
		} else {
			// With flag false the view is only removed from the list's header rows; it stays in
			// headerViews.
			if (recyclerView != null)
				recyclerView.removeHeaderView(view);
		}
	}

	public int getDataCount() {
		// Returns the header view count when there is any; only when there are none is the adapter
		// cast to DataAdapter for its count. For example, two header views give 2 whatever the
		// data size.
		int count = headerViews.size();
		if(count==0) {
			DataAdapter adapter = (DataAdapter) recyclerView.getAdapter();
			count = adapter.getCount();
		}
		return count;
	}

	@Override
	public void showLoading() {
		super.showLoading();
		// Hides the list and its header rows and turns pulling off with NONE until a load result
		// restores mode.
		setHeaderVisible(false);
		recyclerView.setVisibility(View.GONE);
		pullToRefreshLayout.setMode(Mode.NONE);
	}

	/**
	 * 载入数据完成
	 *
	 * @param isFirstLoad
	 *            是否是第一次载入数据
	 * @param isSuccess
	 *            是否有数据
	 */
	@Override
	public void onLoadComplete(boolean isFirstLoad, boolean isSuccess) {
		// Every result ends the running refresh, restores the pull mode and clears loadingMore,
		// whether the load was a refresh or a next page.
		pullToRefreshLayout.refreshComplete();
		pullToRefreshLayout.setMode(mode);

		if(loadingMore==true) loadingMore = false;

		// On a first load, success shows the list and hides the loading view, while no data shows
		// the empty view instead. Either way the footer is removed and load-more is enabled again.
		if (isFirstLoad) {
			setHeaderVisible(isSuccess);
			if (isSuccess) {
				recyclerView.setVisibility(View.VISIBLE);
				if (loadingView != null) loadingView.setVisibility(View.GONE);
			} else {
				recyclerView.setVisibility(View.GONE);
				if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
				if (retryView != null) retryView.setVisibility(View.GONE);
				if (loadingView != null) loadingView.setVisibility(View.GONE);
			}
			hideFooter();
			loadMoreEnabled = true;
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			// On a later page, data hides the footer; an empty page shows the end hint and stops
			// further load-more requests.
			if (isSuccess) {
				hideFooter();
			} else {
				showFooter(loadMoreEmptyHint, false, null);
				loadMoreEnabled = false;
			}
		}
	}

	/**
	 * 载入数据失败
	 *
	 * @param isFirstLoad
	 *            是否是第一次载入数据
	 * @param canRetry
	 *            是否提供重试
	 */
	@Override
	public void onLoadFailed(boolean isFirstLoad, boolean canRetry) {
		pullToRefreshLayout.refreshComplete();
		pullToRefreshLayout.setMode(mode);

		if(loadingMore==true) loadingMore = false;

		if (isFirstLoad) {
			setHeaderVisible(false);
			// When canRetry is true the retry view takes over and pulling stays off until the next
			// load finishes.
			if (canRetry) {
				recyclerView.setVisibility(View.GONE);
				if (retryView != null) retryView.setVisibility(View.VISIBLE);
				if (loadingView != null) loadingView.setVisibility(View.GONE);
				if (emptyView != null) emptyView.setVisibility(View.GONE);
				pullToRefreshLayout.setMode(Mode.NONE);
			}
			hideFooter();
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			// On a later page with canRetry, the footer shows the failure hint and a tap calls
			// onLoadMore directly, without the 1000 ms delay and without setting loadingMore.
			if (canRetry) {
				loadMoreEnabled = true;
				showFooter(loadFailedHint, false, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (getActivity() != null) {
							if (callback != null) {
								callback.onLoadMore();
							}
						}
					}
				});

			}
		}
	}


	/**
	 * Note the inverse: false (list hidden) shows headerLayout and moves header views into it, true
	 * hides it and moves them back into the list as its header rows.
	 */
	private void setHeaderVisible(boolean show) {
		// Any exception while moving views is caught and printed, leaving the header layout in
		// whatever state it reached.
		try {
			if (!show) {
				// The visibility checks make repeated calls with the same argument do nothing, so
				// the views are not moved twice.
				if (headerLayout.getVisibility() != View.VISIBLE) {
					headerLayout.setVisibility(View.VISIBLE);
					if (headerViews.size() > 0) {
						for (View view : headerViews) {
							// Taken out of the list's header rows and shown in headerLayout.
							recyclerView.removeHeaderView(view);
							// A view can hold only one parent, so it is detached from its current
							// one before headerLayout adds it.
							if (view.getParent() != null) {
								((ViewGroup) view.getParent()).removeView(view);
							}
							headerLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
				}
			} else {
				if (headerLayout.getVisibility() != View.GONE) {
					headerLayout.setVisibility(View.GONE);
					if (headerViews.size() > 0) {
						for (View view : headerViews) {
							// The view leaves headerLayout first so the list can take it as a
							// header row.
							headerLayout.removeView(view);
							recyclerView.addHeaderView(view);
						}
					}
				}
			}
			headerLayout.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
