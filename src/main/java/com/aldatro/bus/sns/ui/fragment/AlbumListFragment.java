/*
 * Shows one tab's album list with paging, based on the TabInfoBean it receives as an argument.
 * Loading waits until the view exists and the page is visible; loadIfReady then shows the cached
 * list and requests the first page. The fragment is its own AlbumDao listener: tag 100 answers
 * page requests, whose first page replaces the list and cache while later pages are appended. Tag
 * 101 answers a re-fetch of the visible window after login, which is merged in place by id. lastId
 * drives paging ("0" means first page), and separate loading and loadingMore2 flags keep each kind
 * of request from overlapping.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.utils.EmptyViewUtils;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.cache.AlbumSubscriptionCache;
import com.aldatro.bus.sns.dao.AlbumDao;
import com.aldatro.bus.sns.ui.adapter.AlbumListAdapter;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListFragment extends AbstractRecyclerViewFragment implements AdvertDataListener {

    /**
     * Argument key for the TabInfoBean given to newInstance.
     */
    public static final String PAGE_TYPE_KEY = "page_type";

    /**
     * Request code whose result, handled in onActivityResult, replaces one row with an updated
     * album.
     */
    public static final int REQUEST_CODE_CONTENT = 701;
    /**
     * Serves as both the log tag and the request tag passed to getAlbumListByFlag.
     */
    private static final String TAG = AlbumFragment.class.getSimpleName();

    private TabInfoBean tabInfo;
    protected AlbumDao albumDao;
    /**
     * Current list, set from the cache or from a first-page response; null until then, which makes
     * onStart show the loading state and makes onLoadMore do nothing.
     */
    private AlbumListBean albumListBean;
    /**
     * Built as type plus tag_id, e.g. type "3" and tag "1" give "31"; it is the cache key and part
     * of the tag passed to albumDao.onDestroy.
     */
    protected String albumCacheKey;
    private GridLayoutManager layoutManager;
    private AlbumListAdapter adapter;
    /**
     * visible and viewCreated must both be true for loadIfReady to load; dataReady records that
     * the first load happened.
     */
    private boolean visible = false;
    private boolean viewCreated = false;
    private boolean dataReady = false;
    /**
     * "0" requests the first page; otherwise it holds the id of the last loaded album, sent as
     * params[last_id].
     */
    protected String lastId = "0";
    protected String listType = "1";
    /**
     * Start index of the window of up to 20 albums that preloadAlbums requests and mergeAlbums
     * replaces.
     */
    private int offset = 0;
    /**
     * Guard for tag 101 requests, cleared by their success or error callback.
     */
    private boolean loadingMore2;
    protected boolean loading;

    /**
     * Message 0 arrives one second after a login event: if logged in, the visible window is
     * fetched again, otherwise the adapter just redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        preloadAlbums(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public static AlbumListFragment newInstance(TabInfoBean tabInfo) {
        Bundle args = new Bundle();
        args.putSerializable(PAGE_TYPE_KEY, tabInfo);

        AlbumListFragment fragment = new AlbumListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumDao = new AlbumDao();
        albumDao.setListener(this);
        Bundle args = getArguments();
        if (null != args) {
            tabInfo = (TabInfoBean) args.getSerializable(PAGE_TYPE_KEY);
            if (null != tabInfo) {
                // Cache key is computed only when a TabInfoBean argument is present, otherwise it
                // stays null.
                albumCacheKey = tabInfo.getType() + tabInfo.getTag_id();
            }
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (albumDao != null) {
            albumDao.onDestroy(TAG + albumCacheKey);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts in load-more mode; a short first page can switch it off in onSuccess.
        setMode(PtrFrameLayout.Mode.LOAD_MORE);
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_9, "专辑为空"));
        viewCreated = true;
        // Called from both here and setUserVisibleHint, because in a ViewPager either event may
        // come first.
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        loadIfReady();
    }

    @Override
    protected void loadData() {
        // One-column grid; the adapter is created with listType.
        layoutManager = new WrapGridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumListAdapter(getActivity(), listType);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {

            @Override
            public void onRefresh() {
                // Refresh and retry both restart at the first page; load more continues from the
                // id of the last album in albumListBean.
                lastId = "0";
                setHeaderVisible(true);
            }

            @Override
            public void onLoadMore() {
                if (null != albumListBean && null != albumListBean.getData()) {
                    int size = albumListBean.getData().size();
                    if (size > 0) {
                        AlbumBean bean = albumListBean.getData().get(size - 1);
                        lastId = bean.getId();
                        setHeaderVisible(false);
                    }
                }
            }

            @Override
            public void onRetry() {
                lastId = "0";
                setHeaderVisible(true);
            }
        };
    }

    @Override
    protected void initHints() {
        super.initHints();
        loadMoreEmptyHint = "下面没有了";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        Log.e(TAG, "AlbumListFragment onLoginEventBus isLogin=" + event.isLogined());
        // Login events before the first load are ignored.
        if (dataReady) {
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void loadIfReady() {
        if (visible && viewCreated) {
            // Clearing viewCreated stops later visibility changes from loading again until a new
            // view is created.
            viewCreated = false;
            restoreCachedData();
            setHeaderVisible(true);
            dataReady = true;
        }
    }

    protected void restoreCachedData() {
        List<AlbumBean> albums = CacheManager.getInstance().getSnsCache().readAlbums(albumCacheKey);
        // An empty or missing cache leaves albumListBean null, so the loading state shows until
        // the first response.
        if (null != albums && albums.size() > 0) {
            albumListBean = new AlbumListBean();
            albumListBean.setData(albums);
            adapter.setAlbums(albumListBean.getData());
        }
    }

    /**
     * Despite its name, this sends the page request: show is passed through to getAlbumListByFlag.
     * It returns while a tag 100 request is pending and adds the same subscribed-album ids as
     * AlbumFragment.requestAlbums.
     */
    protected void setHeaderVisible(boolean show) {
        if (loading) {
            return;
        }
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("params[last_id]", lastId);
        params.put("params[tag_id]", tabInfo != null ? tabInfo.getTag_id() : "");

        List<AlbumBean> list = CacheManager.getInstance().getAlbumCache().getAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY);
        if (!list.isEmpty() && list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                AlbumBean album = list.get(i);
                if (album != null && "1".equals(album.getIs_subscribed())) {
                    params.put("params[ids][" + i + "]", album.getId()+ "-" + album.getUpdate_time());
                }
            }
        }
        albumDao.getAlbumListByFlag(params, 100, show, TAG);
    }


    public void reloadAlbums() {
        if (dataReady) {
            // Restarts from the first page without the header, and only after the first load.
            lastId = "0";
            setHeaderVisible(false);
        }
    }

    // Re-requests the page of 20 albums that ends at the last visible item.
    private void preloadAlbums(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        if (loadingMore2) {
            return;
        }

        List<AlbumBean> beans = null != albumListBean ? albumListBean.getData() : null;
        if (beans != null && beans.size() > 0) {
            // The window ends at the last visible item: lastVisible 34 gives offset 15 (items 15
            // to 34), and lastVisible 5 gives offset 0. The album at offset supplies last_id.
            offset = Math.max(0, lastVisibleItemPosition - 20 + 1);
            AlbumBean bean = beans.get(offset);
            if (null != bean) {
                loadingMore2 = true;
                Map<String, String> params = new HashMap<>();
                params.put("params[last_id]", bean.getId());
                params.put("params[tag_id]", tabInfo != null ? tabInfo.getTag_id() : "");
                List<AlbumBean> list = CacheManager.getInstance().getAlbumCache().getAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY);
                if (!list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        AlbumBean album = list.get(i);
                        if (album != null && "1".equals(album.getIs_subscribed())) {
                            params.put("params[ids][" + i + "]", album.getId()+ "-" + album.getUpdate_time());
                        }
                    }
                }
                albumDao.getAlbumListByFlag(params, 101, false, TAG);
            }
        }
    }

    // Replaces up to 20 albums starting at offset with their refreshed versions.
    private void mergeAlbums(AlbumListBean albums) {
        // Does nothing unless both the response and the current list are non-empty. Response
        // albums are indexed by id, so a duplicate id keeps the last one.
        if (albums != null && albums.getData() != null && albums.getData().size() != 0 && albumListBean.getData() != null && albumListBean.getData().size() > 0) {
            List<AlbumBean> otherList = albums.getData();
            Map<String, AlbumBean> map = new HashMap<>();
            for (AlbumBean bean : otherList) {
                map.put(bean.getId(), bean);
            }
            List<AlbumBean> list = albumListBean.getData();
            // Walks at most 20 positions from offset and stops at the list end, e.g. offset 15 in
            // a 30-item list covers 15 to 29; only albums whose id came back are replaced.
            for (int count = 20, i = offset, len1 = list.size(); count > 0 && i < len1; count--, i++) {
                AlbumBean bean = list.get(i);
                if (null != bean && map.containsKey(bean.getId())) {
                    list.set(i, map.get(bean.getId()));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int tag, BaseBean data) {
        // Responses arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (tag) {
            case 100:
                loading = false;
                AlbumListBean albums = (AlbumListBean) data;
                // isFirstPage is read from lastId, which the paging callbacks set before each
                // request.
                boolean firstPage = isFirstPage();
                if (albums != null && albums.getData() != null && albums.getData().size() != 0) {
                    onLoadComplete(firstPage, true);
                    if (firstPage) {
                        albumListBean = albums;
                        adapter.setAlbums(albums.getData());
                        saveAlbums(albums.getData());
                        if (null != albums.getData()) {
                            // A first page shorter than list_size means there is nothing more to
                            // load: with list_size 20, a 12-item page switches to NONE.
                            setMode(albums.getData().size() < albums.getList_size() ? PtrFrameLayout.Mode.NONE : PtrFrameLayout.Mode.LOAD_MORE);
                        }
                    } else {
                        adapter.addAlbums(albums.getData());
                    }
                } else {
                    onLoadComplete(firstPage, false);
                }
                break;
            case 101:
                loadingMore2 = false;
                mergeAlbums((AlbumListBean) data);
                break;
        }
    }

    protected void saveAlbums(List<AlbumBean> albums) {
        CacheManager.getInstance().getSnsCache().writeAlbums(albumCacheKey, albums);
    }

    @Override
    public void onStart(int tag) {
        if (!isAdded()) {
            return;
        }
        // Shows the loading state only when nothing is displayed yet.
        if (null == albumListBean) {
            showLoading();
        }
    }

    @Override
    public void onError(VolleyError error, int tag) {
        if (!isAdded()) {
            return;
        }
        switch (tag) {
            case 100:
                loading = false;
                // The second argument is true when no list has ever been shown, so the base class
                // can choose between a full-screen failure and a load-more failure.
                onLoadFailed(isFirstPage(), null == albumListBean);
                break;
            case 101:
                // A failed window re-fetch is silent and only clears its guard.
                loadingMore2 = false;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CONTENT:
                    if (null != data) {
                        // Rows outside the adapter's range, including the default -1, are skipped;
                        // a valid position is replaced in albumListBean and redrawn.
                        int position = data.getIntExtra("list_position", -1);
                        AlbumBean bean = (AlbumBean) data.getSerializableExtra("content_info");
                        if (position >= 0 && position < adapter.getItemCount()) {
                            albumListBean.getData().set(position, bean);
                            adapter.notifyItemChanged(position);
                        }
                    }
                    break;
            }
        }
    }

    protected boolean isFirstPage() {
        return "0".equals(lastId);
    }
}
