/*
 * Shows one tab's feed in a single-column grid, filling it first from a per-tab cache and then
 * from the network through DynamicDao, whose callbacks come back here as onStart, onSuccess and
 * onError under request code 100. Loading starts once, only after the view exists and the page is
 * visible. requestList drops overlapping requests through isLoading, and readDirection tells the
 * callbacks whether a reply replaces the list or extends it. Scroll distance drives
 * ChangeRadioEvent posts. VisibleItemTracker callbacks pick the top item, whose video or GIF media
 * is played, prefetched and reported, and stopMedia halts playback whenever the list is replaced
 * or the page is hidden.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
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
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.base.bean.TabInfoBean;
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

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DynamicListSortFragment extends AbstractRecyclerViewFragment implements AdvertDataListener, VisibleItemTracker.VisibleItemListener {

    /**
     * These values are sent as params[read_direction] and kept in readDirection, so the callbacks
     * know which kind of request they answer.
     */
    private static final int REFRESH_DIRECTION = 1;
    private static final int LOAD_MORE_DIRECTION = 2;

    /**
     * Set in onCreate as type followed by tag id, for example type "a" with tag "5" gives "a5". It
     * keys the SNS cache and, joined to logTag, tags requests so onDestroy can release them.
     */
    private String cacheKey;

    private String logTag = DynamicListSortFragment.class.getSimpleName();

    /**
     * Both this flag and isViewCreated must be true before tryLoadData loads anything.
     */
    private boolean isUserVisible = false;

    /**
     * tryLoadData sets this back to false, so the first load runs only once for each created view.
     */
    private boolean isViewCreated = false;

    private DynamicDao dynamicDao;

    // 读取方向，1：向上刷新，2：向下加载更多
    private int readDirection = 0;

    private TabInfoBean tabInfo;
    private DynamicListAdapter adapter;
    /**
     * The last list that replaced the adapter contents; null means nothing is shown yet, which
     * onRetry, onStart and onError use to choose their behaviour.
     */
    private DynamicListBean dynamicList;

    private Activity hostActivity;

    /**
     * Set in requestList and cleared only in the code-100 branches of onSuccess and onError; while
     * it is true, further requests are dropped.
     */
    private boolean isLoading;

    private GridLayoutManager layoutManager;

    /**
     * Running sum of vertical scroll deltas since the last reset, so scrolling up lowers it again.
     */
    private int scrollOffset = 0;

    /**
     * The state last posted in a ChangeRadioEvent, so an event goes out only when the offset
     * crosses the threshold, not on every scroll.
     */
    private boolean radioChangedByScroll;

    private int screenHeight;

    protected SpacingItemDecoration itemDecoration;

    /**
     * onRefresh clears this so that onStart skips the full loading view for a pull refresh;
     * onStart then sets it back to true.
     */
    protected boolean skipNextRefresh = true;

    /**
     * Set through setIgnoreScroll; while true, scrolling neither moves scrollOffset nor posts
     * events.
     */
    private boolean scrollTrackingPaused;

    private VisibleItemTracker exposureTracker;

    private VideoPlaybackHelper playerController;
    private GifVideoHelper mediaViewController;

    /**
     * Data index of the tracked top item, that is its layout position minus getDataCount(); it
     * stays -1 until the tracker first reports one.
     */
    private int selectedPosition = -1;
    private View selectedView = null;
    /**
     * Inner media index handed to playGifs; onActivityResult can set it, and it is reset to 0 when
     * the top item changes or the page is hidden.
     */
    private int currentItemPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();

        dynamicDao = new DynamicDao();
        dynamicDao.setListener(this);

        Bundle args = getArguments();
        if (args != null) {
            tabInfo = (TabInfoBean) args.getSerializable("page_type");
            // requestList reads tabInfo without a null check, so the fragment needs the
            // "page_type" argument.
            cacheKey = tabInfo.getType() + tabInfo.getTag_id();
        }

        exposureTracker = new VisibleItemTracker(getActivity(), this);
        playerController = new VideoPlaybackHelper(hostActivity);
        mediaViewController = new GifVideoHelper(hostActivity);

        // Cached once and used for the scroll threshold of two screen heights.
        screenHeight = DensityUtils.getScreenHeight(getActivity());
        autoLoadMore = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // Whichever of onViewCreated and setUserVisibleHint comes last with its condition true
        // starts the first load.
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isUserVisible = isVisibleToUser;
        tryLoadData();
        // Becoming visible resumes media for the selected item; becoming hidden stops it.
        updateMediaVisibility(isVisibleToUser);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dynamicDao != null) {
            // Passes the same tag used in requestList, so requests from this instance are
            // released.
            dynamicDao.onDestroy(logTag + cacheKey);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The result carries the row's position and its content; a null bean removes the
                // row and otherwise the row is replaced, but only when the position is inside the
                // adapter's range.
                case 201:
                    if (data != null) {
                        int position = data.getIntExtra("list_position", -1);
                        DynamicListBean.DataBean bean = (DynamicListBean.DataBean) data.getSerializableExtra("content_info");
                        if (position >= 0 && position < adapter.getItemCount()) {
                            if (bean == null) {
                                adapter.removeItem(position);
                            } else {
                                adapter.replaceItem(position, bean);
                            }
                        }
                    }
                    break;
                case 9001:
                    // Stored so that the next bindSelectedMedia passes this index to playGifs for
                    // the selected item.
                    int currentIndex = data.getIntExtra("extra_current_item_position", 0);
                    currentItemPosition = currentIndex;
                default:
                    break;
            }
        }
    }

    @Override
    protected void loadData() {
        // The layout manager, decoration and adapter are created here, so loadData must run before
        // the tracker callbacks and requestList, which use them.
        layoutManager = new WrapGridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        itemDecoration = new SpacingItemDecoration(0, DensityUtils.dip2px(getActivity(), 6.0f), 0, 0);
        // Adds a 0.5 dp divider drawn in colour l_2 between rows.
        itemDecoration.setDivider(new ColorDrawable(getResources().getColor(R.color.l_2)), DensityUtils.dip2px(getActivity(), 0.5f));
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new DynamicListAdapter(getActivity());
        adapter.setDisplayMode(2);
        recyclerView.setAdapter(adapter);
        itemDecoration.attachAdapter(adapter);

        adapter.setClickListener(new DynamicListAdapter.DividerClickListener() {
            @Override
            public void onDividerClick() {
            }

            @Override
            public void onTextClick(String showId) {
                // A non-empty showId stops current media and asks the tracker to re-check which
                // items are visible.
                if (!TextUtils.isEmpty(showId)) {
                    stopMedia();
                    exposureTracker.scheduleUpdate();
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
                // Example: with screenHeight 1920 the threshold is 3840; once the summed dy
                // reaches 3840, true is posted once, and scrolling back below it posts false once.
                if (!scrollTrackingPaused) {
                    scrollOffset = scrollOffset + dy;
                    if (scrollOffset >= screenHeight * 2) {
                        if (!radioChangedByScroll) {
                            radioChangedByScroll = true;
                            ChangeRadioEvent event = new ChangeRadioEvent();
                            event.setChangeRadio(true);
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        if (radioChangedByScroll) {
                            radioChangedByScroll = false;
                            ChangeRadioEvent event = new ChangeRadioEvent();
                            event.setChangeRadio(false);
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            }
        });

        pullToRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the refresh layout or the list hides the parent's unlike guide;
                // returning false lets the touch go on to normal handling.
                if (getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).hideUnlikeGuide();
                }
                return false;
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).hideUnlikeGuide();
                }
                return false;
            }
        });

        // Attached last, once the layout manager and adapter are in place, because the tracker
        // reads positions through them.
        exposureTracker.attach(recyclerView, layoutManager);
    }

    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                // Clearing this makes onStart skip the full loading view while the pull indicator
                // is showing.
                skipNextRefresh = false;
                requestList(REFRESH_DIRECTION);

                if (adapter.getVideoController() != null) {
                    // A pull refresh reloads adverts with true, while the first load in
                    // tryLoadData passes false.
                    adapter.getVideoController().loadAdverts(true);
                }
            }

            @Override
            public void onLoadMore() {
                requestList(LOAD_MORE_DIRECTION);
            }

            @Override
            public void onRetry() {
                // Retry re-requests only when nothing has been shown yet.
                if (dynamicList == null) {
                    requestList(REFRESH_DIRECTION);
                }
            }
        };
    }

    public void setHeaderVisible(boolean headerVisible) {
        // Sets the same flag as setUserVisibleHint but does not start a load or change media
        // playback.
        this.isUserVisible = headerVisible;
    }

    public void setIgnoreScroll(boolean enableRefresh) {
        scrollTrackingPaused = enableRefresh;
    }

    public TabInfoBean getTabInfo() {
        return tabInfo;
    }

    public void resetAndRefresh() {
        autoRefresh();
        // The scroll state is zeroed without posting a ChangeRadioEvent, so listeners keep
        // whatever state was posted last.
        scrollOffset = 0;
        radioChangedByScroll = false;
    }

    public boolean isRadioChanged() {
        return radioChangedByScroll;
    }

    private void loadCachedData() {
        List<DynamicListBean.DataBean> list = getCachedList();
        // Cached items become dynamicList, so a cache hit counts as already loaded in tryLoadData
        // and onRetry.
        if (list != null && list.size() > 0) {
            DynamicListBean bean = new DynamicListBean();
            bean.setData(list);
            dynamicList = bean;
            adapter.setData(dynamicList.getData());
            exposureTracker.scheduleUpdate();
        }
    }

    private void requestList(int direction) {
        // A second request while one is pending is dropped, which keeps readDirection matching the
        // request in flight.
        if (isLoading) {
            return;
        }
        isLoading = true;
        readDirection = direction;

        HashMap<String, String> params = new HashMap<>();
        params.put("params[read_direction]", String.valueOf(direction));
        params.put("params[tag_id]", tabInfo.getTag_id());
        params.put("params[type]", tabInfo.getType());
        params.put("params[list_size]", "20");
        // Wifi is sent as "1" and any other network as "2".
        params.put("params[network_type]", NetworkUtils.isWifi(getActivity()) ? "1" : "2");
        String lastId = "0";
        String lastTime = "0";
        // Load-more paging uses the last item's id and create time as the cursor; with no list
        // loaded, both stay "0".
        if (direction == LOAD_MORE_DIRECTION) {
            if (dynamicList != null && dynamicList.getData() != null) {
                List<DynamicListBean.DataBean> list = dynamicList.getData();
                if (list.size() > 0) {
                    DynamicListBean.DataBean bean = list.get(list.size() - 1);
                    lastId = bean.getId();
                    lastTime = String.valueOf(bean.getCreate_time());
                } else {
                    lastTime = "0";
                    lastId = "0";
                }
            }
        } else {
            if (dynamicList != null && dynamicList.getData() != null) {
                // 跳过类型为3的条目，取第一条其他条目的id
                for (DynamicListBean.DataBean bean: dynamicList.getData()) {
                    if (bean.getItemType() != 3) {
                        lastId = bean.getId();
                        break;
                    }
                }
            }

        }
        params.put("params[last_id]", lastId);
        params.put("params[last_time]", lastTime);

        // Request code 100 is the one the callbacks match; the tag ties the request to this
        // instance for onDestroy.
        dynamicDao.getNewsList(params, 100, false, logTag + cacheKey);
    }

    private void tryLoadData() {
        if (isUserVisible && isViewCreated) {
            isViewCreated = false;
            loadCachedData();
            // With cached data shown, the page goes through the base class's autoRefresh; without
            // it the list is requested directly and adverts load with false.
            if (dynamicList != null) {
                autoRefresh();
            } else {
                requestList(REFRESH_DIRECTION);
                if (adapter.getVideoController() != null) {
                    adapter.getVideoController().loadAdverts(false);
                }
            }
        }
    }

    private boolean isRefreshDirection() {
        return readDirection == REFRESH_DIRECTION;
    }

    private List<DynamicListBean.DataBean> getCachedList() {
        List<DynamicListBean.DataBean> list = CacheManager.getInstance().getSnsCache().getList(cacheKey);
        // An empty cached list is turned into null, so callers need only a null check.
        if (list == null || list.size() <= 0) {
            list = null;
        }
        return list;
    }

    @Override
    public void onSuccess(int requestCode, BaseBean response) {
        // Replies arriving after the fragment has left its activity are ignored.
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 100:
                isLoading = false;
                DynamicListBean dynamicListBean = (DynamicListBean) response;
                // Read when the reply arrives; because isLoading blocks overlapping requests, it
                // still describes this request.
                boolean isRefreshDirection = isRefreshDirection();
                if (isRefreshDirection) {
                    checkHomeHint();
                }
                // An empty refresh keeps the current list, reports whether anything is still shown
                // and shows the failure hint; an empty load-more reports that no more data came.
                if (dynamicListBean == null || dynamicListBean.getData() == null || dynamicListBean.getData().size() == 0) {
                    if (isRefreshDirection) {
                        onLoadComplete(true, dynamicList != null);
                        if (getParentFragment() instanceof HomeFragment) {
                            ((HomeFragment) getParentFragment()).showPopupHint(getString(R.string.list_update_failed));
                        }
                        adapter.notifyDataSetChanged();
                        stopMedia();
                        exposureTracker.scheduleUpdate();
                    } else {
                        onLoadComplete(false, false);
                    }
                } else {
                    onLoadComplete(isRefreshDirection, true);
                    if (isRefreshDirection) {
                        // Only refresh results are written to the cache, so appended pages are not
                        // cached.
                        CacheManager.getInstance().getSnsCache().saveDynamicList(cacheKey, dynamicListBean.getData());
                        int num = dynamicListBean.getUn_read_num();
                        if (num > 0) {
                            if (getParentFragment() instanceof HomeFragment) {
                                ((HomeFragment) getParentFragment()).showPopupHint(String.format("为你叫到%s辆车", (num >= 100 ? "99+" : num)));
                            }
                        } else {
                            if (getParentFragment() instanceof HomeFragment) {
                                ((HomeFragment) getParentFragment()).showPopupHint(getString(R.string.list_update_failed));
                            }
                        }
                        // A successful refresh replaces both dynamicList and the adapter data,
                        // then stops media, since the rows under the players have changed.
                        dynamicList = dynamicListBean;
                        adapter.setData(dynamicListBean.getData());
                        stopMedia();
                        exposureTracker.scheduleUpdate();
                    } else {
                        // Load-more pages go only into the adapter through appendData; dynamicList
                        // is not replaced.
                        adapter.appendData(dynamicListBean.getData());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(int requestCode) {
        // When the flag is set and nothing is loaded yet, the full loading view is shown; a pull
        // refresh left the flag cleared, so it only sets it back.
        if (skipNextRefresh) {
            if (dynamicList == null) {
                showLoading();
            }
        } else {
            skipNextRefresh = true;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (!isAdded()) {
            return;
        }
        boolean isRefreshDirection = isRefreshDirection();
        boolean needReloadCache = false;
        switch (requestCode) {
            case 100:
                isLoading = false;
                if (isRefreshDirection) {
                    checkHomeHint();
                    // A failed refresh asks for a cache reload only when nothing is shown, and
                    // shows a hint otherwise; a failed load-more always passes true.
                    needReloadCache = dynamicList == null;
                    if (dynamicList != null) {
                        if (getParentFragment() instanceof HomeFragment) {
                            ((HomeFragment) getParentFragment()).showPopupHint(getString(R.string.list_load_failed_hint));
                        }
                    }
                } else {
                    needReloadCache = true;
                }
                onLoadFailed(isRefreshDirection, needReloadCache);
                break;
            default:
                break;
        }
    }

    public void updateMediaVisibility(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            bindSelectedMedia();
        } else {
            stopMedia();
            // Hiding the page also resets the inner media index, so media starts from its first
            // entry when shown again.
            currentItemPosition = 0;
        }
    }

    private void bindSelectedMedia() {
        // The catch covers calls made before any item is selected, such as selectedPosition -1 or
        // a null selectedView.
        try {
            DynamicListBean.DataBean bean = adapter.getItem(selectedPosition);
            if (bean != null) {
                playerController.handleItemClick(selectedView, selectedPosition, bean);

                if (mediaViewController != null) {
                    DynamicMediaView mediaView = (DynamicMediaView) selectedView.findViewById(R.id.mediaview);
                    mediaViewController.playGifs(mediaView, selectedPosition, currentItemPosition, bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMedia() {
        if (playerController != null) {
            playerController.onScrollIdle();
        }
        if (mediaViewController != null) {
            mediaViewController.stopPlayback();
        }
    }

    private void checkHomeHint() {
        // Runs only when the cache's app run time value equals 2.
        if (CacheManager.getInstance().getSnsCache().getAppRunTime() == 2) {
            try {
                int pos = getDataCount();
                // Reads the child at index getDataCount() and, if its close button is visible,
                // asks the parent after 1000 ms to show the unlike guide; a missing child throws
                // and is swallowed below.
                View view = recyclerView.getChildAt(pos);
                View v = view.findViewById(R.id.close);
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getParentFragment() instanceof HomeFragment) {
                                ((HomeFragment) getParentFragment()).showUnlikeGuide(getDataCount() >= 1);
                            }
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTopItemChanged(View topView, int topPosition) {
        int baseSize = getDataCount();
        // Layout positions include getDataCount() leading entries, so they are shifted to data
        // indices; for example, with 1 leading entry, position 4 becomes index 3.
        selectedPosition = topPosition - baseSize;
        currentItemPosition = 0;
        selectedView = topView;
        bindSelectedMedia();

        if (dynamicList != null) {
            // Prefetch gets the top index and the visible range, all shifted the same way, so it
            // can parse videos around the top item.
            VideoParseCache.getInstance().prefetchAroundPosition(
                    getActivity(),
                    dynamicList.getData(),
                    topPosition - baseSize,
                    layoutManager.findFirstVisibleItemPosition() - baseSize,
                    layoutManager.findLastVisibleItemPosition() - baseSize);
        }

        adapter.reportShow(selectedPosition);
    }

    @Override
    public void onRangeChanged(int firstPosition, int lastPosition) {
        int baseSize = getDataCount();
        int first = firstPosition - baseSize;
        int last = lastPosition - baseSize;
        // When the playing item leaves the visible range, all players are released and the row at
        // the player's current index is rebound to redraw its idle state.
        if (playerController != null && playerController.isOutOfVisibleRange(first, last)) {
            BusVideoPlayer.releaseAll();
            int currentIndex = PlayerManager.getInstance().getCurrentIndex();
            adapter.notifyItemChanged(currentIndex);
        }

        // A GIF outside the visible range is stopped separately from the video players.
        if (mediaViewController != null && mediaViewController.isOutOfRange(first, last)) {
            mediaViewController.stopPlayback();
        }
    }
}
