/*
 * A paged, pull-to-refresh list of followed albums, loaded through a DAO request whose callbacks
 * arrive on a shared listener. Three request codes split the work: 100 loads the first page, 101
 * loads more and 102 refreshes. Each code starts the list over or appends to it. The id of the
 * last album received is kept as the cursor for the next load-more request. Scroll-state changes
 * record the first visible row, which the long-press menu uses to choose where to appear. Every
 * DAO request carries the same tag, and the same tag is handed back when the fragment is
 * destroyed.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.support.component.volley.RequestListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.EmptyViewUtils;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumListBean;
import com.aldatro.bus.sns.dao.UserDao;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.adapter.AlbumAdapter;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class FollowAlbumFragment extends AbstractRecyclerViewFragment {
    /**
     * Paging cursor sent with each request; "0" starts from the top, and each successful page
     * replaces it with its last album's id.
     */
    private String lastId = "0";
    private AlbumAdapter albumAdapter;
    /**
     * Holds the data list from the latest first-page or refresh response; load-more pages are
     * appended to it.
     */
    private List<AlbumBean> albums;
    private UserDao albumDao;

    private RequestListener responseListener;
    private com.aldatro.bus.sns.ui.view.popup.ItemMenuPopup albumMenu;
    /**
     * Stays 0 until the first scroll-state change, so before any scrolling the top row counts as
     * first visible.
     */
    private int firstVisiblePosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must be built before the DAO is created, because the next lines bind the
        // listener field to the DAO.
        initListener();
        albumDao = new UserDao();
        albumDao.setListener(responseListener); // 初始化DAO 并绑定里Response监听
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int drawable = R.drawable.empty_icon_3;
        // Shown in place of the list when a first-page or refresh result brings no albums.
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), drawable, "还没有关注任何专辑"));
        recyclerView.setBackgroundResource(R.color.b_2);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    // Updated only when the scroll state changes, not on every scrolled pixel, so
                    // it may lag during a fling.
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
            }
        });
        // Starts in LOAD_MORE mode; a response with fewer items than its reported list size
        // switches to REFRESH mode.
        setMode(PtrFrameLayout.Mode.LOAD_MORE);
        loadFirstPage();
    }


    /**
     * 加载
     */
    private void loadFirstPage() {
        lastId = "0";
        albumDao.getAlbumList(100, "AlbumFragment", lastId, "1", false);
    }


    /**
     * 加载更多
     */
    private void loadMoreAlbums() {
        // Without a network, the load-more failure is reported at once with the same flags as a
        // code-101 error in onError, and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            onLoadFailed(false, true);
        } else {
            albumDao.getAlbumList(101, "AlbumFragment", lastId, "1", false);
        }
    }


    /**
     * 刷新
     */
    private void refreshAlbums() {
        // Resetting both the cursor and the mode lets a list that had switched to REFRESH mode
        // load more pages again after a refresh.
        lastId = "0";
        setMode(PtrFrameLayout.Mode.LOAD_MORE);
        albumDao.getAlbumList(102, "AlbumFragment", lastId, "1", false);
    }


    /**
     * 网络请求监听
     */
    private void initListener() {
        responseListener = new RequestListener() {
            @Override
            public void onSuccess(int reqType, BaseBean baseBean) {
                Log.d("测试","成功");
                // Responses that arrive after the fragment is detached are dropped, because the
                // handling below touches views and the activity.
                if (isAdded()) {
                    switch (reqType) {
                        case 100:
                        case 102:
                            if (baseBean == null) {
                                onLoadComplete(true, false);
                                return;
                            }

                            AlbumListBean bean = (AlbumListBean) baseBean;
                            albums = bean.getData();
                            if (albums == null || albums.size() == 0) {
                                onLoadComplete(true, false);
                                return;
                            }

                            onLoadComplete(true, true);
                            // Example: list_size 20 with 12 albums returned gives 12 < 20, so the
                            // mode switches to REFRESH.
                            int listSize = bean.getList_size();
                            int ziLiaoSize = albums.size();
                            if (ziLiaoSize < listSize) {
                                setMode(PtrFrameLayout.Mode.REFRESH);
                            }

                            List<AlbumBean> list = bean.getData();
                            // The list is known to be non-empty here, so index size-1 is valid; a
                            // null last element leaves the cursor unchanged.
                            AlbumBean t = list.get(ziLiaoSize - 1);
                            if (t != null) {
                                lastId = t.getId();
                            }
                            // The whole list is replaced rather than appended, because codes 100
                            // and 102 both start from cursor "0".
                            albumAdapter.setAlbums(bean.getData());
                            albumAdapter.notifyDataSetChanged();
                            break;

                        case 101:
                            if (baseBean == null) {
                                onLoadComplete(false, false);
                                setMode(PtrFrameLayout.Mode.REFRESH);
                                return;
                            }
                            // Unlike codes 100 and 102, an empty or null load-more result passes
                            // false as the first argument and also switches to REFRESH mode.
                            AlbumListBean bean1 = (AlbumListBean) baseBean;
                            List<AlbumBean> list1 = bean1.getData();
                            if (list1 == null || list1.size() == 0) {
                                onLoadComplete(false, false);
                                setMode(PtrFrameLayout.Mode.REFRESH);
                                return;
                            }

                            // 是否记载完更多

                            int listSize1 = bean1.getList_size();
                            int ziLiaoSize1 = list1.size();
                            // A short page such as 8 of 20 ends paging; a full page passes true so
                            // the footer can offer more.
                            if (ziLiaoSize1 < listSize1) {
                                onLoadComplete(false, false);
                                setMode(PtrFrameLayout.Mode.REFRESH);
                            } else {
                                onLoadComplete(false, true);
                            }
                            AlbumBean t1 = list1.get(ziLiaoSize1 - 1);
                            if (t1 != null) {
                                lastId = t1.getId();
                            }
                            // Appends onto the list kept from the last first-page or refresh
                            // response before notifying the adapter.
                            albums.addAll(list1);
                            albumAdapter.notifyDataSetChanged();
                            break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStart(int reqType) {
                // Only the first-page request shows the loading view; refresh and load-more rely
                // on the pull-to-refresh header and footer.
                switch (reqType) {
                    case 100:
                        showLoading();
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onError(VolleyError volleyError, int reqType) {
                // A refresh (102) error is handled the same way as a first-page (100) error.
                switch (reqType) {
                    case 100:
                    case 102:
                        onLoadFailed(true, true);
                        break;

                    case 101:
                        // A load-more error passes false as its first argument, matching the
                        // no-network branch of loadMoreAlbums.
                        onLoadFailed(false, true);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void loadData() {

        albumAdapter = new AlbumAdapter();
        // The popup receives the adapter and this fragment.
        albumMenu = new com.aldatro.bus.sns.ui.view.popup.ItemMenuPopup(getContext(), "0",albumAdapter,this);
        albumAdapter.setListener(new AlbumAdapter.AlbumListener() {
            @Override
            public void onAlbumClick(int position, AlbumBean bean) {
                AlbumDetailActivity.start(getContext(),bean);
            }

            @Override
            public void onAlbumLongClick(int position, List<AlbumBean> albums, View view) {
                // Guards against a stale position; for example, a position of 5 in a 5-item list
                // is ignored.
                if (position < albums.size()) {
                    // The row at the top of the screen opens its menu below itself, and any other
                    // row opens its menu above.
                    if (position == firstVisiblePosition) {
                        albumMenu.showAtBottom(view,position,albums.get(position).getId(),albums);
                    } else {
                        albumMenu.showAtTop(view,position,albums.get(position).getId(),albums);
                    }
                }
            }
        });
        recyclerView.setAdapter(albumAdapter);
    }

    @Override
    protected void setupCallback() {

        // Maps the base page actions onto requests: onRefresh sends code 102, onLoadMore sends 101
        // and onRetry sends 100.
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                refreshAlbums();
            }

            @Override
            public void onLoadMore() {
                loadMoreAlbums();
            }

            @Override
            public void onRetry() {
                // Retry restarts from cursor "0" as a first-page load, so showLoading runs again
                // in onStart.
                loadFirstPage();
            }
        };
    }

    @Override
    protected void initHints() {
        // These four hint fields are inherited and filled from string resources through the host
        // activity.
        headerHint = getActivity().getString(R.string.load_header_hint);
        loadMoreHint = getActivity().getString(R.string.load_more_hint);
        loadMoreEmptyHint = getActivity().getString(R.string.load_more_empty_hint);
        loadFailedHint = getActivity().getString(R.string.load_failed_hint);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (albumDao != null) {
            // Passes the same tag string used in every getAlbumList call; the null check covers
            // destruction before onCreate assigned the DAO.
            albumDao.onDestroy("AlbumFragment");
        }
    }

}
