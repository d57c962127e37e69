/*
 * Shows one tab's feed of dynamic items in a pull-to-refresh list, built from items fetched from
 * the server, a per-tab local cache of recent items, and a per-tab list of saved read IDs. Loading
 * starts once the view exists and the page is visible. A refresh asks the server for the newest
 * items (request flag 100). Each load-more either asks the server for older items while unread
 * items remain, or fetches saved read items by ID in pages of 20 (flag 101), and falls back to the
 * server when those IDs run out. Replies arrive through onSuccess/onError, and the loading flag
 * allows one request at a time. Scroll distance drives ChangeRadioEvent posts, and the
 * visible-item tracker picks the top row whose video or GIFs play.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.PlayerManager;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.IVolleyListener;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.base.builder.BannerViewWarpperView;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;
import com.aldatro.bus.sns.dynamic.VideoParseCache;
import com.aldatro.bus.sns.dynamic.VideoPlaybackHelper;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.event.ChangeRadioEvent;
import com.aldatro.bus.sns.ui.activity.SpacingItemDecoration;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DynamicListFragment extends AbstractRecyclerViewFragment implements IVolleyListener, VisibleItemTracker.VisibleItemListener {

    /**
     * Sent to the server as params[read_direction]. The last value requested is kept in
     * readDirection, and isRefreshing() reads it back to tell a refresh reply from a load-more
     * reply.
     */
    private static final int READ_DIRECTION_NEW = 1;
    private static final int READ_DIRECTION_MORE = 2;

    private Activity activity;
    private String logTag = DynamicListFragment.class.getSimpleName();
    private GridLayoutManager layoutManager;
    private DynamicListAdapter adapter;
    private DynamicDao dynamicDao;
    private int screenHeight;
    /**
     * When true, onScrolled stops accumulating scrollDistance, and the divider click skips its
     * delayed event reset.
     */
    private boolean scrollIgnored;
    /**
     * Tracks whether the last ChangeRadioEvent posted was true, so each show or hide event is
     * posted only once per crossing of the threshold.
     */
    private boolean changeRadioShown;
    /**
     * Set before any request to the DAO and cleared in onSuccess/onError for flags 100 and 101.
     * While it is set, requestList and loadReadedList do nothing.
     */
    private boolean loading;
    private int readDirection;
    private int upTimes = 0;//读取更新的次数
    /**
     * Count of read-ID pages of 20 already fetched. It sets where the next page starts in
     * savedIds, and mergeUnreadIds resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Unread count from the last refresh reply, reduced by the size of each page that follows.
     * While it stays above zero, load-more asks the server instead of paging savedIds.
     */
    private int unreadNum;
    private DynamicListBean listBean;//已读未读的列表Bean
    /**
     * Snapshot of the local cache taken on refresh, before cacheList overwrites it. It is appended
     * under a divider once all unread items have arrived.
     */
    private List<DynamicListBean.DataBean> cachedList;//缓存的列表
    /**
     * Read IDs loaded from the per-tab cache in onCreate. Read items are paged from this list, and
     * persistIds writes it back together with unreadIds.
     */
    private List<String> savedIds;
    private List<String> loadedIds = new ArrayList<>();//存放需要读取的已读的ID列表
    private List<String> unreadIds = new ArrayList<>();//存放已读的未读的ID列表
    /**
     * Size of the cache list last read by getCachedList. It is added to the page offset, so
     * read-ID paging skips that many saved IDs.
     */
    private int cachedCount = 0;
    /**
     * Sum of the vertical scroll deltas since the last reset. It is compared against two screen
     * heights.
     */
    private int scrollDistance = 0;
    protected SpacingItemDecoration itemDecoration;
    private VisibleItemTracker presenter;
    private VideoPlaybackHelper videoController;
    private GifVideoHelper mediaController;
    private View selectedView = null;
    /**
     * Index of the top visible item in the adapter's data, with getDataCount() already subtracted.
     * It starts at -1 until the tracker reports a row.
     */
    private int selectedPosition = -1;
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    /**
     * Cleared by a pull refresh so the next onStart skips the full-page loading view once, then
     * set back to true there.
     */
    protected boolean skipVisibleLoad = true;
    /**
     * Set when the banner records exposure during the first load, so the following refresh skips
     * one advert reload.
     */
    private boolean skipNextRefresh;
    private boolean recommendTab;
    /**
     * Type followed by tag_id. It keys the cached list and the saved read IDs, and is appended to
     * logTag to tag DAO requests. It stays null when no arguments are given.
     */
    private String tabKey;
    private TabInfoBean tabInfo;
    private BannerViewWarpperView.BannerViewHolder bannerWrapper;
    /**
     * Item index inside the top row's media, passed to playGifs. It comes back from the request
     * 9001 result and is reset to 0 when the top row changes or playback stops on hide.
     */
    private int currentItemPosition;

    /**
     * Sets up the DAO, with this fragment as its listener, plus the tab identity, the saved read
     * IDs, the visible-item tracker and the media helpers. autoLoadMore turns on the base class's
     * automatic load-more. It only prepares state, because loading waits for tryLoadData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        dynamicDao = new DynamicDao();
        dynamicDao.setListener(this);
        Bundle args = getArguments();
        if (args != null) {
            // Calls tabInfo.getType() straight away, so arguments without a "page_type" entry
            // would fail here.
            tabInfo = (TabInfoBean) args.getSerializable("page_type");
            tabKey = tabInfo.getType() + tabInfo.getTag_id();
        }
        savedIds = CacheManager.getInstance().getSnsCache().getReadIds(tabKey);
        presenter = new VisibleItemTracker(getActivity(), this);
        videoController = new VideoPlaybackHelper(activity);
        mediaController = new GifVideoHelper(activity);
        screenHeight = DensityUtils.getScreenHeight(getActivity());
        autoLoadMore = true;
    }

    /**
     * Marks the recommend tab by the tab's display name, before the base class builds the view.
     * Only this tab later gets the banner header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (tabInfo != null) {
            if ("推荐".equals(tabInfo.getName())) {
                recommendTab = true;
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * For the recommend tab, a banner holder is built. Once its view exists, the adapter and
     * decoration shift by one header row and the list returns to the top. viewCreated is then set,
     * so tryLoadData can start the first load if the page is already visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (recommendTab) {
            bannerWrapper = new BannerViewWarpperView.BannerViewHolder(getActivity(), BannerViewWarpperView.BannerType.ZIXUN);
            bannerWrapper.setVolleyListener(this);
            bannerWrapper.setViewCreatedListener(new BannerViewWarpperView.ViewCreatedListener() {
                @Override
                public void onCreated(View view) {
                    adapter.setHeaderOffset(1);
                    itemDecoration.setHeaderEnabled(true);
                    recyclerView.addHeaderView(view);
                    recyclerView.scrollToPosition(0);
                }
            });
            bannerWrapper.initView();
        }
        viewCreated = true;
        tryLoadData();
        pullToRefreshLayout.setLoadMoreEnabled(true);
    }

    /**
     * Records visibility, tries the deferred first load, and starts or stops media playback to
     * match the new visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        tryLoadData();
        updateMediaVisibility(isVisibleToUser);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Passes the DAO the same tag (logTag plus tabKey) that every request of this fragment was
     * sent with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dynamicDao != null) {
            dynamicDao.onDestroy(logTag + tabKey);
        }
    }

    /**
     * Request 201 carries back the edited item for list_position. A null content_info removes the
     * row, otherwise the row is replaced. Positions outside 0 to getItemCount()-1 are ignored.
     * Request 9001 only stores the media item index for the next playback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        int position = data.getIntExtra("list_position", -1);
                        DynamicListBean.DataBean info = (DynamicListBean.DataBean) data.getSerializableExtra("content_info");
                        if (position >= 0 && position < adapter.getItemCount()) {
                            if (info == null) {
                                adapter.removeItem(position);
                            } else {
                                adapter.replaceItem(position, info);
                            }
                        }
                    }
                    break;
                case 9001:
                    // Reads data without a null check, unlike the 201 branch.
                    currentItemPosition = data.getIntExtra("extra_current_item_position", 0);
                    break;
            }
        }
    }

    /**
     * Builds the list as a single-column grid with 6dp spacing and a 0.5dp divider in color l_2.
     * It wires the adapter, the click, scroll and touch listeners, and the visible-item tracker.
     * The tracker is attached last, after the layout manager and adapter exist.
     */
    @Override
    protected void loadData() {
        layoutManager = new WrapGridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new SpacingItemDecoration(0, DensityUtils.dip2px(getActivity(), 6.0f), 0, 0);
        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.l_2));
        itemDecoration.setDivider(drawable, DensityUtils.dip2px(getActivity(), 0.5f));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new DynamicListAdapter(getActivity());
        adapter.setDisplayMode(2);
        recyclerView.setAdapter(adapter);
        itemDecoration.attachAdapter(adapter);
        adapter.setClickListener(new DynamicListAdapter.DividerClickListener() {
            @Override
            public void onDividerClick() {
                // Refreshes the list. If the scroll event was shown, it is hidden after 200 ms.
                // The delayed run checks changeRadioShown again because scrolling may already have
                // cleared it.
                autoRefresh();
                if (!scrollIgnored && changeRadioShown) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (changeRadioShown) {
                                scrollDistance = 0;
                                changeRadioShown = false;
                                ChangeRadioEvent event = new ChangeRadioEvent();
                                event.setChangeRadio(false);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onTextClick(String id) {
                if (!TextUtils.isEmpty(id)) {
                    if (savedIds != null && savedIds.contains(id)) {
                        savedIds.remove(id);
                    }
                    stopVideoPlayback();
                    presenter.scheduleUpdate();
                }
            }
        });
        if (adapter.getVideoController() != null) {
            adapter.getVideoController().bindRecyclerView(recyclerView, layoutManager);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with a screen height of 1920px the threshold is 3840px. Scrolling down
                // past it posts one true event, and scrolling back below it posts one false event.
                // Nothing is posted while the state does not change.
                if (!scrollIgnored) {
                    scrollDistance += dy;
                    if (scrollDistance >= screenHeight * 2) {
                        if (!changeRadioShown) {
                            changeRadioShown = true;
                            ChangeRadioEvent event = new ChangeRadioEvent();
                            event.setChangeRadio(true);
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        if (changeRadioShown) {
                            changeRadioShown = false;
                            ChangeRadioEvent event = new ChangeRadioEvent();
                            event.setChangeRadio(false);
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            }
        });
        // Any touch on the refresh layout or the list hides the parent HomeFragment's guide.
        // Returning false lets the touch continue to scrolling and clicks.
        pullToRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).hideUnlikeGuide();
                }
                return false;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).hideUnlikeGuide();
                }
                return false;
            }
        });
        presenter.attach(recyclerView, layoutManager);
    }

    @Override
    protected void setupCallback() {
        // A pull refresh always requests the newest items and records banner exposure as false.
        // Adverts are reloaded unless the first load already set skipNextRefresh, which is
        // consumed here.
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                skipVisibleLoad = false;
                requestList(READ_DIRECTION_NEW);
                if (bannerWrapper != null) {
                    bannerWrapper.trackExposure(false);
                }
                if (skipNextRefresh) {
                    skipNextRefresh = false;
                } else if (adapter.getVideoController() != null) {
                    adapter.getVideoController().loadAdverts(true);
                }
            }

            @Override
            public void onLoadMore() {
                // Unread server items come first, then saved read items. loadReadedList itself
                // switches back to the server when the saved IDs are used up.
                if (unreadNum > 0) {
                    requestList(READ_DIRECTION_MORE);
                } else {
                    loadReadedList();
                }
            }

            @Override
            public void onRetry() {
                // Retries the newest-items request only when nothing has been shown yet.
                if (listBean == null) {
                    requestList(READ_DIRECTION_NEW);
                }
            }
        };
    }

    /**
     * Only stores the flag. Unlike setUserVisibleHint, it starts no load and changes no playback.
     */
    public void setHeaderVisible(boolean visible) {
        visibleToUser = visible;
    }

    public void setScrollIgnored(boolean ignored) {
        scrollIgnored = ignored;
    }

    public TabInfoBean getTabInfo() {
        return tabInfo;
    }

    /**
     * Triggers a refresh and zeroes the scroll tracking without posting an event, so the next
     * crossing of the threshold posts again.
     */
    public void resetScrollState() {
        autoRefresh();
        scrollDistance = 0;
        changeRadioShown = false;
    }

    /**
     * Unread IDs are placed ahead of savedIds in the saved list, in the same order mergeUnreadIds
     * builds them.
     */
    public void persistIds() {
        List<String> list = new ArrayList<>();
        if (unreadIds.size() > 0) {
            list.addAll(unreadIds);
        }
        list.addAll(savedIds);
        CacheManager.getInstance().getSnsCache().saveReadIds(list, tabKey);
    }

    public boolean isChangeRadioShown() {
        return changeRadioShown;
    }

    /** Redraws the rows after their items were changed elsewhere. */
    public void notifyListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 载入缓存的动态列表
     */
    private void loadCachedList() {
        List<DynamicListBean.DataBean> list = getCachedList();
        if (list != null && list.size() > 0) {
            DynamicListBean bean = new DynamicListBean();
            bean.setData(list);
            listBean = bean;
            adapter.setData(listBean.getData());
            presenter.scheduleUpdate();
        }
    }

    /**
     * Builds the form parameters for request flag 100. A load-more sends upTimes plus the ID and
     * create time of the last item in listBean's data, or "0" for both when that list is empty or
     * missing. A refresh sends "0" for all three. Network type is "1" on Wi-Fi and "2" otherwise.
     */
    private void requestList(int readDir) {
        if (!loading) {
            loading = true;
            readDirection = readDir;
            HashMap params = new HashMap<>();
            params.put("params[read_direction]", String.valueOf(readDir));
            params.put("params[tag_id]", tabInfo.getTag_id());
            params.put("params[type]", tabInfo.getType());
            params.put("params[network_type]", NetworkUtils.isWifi(getActivity()) ? "1" : "2");
            if (readDir == READ_DIRECTION_MORE) {
                params.put("params[up_times]", String.valueOf(upTimes));
                String last_id = "0", last_time = "0";
                if (listBean != null && listBean.getData() != null) {
                    List<DynamicListBean.DataBean> list = listBean.getData();
                    if (list.size() > 0) {
                        DynamicListBean.DataBean bean = list.get(list.size() - 1);
                        last_id = bean.getId();
                        last_time = String.valueOf(bean.getCreate_time());
                    }
                }
                params.put("params[last_id]", last_id);
                params.put("params[last_time]", last_time);
            } else {
                params.put("params[up_times]", "0");
                params.put("params[last_id]", "0");
                params.put("params[last_time]", "0");
            }
            dynamicDao.getNewsList(params, 100, false, logTag + tabKey);
        }
    }

    /**
     * 请求已读的列表
     */
    private void loadReadedList() {
        if (!loading) {
            loading = true;
            loadedIds.clear();
            if (savedIds != null) {
                int savedCount = savedIds.size();
                int fromIndex = pageIndex * 20 + cachedCount;
                if (fromIndex < savedCount) {
                    int toIndex = Math.min(fromIndex + 20, savedCount);
                    loadedIds.addAll(savedIds.subList(fromIndex, toIndex));
                }
            }
            int loadCount = loadedIds.size();
            if (loadCount > 0) {
                HashMap params = new HashMap<>();
                for (int i = 0; i < loadCount; i++) {
                    params.put("params[ids][" + i + "]", loadedIds.get(i));
                }
                dynamicDao.getReadedDynamicList(params, 101, false, logTag + tabKey);
            } else {
                loading = false;
                //保存的ID已加载完，继续向服务器请求更多
                requestList(READ_DIRECTION_MORE);
            }
        }
    }

    /**
     * 根据当前是否对用户可见且视图是否已创建来判断是否请求数据
     */
    private void tryLoadData() {
        if (visibleToUser && viewCreated) {
            viewCreated = false;
            //如果已经有缓存列表，从缓存读，否则更新
            loadCachedList();
            if (bannerWrapper != null) {
                bannerWrapper.trackExposure(true);
                skipNextRefresh = true;
            }
            if (listBean != null) {
                autoRefresh();
            } else {
                //始终先加载最新的列表
                requestList(READ_DIRECTION_NEW);
                if (!recommendTab && adapter.getVideoController() != null) {
                    adapter.getVideoController().loadAdverts(false);
                }
            }
        }
    }

    /**
     * Based on the direction of the last requestList call, which is the only request whose reply
     * uses it.
     */
    private boolean isRefreshing() {
        return readDirection == READ_DIRECTION_NEW;
    }

    /**
     * 缓存动态列表，规则为：
     * 1.如果从服务器读到20条或更多新数据，用这些数据代替本地缓存；
     * 2.如果从服务器读取的新数据x小于20条，就再加上前20-x条本地的数据
     */
    private void cacheList(List<DynamicListBean.DataBean> list) {
        if (list != null) {
            int newCount = list.size();
            if (newCount > 0) {
                try {
                    if (newCount >= 20) {
                        CacheManager.getInstance().getSnsCache().saveDynamicList(tabKey, list);
                    } else {
                        List selects = new ArrayList<>();
                        selects.addAll(list);
                        List<DynamicListBean.DataBean> cachedList = getCachedList();
                        if (cachedList != null) {
                            selects.addAll(cachedList.subList(0, Math.min(20 - newCount, cachedList.size())));
                        }
                        CacheManager.getInstance().getSnsCache().saveDynamicList(tabKey, selects);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns null instead of an empty list, so callers check null only. A non-empty result also
     * updates cachedCount, while an empty one leaves it unchanged.
     */
    private List<DynamicListBean.DataBean> getCachedList() {
        List<DynamicListBean.DataBean> list = CacheManager.getInstance().getSnsCache().getList(tabKey);
        if (list != null && list.size() > 0) {
            cachedCount = list.size();
        } else {
            list = null;
        }
        return list;
    }

    /**
     * 把已读的未读ID合并到已保存的ID列表前面，并重置分页计数
     */
    private void mergeUnreadIds() {
        // Runs at the start of a refresh reply, so the items counted unread by the previous
        // refresh become the newest saved read IDs. Paging then restarts from the beginning of
        // savedIds.
        if (unreadIds.size() > 0) {
            savedIds.addAll(0, unreadIds);
            unreadIds.clear();
        }
        upTimes = pageIndex = cachedCount = 0;
    }

    /**
     * Flag 100 handles server pages. On refresh, unread IDs are merged and counters reset, the old
     * cache is captured before being rewritten, and the list is replaced. On load-more the page is
     * appended and upTimes goes up. Flag 101 appends read items in saved order and advances
     * pageIndex. Replies that arrive after the fragment is detached are dropped.
     */
    @Override
    public void onSuccess(int flag, BaseBean object) {
        if (isAdded()) {
            switch (flag) {
                case 100:
                    loading = false;
                    DynamicListBean bean = (DynamicListBean) object;
                    boolean isRefresh = isRefreshing();
                    if (isRefresh) {
                        checkHomeBanner();
                    }
                    if (bean != null && bean.getData() != null && bean.getData().size() != 0) {
                        onLoadComplete(isRefresh, true);
                        if (isRefresh) {
                            mergeUnreadIds();
                            // Must come after mergeUnreadIds and before cacheList. It captures the
                            // items that were cached before this refresh and sets cachedCount to
                            // their number.
                            cachedList = getCachedList();
                            cacheList(bean.getData());
                            unreadNum = bean.getUn_read_num();
                            if (getParentFragment() instanceof HomeFragment) {
                                ((HomeFragment) getParentFragment()).showPopupHint(String.format(getString(R.string.list_update_success), unreadNum));
                            }
                            listBean = bean;
                            adapter.setData(listBean.getData());
                            stopVideoPlayback();
                            presenter.scheduleUpdate();
                        } else {
                            adapter.appendData(bean.getData());
                            upTimes++;
                        }
                        //如果网络更新的未读数量大于0，说明本地的缓存列表是之前的数据，需要显示在更新的数据之后
                        if (unreadNum > 0) {
                            //已读的未读的ID列表
                            unreadIds.addAll(collectIds(bean.getData()));
                            unreadNum -= bean.getData().size();
                            if (unreadNum <= 0 && cachedList != null) {
                                adapter.setDividerEnabled(true);
                                adapter.appendData(cachedList);
                            }
                        }
                    } else if (isRefresh) {
                        // An empty refresh still ends the refresh. Its second argument is true
                        // only if a list is already shown.
                        onLoadComplete(true, listBean != null);
                        if (getParentFragment() instanceof HomeFragment) {
                            ((HomeFragment) getParentFragment()).showPopupHint(getString(R.string.list_update_failed));
                        }
                        adapter.setDividerEnabled(false);
                        adapter.notifyDataSetChanged();
                        stopVideoPlayback();
                        presenter.scheduleUpdate();
                    } else {
                        onLoadComplete(false, false);
                    }
                    break;
                case 101:
                    loading = false;
                    DynamicListBean readedBean = (DynamicListBean) object;
                    if (readedBean != null && readedBean.getData() != null && readedBean.getData().size() != 0) {
                        onLoadComplete(false, true);
                        // Runs before the items are shown, so IDs the server no longer returns are
                        // dropped from savedIds and the page follows the saved order.
                        sortByCachedOrder(readedBean.getData());
                        if (listBean == null) {
                            listBean = readedBean;
                            adapter.setData(listBean.getData());
                        } else {
                            adapter.appendData(readedBean.getData());
                        }
                        pageIndex++;
                    } else {
                        // An empty reply with a bean removes the whole requested page from
                        // savedIds. onLoadComplete then gets true as its first argument only when
                        // this was the first page.
                        if (readedBean != null) {
                            sortByCachedOrder(null);
                        }
                        onLoadComplete(pageIndex == 0, listBean != null);
                    }
                    break;
            }
        }
    }

    /**
     * Called by the DAO when a request starts. The full-page loading view shows only when no list
     * is displayed and the request was not started by a pull refresh.
     */
    @Override
    public void onStart(int flag) {
        if (skipVisibleLoad) {
            if (listBean == null) {
                showLoading();
            }
        } else {
            skipVisibleLoad = true;
        }
    }

    /**
     * A failed refresh asks for retry only when nothing is shown yet; otherwise a popup hint is
     * shown. A failed load-more of either kind always asks for retry. The loading flag is cleared,
     * so the next attempt can run.
     */
    @Override
    public void onError(VolleyError error, int flag) {
        if (isAdded()) {
            boolean retry = false;
            switch (flag) {
                case 100:
                    loading = false;
                    boolean isRefresh = isRefreshing();
                    if (isRefresh) {
                        checkHomeBanner();
                        if (listBean == null) {
                            retry = true;
                        }
                        if (listBean != null && getParentFragment() instanceof HomeFragment) {
                            ((HomeFragment) getParentFragment()).showPopupHint(getString(R.string.list_load_failed_hint));
                        }
                    } else {
                        retry = true;
                    }
                    onLoadFailed(isRefresh, retry);
                    break;
                case 101:
                    loading = false;
                    onLoadFailed(false, true);
                    break;
            }
        }
    }

    /**
     * 可见时开始播放当前条目的视频，不可见时停止播放
     */
    public void updateMediaVisibility(boolean hidden) {
        if (hidden) {
            startVideoPlayback();
        } else {
            stopVideoPlayback();
            currentItemPosition = 0;
        }
    }

    /**
     * 播放顶上的视频
     */
    private void startVideoPlayback() {
        try {
            DynamicListBean.DataBean itemInfo = adapter.getItem(selectedPosition);
            if (itemInfo != null) {
                videoController.handleItemClick(selectedView, selectedPosition, itemInfo);
                if (mediaController != null) {
                    DynamicMediaView contentView = (DynamicMediaView) selectedView.findViewById(R.id.mediaview);
                    mediaController.playGifs(contentView, selectedPosition, currentItemPosition, itemInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVideoPlayback() {
        if (videoController != null) {
            videoController.stopVideo();
        }
        if (mediaController != null) {
            mediaController.stopPlayback();
        }
    }

    /**
     * Items of type 3 are skipped, so their IDs never enter unreadIds or the saved read IDs.
     */
    private List<String> collectIds(List<DynamicListBean.DataBean> srcList) {
        List<String> ids = new ArrayList<>();
        if (srcList != null) {
            for (DynamicListBean.DataBean item : srcList) {
                if (item.getItemType() != 3) {
                    ids.add(item.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Example: loadedIds [a, b, c] with a reply of c and a. Then b is removed from loadedIds and
     * savedIds, and cachedCount drops by 1. This keeps the next page's start, pageIndex*20 plus
     * cachedCount, in line with the shortened savedIds. The reply is then sorted to a, c by index
     * in loadedIds.
     */
    private void sortByCachedOrder(List<DynamicListBean.DataBean> readedList) {
        if (readedList != null && readedList.size() != 0) {
            //服务器没有返回的ID从已保存的ID列表中移除
            int readedCount = readedList.size();
            if (loadedIds.size() != readedCount) {
                List currentIds = new ArrayList();
                for (DynamicListBean.DataBean item : readedList) {
                    currentIds.add(item.getId());
                }
                List removes = new ArrayList();
                Iterator<String> iter = loadedIds.iterator();
                while (iter.hasNext()) {
                    String id = iter.next();
                    if (!currentIds.contains(id)) {
                        removes.add(id);
                        iter.remove();
                    }
                }
                if (savedIds != null) {
                    savedIds.removeAll(removes);
                    cachedCount -= removes.size();
                }
            }
            //列表要按缓存列表的顺序显示
            Collections.sort(readedList, new Comparator() {
                @Override
                public int compare(Object t1, Object t2) {
                    return compareByCachedOrder((DynamicListBean.DataBean) t1, (DynamicListBean.DataBean) t2);
                }

                public int compareByCachedOrder(DynamicListBean.DataBean dataBean, DynamicListBean.DataBean dataBean1) {
                    return loadedIds.indexOf(dataBean.getId()) - loadedIds.indexOf(dataBean1.getId());
                }
            });
        } else if (savedIds != null) {
            savedIds.removeAll(loadedIds);
        }
    }

    /**
     * Only on the second app run, the list child at index getDataCount() is checked for a visible
     * close view. If one is found, the HomeFragment guide is shown after one second, and only
     * while some data count is present. Lookup failures are printed and ignored.
     */
    private void checkHomeBanner() {
        if (CacheManager.getInstance().getSnsCache().getAppRunTime() == 2) {
            try {
                final View close = recyclerView.getChildAt(getDataCount()).findViewById(R.id.close);
                final boolean show = close != null && close.getVisibility() == View.VISIBLE;
                if (show) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getParentFragment() instanceof HomeFragment) {
                                ((HomeFragment) getParentFragment()).showUnlikeGuide(getDataCount() < 1 ? false : show);
                            }
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Positions from the tracker are adapter positions, so getDataCount() is subtracted before
     * indexing data. The media index is reset, the new top row starts playing, video parsing is
     * prefetched around it within the visible range, and its display is reported.
     */
    @Override
    public void onTopItemChanged(View view, int position) {
        int offset = getDataCount();
        selectedPosition = position - offset;
        currentItemPosition = 0;
        selectedView = view;
        startVideoPlayback();
        if (listBean != null) {
            VideoParseCache.getInstance().prefetchAroundPosition(getActivity(), listBean.getData(),
                    position - offset, layoutManager.findFirstVisibleItemPosition() - offset,
                    layoutManager.findLastVisibleItemPosition() - offset);
        }
        adapter.reportShow(selectedPosition);
    }

    /**
     * When the playing video leaves the visible range, all players are released and the row at the
     * player's position is rebound to reset its view. GIF playback stops separately when its row
     * leaves the range.
     */
    @Override
    public void onRangeChanged(int first, int last) {
        int offset = getDataCount();
        first -= offset;
        last -= offset;
        if (videoController != null && videoController.isOutOfVisibleRange(first, last)) {
            BusVideoPlayer.releaseAllVideos();
            int currVideoPosition = PlayerManager.getInstance().getPlayingPosition();
            adapter.notifyItemChanged(currVideoPosition);
        }
        if (mediaController != null && mediaController.isOutOfRange(first, last)) {
            mediaController.stopPlayback();
        }
    }
}
