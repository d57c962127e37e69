/*
 * Shows one tab's news feed in a single-column grid, filled first from a per-tab cache and then
 * from the network through DynamicDao with request type 100. Loading waits until the view exists
 * and the fragment is visible: onViewCreated and setUserVisibleHint both call loadIfVisible, which
 * runs once per pendingLoad. requestList allows one request at a time through loading and records
 * whether it is a refresh (1) or load more (2); onSuccess and onError use that to replace or
 * append rows and to report state to the pull-to-refresh base class. Refresh results are written
 * back to the cache, and the visible-item tracker drives video prefetching around the top item.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.VideoParseCache;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.activity.ItemSpaceDecoration;
import com.aldatro.bus.sns.ui.activity.TabSpaceDecoration;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractSwipeFragment;

import java.util.HashMap;
import java.util.List;

/**
 * 首页顶部资讯列表
 */
public class NewsListFragment extends AbstractSwipeFragment implements AdvertDataListener, VisibleItemTracker.VisibleItemListener {
    private final static String TAG = NewsListFragment.class.getSimpleName();
    private DynamicDao dynamicDao;
    private DynamicListAdapter adapter;
    private DynamicListBean cachedList;
    protected RecyclerView.ItemDecoration itemDecoration;
    private TabInfoBean tabInfo;
    private boolean showTab;    //是否需要显示tab切换
    private GridLayoutManager layoutManager;
    /**
     * Tab type plus tag id; keys both the cache and the DAO request tag, so each tab keeps its own
     * cache.
     */
    private String tabKey;

    private VisibleItemTracker loadingHelper;

    /**
     * Set in requestList and cleared only in the type 100 branches of onSuccess and onError; while
     * set, new requests are dropped.
     */
    private boolean loading;
    private boolean visibleToUser = false;
    /**
     * Set in onViewCreated and cleared by loadIfVisible, so the first load runs once per created
     * view even if visibility changes repeatedly.
     */
    private boolean pendingLoad = false;

