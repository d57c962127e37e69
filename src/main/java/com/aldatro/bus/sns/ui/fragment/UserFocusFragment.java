/*
 * Shows the feed of posts from followed users as a pull-to-refresh list under a header whose
 * manage button opens the follow list. The first load waits until the view exists and the page is
 * visible. It shows any cached list at once, then asks the server for newer items, while paging
 * reads older items from the last shown one. Each request records its direction in readDirection,
 * and the success and error handlers read it back through isLoadingMore to choose between refresh
 * and paging behaviour. Scrolling past two screen heights posts a ChangeRadioEvent, and any
 * AttentionEvent triggers a refresh.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.EmptyViewUtils;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.event.AttentionEvent;
import com.aldatro.bus.sns.event.ChangeRadioEvent;
import com.aldatro.bus.sns.ui.activity.FollowActivity;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFocusFragment extends PersonBaseFragment {

    /**
     * Also sent to the server as read_direction. isLoadingMore treats TYPE_REFRESH as its true
     * case, so the refresh branches of onSuccess and onError run for direction 1.
     */
    protected static final int TYPE_REFRESH = 1;
    protected static final int TYPE_LOAD_MORE = 2;
    private String tag = UserFocusFragment.class.getSimpleName();
    /**
     * isUserVisible and pendingInit together gate the first load. Whichever of onViewCreated and
     * setUserVisibleHint comes last finds both true, and initDataIfVisible then clears pendingInit
     * so the load runs once per view.
     */
    protected boolean isUserVisible = false;
    protected boolean pendingInit = false;
    protected int readDirection = 0;
    /**
     * Cursor sent with each request. "0" for both lastId and lastTime asks for the list from the
     * start, as onRetry and the first plain load do.
     */
    protected String lastId = "0";
    protected String lastTime = "0";
    /**
     * Set once in onCreate; twice this value is the scroll distance that flips changeRadio.
     */
    private int screenHeight;
    /**
     * Running sum of vertical scroll deltas since the view was set up or resetScroll ran; the
     * position is never read back from the RecyclerView itself.
     */
    private int scrollOffset = 0;
    /**
     * True while the list is past the threshold, so each crossing posts only one ChangeRadioEvent.
     */
    private boolean changeRadio;
    private View headerView;
    private View focusManageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenHeight = DensityUtils.getScreenHeight(getActivity());
        // Paired with the unregister in onDestroy, so AttentionEvent reaches the fragment for its
        // whole lifetime, not only while a view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before super.onCreateView so headerView already exists when onViewCreated adds
        // it to the list.
        headerView = inflater.inflate(R.layout.item_home_focus_header, null, false);
        focusManageView = headerView.findViewById(R.id.focus_manage);
        focusManageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(UserFocusFragment.this.getActivity(), FollowActivity.class);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spacingDecoration.setHeaderEnabled(true);
        // The header takes adapter position 0, so data positions shift by one; header spacing is
        // enabled to match.
        adapter.setHeaderOffset(1);
        adapter.setDisplayMode(1);
        recyclerView.addHeaderView(headerView);
        pendingInit = true;
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_3, getString(R.string.data_empty_hint_3)));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                // Notify once when the list is scrolled past two screen heights, and once when it comes back
                if (scrollOffset >= (2 * screenHeight)) {
                    if (!changeRadio) {
                        changeRadio = true;
                        ChangeRadioEvent changeRadioEvent = new ChangeRadioEvent();
                        changeRadioEvent.setChangeRadio(true);
                        EventBus.getDefault().post(changeRadioEvent);
                    }
                } else {
                    if (changeRadio) {
                        changeRadio = false;
                        ChangeRadioEvent changeRadioEvent1 = new ChangeRadioEvent();
                        changeRadioEvent1.setChangeRadio(false);
                        EventBus.getDefault().post(changeRadioEvent1);
                    }
                }
            }
        });

        // Covers the case where the page became visible before the view was created.
        initDataIfVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Hands the dao the same tag that loadData attaches to its requests.
        if (dynamicDao != null) {
            dynamicDao.onDestroy(tag);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        initDataIfVisible();
        if (isVisibleToUser) {
            resumeVideo();
            // Refreshes on return only when a list is already shown and the parent reports its
            // focus reminder as shown. The cast requires this fragment to be hosted in a
            // HomeFragment.
            if (listBean != null && ((HomeFragment) getParentFragment()).isFocusRemindShown()) {
                autoRefresh();
            }
        } else {
            stopVideo();
        }
    }

    @Override
    public void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                // Refresh asks for items newer than the first shown item and the list's last_time.
                // With nothing shown, both stay "0" and the whole list is fetched.
                lastId = "0";
                lastTime = "0";
                if (listBean != null && listBean.getData() != null && listBean.getData().size() > 0) {
                    lastId = listBean.getData().get(0).getId();
                }
                if (listBean != null && listBean.getLast_time() != null) {
                    lastTime = listBean.getLast_time();
                }
                ignoreResume = false;
                loadData(TYPE_REFRESH);
            }

            @Override
            public void onLoadMore() {
                // Pages from the last shown item's id and create_time in direction 2; with an
                // empty list nothing is requested.
                if (listBean != null && listBean.getData() != null && listBean.getData().size() > 0) {
                    int len = listBean.getData().size();
                    DynamicListBean.DataBean lastBean = listBean.getData().get(len - 1);
                    lastId = lastBean.getId();
                    lastTime = String.valueOf(lastBean.getCreate_time());
                    loadData(TYPE_LOAD_MORE);
                }
            }

            @Override
            public void onRetry() {
                // Retry drops the cursor entirely and reloads from the start.
                lastId = "0";
                lastTime = "0";
                loadData(TYPE_REFRESH);
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttentionEvent(AttentionEvent attentionEvent) {
        Log.e(tag, "DynamicListFragment onAttentionEventBus isLogin=" + attentionEvent.isAttentioned());
        // Every follow change reloads the feed, whatever the event's flag holds.
        autoRefresh();
    }

    protected void loadData(int direction) {
        // Allows one request at a time; a call made while loading is dropped, not queued. onError
        // clears the flag for actions 100 and 111.
        if (loading) {
            return;
        }
        loading = true;
        this.readDirection = direction;

        HashMap<String, String> pmaps = new HashMap<String, String>();
        pmaps.put("params[last_id]", lastId);
        pmaps.put("params[list_size]", "20");
        // direction doubles as read_direction for the server: 1 reads newer than lastId/lastTime,
        // 2 reads older. isLoadingMore() later reads the same value back.
        pmaps.put("params[read_direction]", String.valueOf(direction));
        pmaps.put("params[last_time]", lastTime);
        pmaps.put("api", ApiEndpoints.USER_DYNAMIC_LIST);
        // Action code 100 routes the reply to the case 100 branches of onSuccess and onError.
        dynamicDao.getUserDynamicList(pmaps, 100, false, tag);
    }

    private void initDataIfVisible() {
        if (!isUserVisible || !pendingInit) {
            return;
        }
        pendingInit = false;
        // Cached items are shown first. With a cache an automatic refresh fetches newer data;
        // without one a plain refresh read runs.
        loadCachedData();
        if (listBean != null) {
            autoRefresh();
        } else {
            loadData(TYPE_REFRESH);
        }
    }

    private void loadCachedData() {
        DynamicListBean result = getCachedBean();
        // An empty cached list is ignored, leaving listBean null so initDataIfVisible falls back
        // to loadData.
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            listBean = result;
            adapter.setData(listBean.getData());
            loadingHelper.scheduleUpdate();
        }
    }

    protected DynamicListBean getCachedBean() {
        return CacheManager.getInstance().getSnsCache().getFocusList();
    }

    @Override
    public void onSuccess(int action, BaseBean result) {
        if (!isAdded()) {
            return;
        }
        super.onSuccess(action, result);
        switch (action) {
            case 100: {
                DynamicListBean taskResult = (DynamicListBean) result;
                // Only refresh reads are handled here. A non-empty reply with unread items pops a
                // hint on the parent, capped at 99+ from 100 up (150 shows 99+, 7 shows 7), and is
                // saved as the cached focus list. An empty reply clears the shown list and the
                // cache.
                if (isLoadingMore()) {
                    if (taskResult != null && taskResult.getData() != null && taskResult.getData().size() > 0) {
                        int unReadNum = taskResult.getUn_read_num();
                        if (unReadNum > 0) {
                            ((HomeFragment) getParentFragment()).showPopupHint(String.format("有%s条更新", unReadNum >= 100 ? "99+" : unReadNum));
                            CacheManager.getInstance().getSnsCache().saveFocusList(taskResult);
                        }
                    } else {
                        listBean = null;
                        adapter.setData(null);
                        CacheManager.getInstance().getSnsCache().clearFocusList();
                        onLoadComplete(true, false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onStart(int taskType) {
        super.onStart(taskType);
        ((HomeFragment) getParentFragment()).hideFocusDot();
    }

    @Override
    public void onError(VolleyError error, int action) {
        boolean showLoadingError = false;
        switch (action) {
            case 100:
            case 111:
                loading = false;
                // On a refresh read the full error state appears only when no list is shown. With
                // a list, the parent shows a popup hint instead, guarded by isAdded because
                // getString needs an attached fragment. A failed page read always asks for the
                // error state.
                if (isLoadingMore()) {
                    if (listBean == null) {
                        showLoadingError = true;
                    }
                    if (listBean != null && isAdded()) {
                        ((HomeFragment) getParentFragment()).showPopupHint(getString(R.string.list_load_failed_hint));
                    }
                } else {
                    showLoadingError = true;
                }

                onLoadFailed(isLoadingMore(), showLoadingError);
                break;
        }
    }

    /**
     * Reloads and restarts scroll tracking. changeRadio is cleared without posting an event, so
     * the next crossing of the threshold posts true again.
     */
    public void resetScroll() {
        autoRefresh();
        scrollOffset = 0;
        changeRadio = false;
    }

    public boolean isChangeRadio() {
        return changeRadio;
    }

    @Override
    protected boolean isLoadingMore() {
        // True when the last request was a TYPE_REFRESH read.
        return readDirection == TYPE_REFRESH;
    }
}
