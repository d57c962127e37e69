/*
 * Base for person feed lists: builds the list, handles DynamicDao results of types 100 and 111,
 * and plays media for the item at the top of the screen. VisibleItemTracker reports the top item
 * and the visible range; onTopItemChanged subtracts the header count to get data positions, starts
 * video and gif playback there and prefetches nearby videos, and onRangeChanged stops playback
 * once the playing item leaves the range. Playback is stopped in onPause and resumed in onResume,
 * except in UserFocusFragment. isLoadingMore decides whether a result replaces or extends the
 * list.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;
import com.aldatro.bus.sns.dynamic.VideoParseCache;
import com.aldatro.bus.sns.dynamic.VideoPlaybackHelper;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.activity.SpacingItemDecoration;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

public class PersonBaseFragment extends AbstractRecyclerViewFragment implements AdvertDataListener, VisibleItemTracker.VisibleItemListener {
    private final static String TAG = PersonBaseFragment.class.getSimpleName();
    protected DynamicDao dynamicDao;
    /**
     * Current list data: replaced on results when isLoadingMore is true, and edited in place by
     * detail-screen results.
     */
    protected DynamicListBean listBean;

    protected DynamicListAdapter adapter;
    protected GridLayoutManager layoutManager;

    protected SpacingItemDecoration spacingDecoration;
    protected boolean loading;

    // false: skip the loading view once, then reset to true
    protected boolean ignoreResume = true;
    protected VideoPlaybackHelper videoHelper;
    protected VisibleItemTracker loadingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayHelper = new GifVideoHelper(getActivity());
        dynamicDao = new DynamicDao();
        dynamicDao.setListener(this);
        loadingHelper = new VisibleItemTracker(getActivity(), this);
        videoHelper = new VideoPlaybackHelper(getActivity());
        // Turns on the base class's automatic load more.
        autoLoadMore = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // UserFocusFragment is excluded from pausing and resuming playback here.
        if (!(this instanceof UserFocusFragment)) {
            updateVideoPlayback(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(this instanceof UserFocusFragment)) {
            updateVideoPlayback(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201: // 从动态详情页返回更新数据
                    if (null != data) {
                        int position = data.getIntExtra("list_position", -1);
                        DynamicListBean.DataBean dynamicListBean = (DynamicListBean.DataBean) data.getSerializableExtra("content_info");
                        if (position >= 0 && position < adapter.getItemCount()) {
                            if (dynamicListBean == null) {
                                // A null content_info means the item is gone: it is removed from
                                // listBean and the adapter is told of the removal at that
                                // position.
                                listBean.getData().remove(position);
                                adapter.notifyItemRemoved(position);
                            } else {
                                listBean.getData().set(position, dynamicListBean);
                                adapter.notifyItemChanged(position, dynamicListBean);
                            }
                        }
                    }
                    break;
                case 9001:
                    if (null != data) {
                        // Request 9001 returns a playback position, used by the next resumeVideo
                        // through playGifs.
                        videoPosition = data.getIntExtra("extra_current_item_position", 0);
                    }
                    break;
            }
        }
    }

    /**
     * Only sets up layout, spacing and adapter; no data request is made here.
     */
    @Override
    protected void loadData() {
        layoutManager = new WrapGridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        spacingDecoration = new SpacingItemDecoration(
                0,
                DensityUtils.dip2px(getActivity(), 6.0F),
                0, 0);
        // Rows are separated by a 0.5dp divider in color l_2 on top of the 6dp spacing.
        spacingDecoration.setDivider(new ColorDrawable(getResources().getColor(R.color.l_2)), DensityUtils.dip2px(getActivity(), 0.5f));

        recyclerView.addItemDecoration(spacingDecoration);
        adapter = new DynamicListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The decoration is linked to the adapter after the adapter is set on the list.
        spacingDecoration.attachAdapter(adapter);
        loadingHelper.attach(recyclerView, layoutManager);
    }

    @Override
    protected void initHints() {
        headerHint = getString(R.string.list_load_header_hint);
        loadMoreHint = getString(R.string.list_load_more_hint);
        loadMoreEmptyHint = getString(R.string.list_load_more_empty_hint);
        loadFailedHint = getString(R.string.list_load_failed_hint);
    }

    @Override
    public void onSuccess(int type, BaseBean data) {
        if (!isAdded()) return;
        switch (type) {
            case 100:
            case 111:
                loading = false;
                final DynamicListBean temp = (DynamicListBean) data;
                // With the base isLoadingMore, which returns false, results are appended; when it
                // returns true, listBean is replaced, playback stops and the tracker re-evaluates.
                final boolean isRefreshing = isLoadingMore();

                if (temp == null || temp.getData() == null || temp.getData().size() == 0) {
                    // Empty result reports completion with no data.
                    onLoadComplete(isRefreshing, false);
                    return;
                }

                onLoadComplete(isRefreshing, true);
                if (isRefreshing) {
                    listBean = temp;
                    adapter.setData(listBean.getData());
                    stopVideo();
                    loadingHelper.scheduleUpdate();
                } else {
                    adapter.appendData(temp.getData());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(int type) {
        if (!isAdded()) return;
        if (ignoreResume) {
            // The loading view shows only when no list has been loaded yet.
            if (listBean == null) showLoading();
        } else {
            ignoreResume = true;
        }
    }

    @Override
    public void onError(VolleyError error, int type) {
        // Only type 100 is handled; the failure is reported with the empty flag set to true.
        switch (type) {
            case 100:
                loading = false;
                onLoadFailed(isLoadingMore(), true);
                break;
        }
    }

    //===================================视频播放部分===================================

    private int videoPosition;

    protected boolean isLoadingMore() {
        return false;
    }

    /**
     * Stopping also resets videoPosition, so the next resume starts from the beginning.
     */
    public void updateVideoPlayback(boolean play) {
        if (play) {
            resumeVideo();
        } else {
            stopVideo();
            videoPosition = 0;
        }
    }

    /**
     * -1 until the tracker reports a top item.
     */
    private int playingPosition = -1;
    private View currentView = null;

    protected void resumeVideo() {
        // Any exception, for example from a null currentView before any top item is reported, is
        // swallowed and nothing plays.
        try {
            DynamicListBean.DataBean bean = adapter.getItem(playingPosition);
            // Only items with no status or status "1" are played.
            if (null != bean && (bean.getStatus() == null || "1".equals(bean.getStatus()))) {
                videoHelper.handleItemClick(currentView, playingPosition, bean);
                if (mediaPlayHelper != null) {
                    DynamicMediaView mediaView = (DynamicMediaView) currentView.findViewById(R.id.mediaview);
                    mediaPlayHelper.playGifs(mediaView, playingPosition, videoPosition, bean);
                }
            }
        } catch (Exception e) {
        }
    }

    protected void stopVideo() {
        if (videoHelper != null) {
            videoHelper.stopVideo();
        }
        if (mediaPlayHelper != null) {
            mediaPlayHelper.stopPlayback();
        }

    }

    @Override
    public void onTopItemChanged(View view, int position) {
        int headerCount = recyclerView.getHeaderViewsCount();
        // Tracker positions include headers: top position 3 with one header gives data index 2.
        playingPosition = position - headerCount;
        // A new top item restarts playback from position 0.
        videoPosition = 0;
        currentView = view;
        resumeVideo();

        if (listBean != null) {
            VideoParseCache.getInstance().prefetchAroundPosition(
                    getActivity(),
                    listBean.getData(),
                    position - headerCount,
                    layoutManager.findFirstVisibleItemPosition() - headerCount,
                    layoutManager.findLastVisibleItemPosition() - headerCount
            );
        }
    }

    @Override
    public void onRangeChanged(int startPosition, int endPosition) {
        int headerCount = recyclerView.getHeaderViewsCount();
        int start = startPosition - headerCount;
        int end = endPosition - headerCount;
        if (videoHelper != null) {
            // When the playing video scrolls out of range, all players are released and its old
            // row is refreshed so it redraws without the player.
            if (videoHelper.isOutOfVisibleRange(start, end)) {
                BusVideoPlayer.releaseAllVideos();
                int oldTopItemPosition = com.evvenix.player.PlayerManager.getInstance().getPlayingPosition();
                adapter.notifyItemChanged(oldTopItemPosition);
            }
        }
        Log.e("GifVideo", "onVisibleViewRange() startPosition:" + startPosition + " endPosition:" + endPosition);
        if (mediaPlayHelper != null) {
            // Gif playback stops separately once its item is out of range.
            if (mediaPlayHelper.isOutOfRange(start, end)) {
                mediaPlayHelper.stopPlayback();
            }
        }
    }
    //===================================视频播放部分===================================

    private GifVideoHelper mediaPlayHelper;
}