    /**
     * 1 means refresh and 2 load more, as passed to requestList; 0 until the first request.
     */
    private int loadType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dynamicDao = new DynamicDao();
        dynamicDao.setListener(this);
        final Bundle bundle = getArguments();
        if (null != bundle) {
            tabInfo = (TabInfoBean) bundle.getSerializable("page_type");
            showTab = bundle.getBoolean("isTabShow", false);
            // tabKey is only built when arguments exist, and requestList reads tabInfo, so the
            // "page_type" argument is required.
            tabKey = tabInfo.getType() + tabInfo.getTag_id();
        }
        loadingHelper = new VisibleItemTracker(getActivity(), this);
        loadingHelper.setAdapterOffset(R.id.root_view);


    }

    @Override
    protected void initRecyclerView() {
        layoutManager = new WrapGridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // Both decorations use the same 15dp value; showTab only chooses the decoration class.
        if (showTab) {
            itemDecoration = new TabSpaceDecoration(0,
                    DensityUtils.dip2px(getActivity(), 15.0F),
                    0, 0);
        } else {
            itemDecoration = new ItemSpaceDecoration(
                    0,
                    DensityUtils.dip2px(getActivity(), 15.0F),
                    0, 0);
        }
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new DynamicListAdapter(getActivity());
        adapter.setDisplayMode(2);
        recyclerView.setAdapter(adapter);
        // The tracker is attached after the adapter so it can report top-item and range changes to
        // this fragment.
        loadingHelper.attach(recyclerView, layoutManager);
    }


    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                requestList(1, false);
            }

            @Override
            public void onLoadMore() {
                requestList(2, false);
            }

            @Override
            public void onRetry() {
                // Retry only requests again when nothing is cached; with cached rows on screen it
                // does nothing.
                if (null == cachedList) {
                    requestList(1, true);
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.global_empty_loading_community, null);
        loadingView.findViewById(R.id.global_loading).setBackgroundResource(R.drawable.wljx_empty_load_home);
        setLoadingView(loadingView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Back at the top: a HomeFragmentNew parent gets its app bar expanded.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        Fragment parentFragment = getParentFragment();
                        if (parentFragment != null && parentFragment instanceof HomeFragmentNew) {
                            ((HomeFragmentNew) parentFragment).expandAppBar();
                        }
                    }
                }
            }
        });

        // setUserVisibleHint can arrive before or after the view exists; this flag lets whichever
        // comes second start the load.
        pendingLoad = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        loadIfVisible();
        onUserVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != dynamicDao) dynamicDao.onDestroy(TAG + tabKey);
    }

    public TabInfoBean getTabInfo() {
        return tabInfo;
    }

    /**
     * 子类复写该方法可以处理用户可见时候的逻辑
     */
    public void onUserVisibilityChanged(boolean userVisible) {
    }

    public void reloadData() {
        startRefresh();
    }

    private void loadCachedList() {
        //从缓存中读取数据
        List<DynamicListBean.DataBean> cachedData = CacheManager.getInstance().getSnsCache().getList(tabKey);
        if (null != cachedData && cachedData.size() > 0) {
            DynamicListBean list = new DynamicListBean();
            list.setData(cachedData);
            cachedList = list;
            adapter.setData(cachedList.getData());
        }
    }

    private void loadIfVisible() {
        // Both are needed: a tab built off screen has pendingLoad true but visibleToUser false, so
        // its load waits until the user reaches it.
        if (!(visibleToUser && pendingLoad)) return;
        pendingLoad = false;
        loadCachedList();
        requestList(1, true);
    }

    private void requestList(int type, boolean loadCache) {
        if (loading) return;
        loading = true;
        loadType = type;
        HashMap params = new HashMap<>();
        params.put("tabId", tabInfo.getTag_id());
        String lastMixtureId = "0";
        // Paging cursor: load more sends the id of the last item in cachedList; a refresh, or an
        // empty list, sends "0".
        if (type == 2 && cachedList != null && cachedList.getData() != null) {
            List<DynamicListBean.DataBean> oldData = cachedList.getData();
            if (oldData.size() > 0) {
                lastMixtureId = oldData.get(oldData.size() - 1).getId();
            }
        }

        params.put("lastMixtureId", lastMixtureId);
        // 100 is the request type echoed to onSuccess and onError; the same TAG + tabKey tag is
        // passed to dynamicDao.onDestroy.
        dynamicDao.getNewsList(params, 100, loadCache, TAG + tabKey);
    }

    private boolean isRefreshing() {
        return loadType == 1;
    }

    @Override
    public void onSuccess(int type, BaseBean data) {
        // Results arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (type) {
            case 100:
                loading = false;
                final DynamicListBean res = (DynamicListBean) data;
                final boolean isRefresh = isRefreshing();
                final DynamicListBean temp = res;

                // Empty refresh reports completion with hasCached and turns the divider off; empty
                // load more reports no further data.
                if (temp == null || temp.getData() == null || temp.getData().size() == 0) {
                    // 请求没有数据
                    if (isRefresh) {
                        // 刷新数据为空
                        boolean hasCached = cachedList != null;
                        onLoadComplete(true, hasCached);
                        adapter.setDividerEnabled(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        // 加载更多为空
                        onLoadComplete(false, false);
                    }
                    return;
                }

                // Non-empty result: completion is reported with data present before rows change.
                onLoadComplete(isRefresh, true);

                if (isRefresh) {
                    //保存数据到缓存
                    CacheManager.getInstance().getSnsCache().saveDynamicList(tabKey, temp.getData());
                    cachedList = temp;
                    adapter.setData(cachedList.getData());
                    // After replacing the rows, the tracker is asked to re-evaluate the top item.
                    loadingHelper.scheduleUpdate();
                } else {
                    adapter.appendData(temp.getData());
                }
                break;
        }
    }

    @Override
    public void onStart(int type) {
        // The loading view is shown only when no cached rows are on screen.
        if (cachedList == null) {
            showLoading();
        }
    }

    @Override
    public void onError(VolleyError error, int type) {
        if (!isAdded()) {
            return;
        }
        switch (type) {
            case 100:
                loading = false;
                final boolean isRefreshing = isRefreshing();
                // isEmpty is true for a failed load more or a failed refresh with no cache; a
                // failed refresh with cache passes (true, false), keeping the cached rows.
                final boolean isEmpty = !isRefreshing || cachedList == null;
                onLoadFailed(isRefreshing, isEmpty);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201:
                    if (null != data) {
                        int position = data.getIntExtra("list_position", -1);
                        DynamicListBean.DataBean dataBean = (DynamicListBean.DataBean) data.getSerializableExtra("content_info");
                        // A null content_info means the detail screen dropped the item, so its row
                        // is removed; otherwise the row is replaced.
                        if (position >= 0 && position < adapter.getItemCount()) {
                            if (dataBean == null) {
                                adapter.removeItem(position);
                            } else {
                                adapter.replaceItem(position, dataBean);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onTopItemChanged(View item, int position) {
        // Prefetching needs the current data list; positions are passed as reported, with no
        // header offset.
        if (null != cachedList) {
            VideoParseCache.getInstance().prefetchAroundPosition(
                    getActivity(),
                    cachedList.getData(),
                    position,
                    layoutManager.findFirstVisibleItemPosition(),
                    layoutManager.findLastVisibleItemPosition()
            );
        }
    }

    @Override
    public void onRangeChanged(int startPosition, int endPosition) {

    }
}
