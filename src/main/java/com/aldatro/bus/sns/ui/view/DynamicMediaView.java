/*
 * Shows one feed item's media: a one-column image grid for image items, a video player sized to
 * the video's aspect for video items, or nothing. The layout is inflated in the two-argument
 * constructor, and onFinishInflate then collects the child views. bindItem picks the branch and
 * builds a fresh adapter or reconfigures the shared player on every call. Player callbacks drive
 * fullscreen playback through playVideo, restore list mode on exit, and share the static
 * VisibleItemTracker.scrollSuppressed flag and the view tag with onClick. GIF refreshes come in
 * through onGifUpdate, refreshGifs and updateImageItem, which only notify the current adapter.
 */
package com.aldatro.bus.sns.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.VideoPlayState;
import com.evvenix.player.utils.PlayerLog;
import com.evvenix.player.utils.ScreenType;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.GifPropertyBean;
import com.aldatro.bus.sns.dynamic.DynamicPresenter;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;
import com.aldatro.bus.sns.dynamic.ReportManager;
import com.aldatro.bus.sns.dynamic.VideoParseCache;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.activity.ItemSpaceDecoration;
import com.aldatro.bus.sns.ui.adapter.ImageListAdapter;
import com.aldatro.bus.sns.ui.listener.DynamicItemListener;
import com.aldatro.bus.sns.ui.listener.NoOpPlayerLogListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 封装图片GridView / 视频播放器的复用媒体区域
 */
public class DynamicMediaView extends RelativeLayout implements View.OnClickListener, DynamicPresenter.GifListener {

    private RecyclerView recyclerView;
    private View videoContainer;
    private DynamicBusVideoPlayer videoPlayer;
    private ImageView coverImage;
    private TextView timeText;

    /**
     * Read at click time by the image listener and the player callbacks, so setItemData can swap
     * it without rebuilding the views.
     */
    private DynamicListBean.DataBean itemData;
    /**
     * Holds -1 until data is set, so no real row index passed to onGifUpdate matches before
     * binding.
     */
    private int position = -1;
    private DynamicItemListener listener;

    private DynamicPresenter presenter;
    /**
     * Read when setupImages runs, so setClickEnabled must come before bindItem to change the image
     * limit and the whole-item click.
     */
    private boolean clickEnabled = true;

    public DynamicMediaView(Context context) {
        super(context);
    }

    public DynamicMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_dynamic_media, this);
        init();
    }

    private void init() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.recyclerView = findViewById(R.id.recyclerview);
        // Turns off nested scrolling so the enclosing scrolling parent handles the scroll instead
        // of this inner grid.
        recyclerView.setNestedScrollingEnabled(false);
        this.videoContainer = findViewById(R.id.video_container);
        this.videoPlayer = findViewById(R.id.video_item_player);
        // Built in code rather than found in the layout, and reused for every video bind as the
        // player's thumbnail.
        this.coverImage = new ImageView(getContext());
        this.timeText = findViewById(R.id.video_time);

        // 图片区域间距
        recyclerView.addItemDecoration(new ItemSpaceDecoration(0, 0, 0,
                DensityUtils.dip2px(getContext(), 15.0f)));
    }

    /** 由外部调用：只更新 GridView 中单张图片，不做 setAdapter / setClickEnabled */
    public void updateImageItem(int imgPosition, DynamicListBean.DataBean.ImgUrlsBean data, GifVideoHelper helper) {
        // Casts the adapter that setupImages installed; if no image item has been bound yet the
        // adapter is null and the call does nothing.
        ImageListAdapter adapter = (ImageListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setGifHelper(helper);
            adapter.notifyItemChanged(imgPosition, data);
        }
    }

    /** 快速设置位置和数据（不触发UI刷新） */
    public void setItemData(DynamicListBean.DataBean data, int pos) {
        // Only updates the fields, so position matching in onGifUpdate and click callbacks follow
        // the new row without reloading images or the player.
        this.itemData = data;
        this.position = pos;
    }

    /** 绑定数据：根据类型显示 grid / video / 隐藏 */
    public void bindItem(DynamicListBean.DataBean data, int pos) {
        this.itemData = data;
        this.position = pos;

        // Exactly one of the grid and the video container is left visible; data that is neither
        // type hides both.
        if (data.isImageBean()) {
            setupImages(data);
            recyclerView.setVisibility(VISIBLE);
            videoContainer.setVisibility(GONE);
        } else if (data.isVideoBean()) {
            setupVideo(data);
            videoContainer.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            videoContainer.setVisibility(GONE);
        }

        // Registered on every bind, which is harmless because it replaces the previous listener.
        this.setOnClickListener(this);
    }

    public void setMediaListener(DynamicItemListener listener) {
        this.listener = listener;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /** 刷新指定位置的 GIF 状态 */
    public void refreshGifs(HashMap<Integer, GifPropertyBean> update) {
        if (update != null && update.size() > 0) {
            // Refreshes every key whose value is non-null, without a payload, so the adapter
            // redraws those cells fully; null entries are skipped.
            Iterator iterator = update.keySet().iterator();
            while (iterator.hasNext()) {
                int p = (Integer) iterator.next();
                GifPropertyBean gif = update.get(p);
                if (gif != null) {
                    recyclerView.getAdapter().notifyItemChanged(p);
                }
            }
        }
    }

    private void setupImages(final DynamicListBean.DataBean data) {
        List<DynamicListBean.DataBean.ImgUrlsBean> imgUrls = data.getImg_urls();
        final ImageListAdapter adapter = new ImageListAdapter(getContext(), imgUrls);
        // A new adapter is created on each bind, so per-image state does not carry over from the
        // previously bound item.
        adapter.setDisplayType(1);

        if (clickEnabled) {
            // The limit of four applies only while clicks are enabled; with clicks disabled the
            // adapter's own default is kept.
            adapter.setMaxCount(4);
        }

        adapter.setClickListener(new ImageListAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(DynamicListBean.DataBean.ImgUrlsBean item, View view, int position) {
                if (listener != null) {
                    // A null item is treated as a tap outside a specific image and opens the whole
                    // item, but only when clicks are enabled; a real image reports both its index
                    // and this view's row position.
                    if (item == null) {
                        if (clickEnabled) {
                            listener.onItemClick(DynamicMediaView.this.position, itemData);
                        }
                    } else {
                        listener.onImageClick(itemData, recyclerView, view, position, DynamicMediaView.this.position);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // With one span, every cell fills the full row whatever getSpanSize returns.
        final GridLayoutManager layoutManager = new WrapGridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // Cells of view type 1 take one span and all others take the whole row.
                return adapter.getItemViewType(pos) != 1 ?
                        layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupVideo(final DynamicListBean.DataBean data) {
        // Without video info the visibility was already switched by bindItem, but size, cover and
        // player are left untouched.
        if (data == null || data.getVideo_info() == null) return;

        final DynamicListBean.DataBean.VideoInfoBean videoInfo = data.getVideo_info();
        final int imgWidth = videoInfo.getImage_width();
        final int imgHeight = videoInfo.getImage_height();
        // Usable width is the screen width minus a 10 dp margin on each side, and it requires the
        // context to be an Activity.
        final int screenWidth = DensityUtils.getScreenWidth((Activity) getContext())
                - DensityUtils.dip2px(getContext(), 10.0f) * 2;
        // Default height for a missing size is 16:9, e.g. width 1020 gives 1020*9/16 = 573.
        int containerHeight = screenWidth * 9 / 16;

        if (imgHeight > 0 && imgWidth > 0) {
            float ratio = (float) imgHeight / (float) imgWidth;
            // Ratios from 0.5625 up to below 1.25 are kept; taller ones fall back to square and
            // flatter ones to 16:9. With width 1020, 1280x720 gives 573, 1000x1200 gives 1224, and
            // 720x1280 gives 1020.
            if (ratio >= 1.25f) {
                ratio = 1.0f;
            } else if (ratio < 0.5625f) {
                ratio = 0.5625f;
            }
            containerHeight = (int) (ratio * screenWidth);
        }

        // The container is given a full-width FrameLayout params object, which assumes its parent
        // is a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, containerHeight);
        this.videoContainer.setLayoutParams(params);
        ImageLoader.getInstance().loadImageWithCallback(getContext(), videoInfo.getImage_url(),
                coverImage, ImageOptions.headOptions, ImageOptions.createFitListener());

        if (videoInfo.getVideo_length() > 0.0f) {
            timeText.setVisibility(VISIBLE);
            // The float length is cast to whole seconds before scaling, so 75.8 s becomes 75000 ms
            // and shows as 01:15.
            timeText.setText(formatDuration((long) videoInfo.getVideo_length() * 1000));
        } else {
            timeText.setVisibility(GONE);
        }

        // A view can have only one parent, so the shared cover is detached from the player it was
        // last given to before being handed over again.
        ViewGroup parent = (ViewGroup) coverImage.getParent();
        if (parent != null) {
            parent.removeView(coverImage);
        }
        videoPlayer.setThumbImageView(coverImage);
        videoPlayer.setThumbPlay(true);
        videoPlayer.setEnlargeIcon(R.drawable.ksc_video_hp);
        videoPlayer.setShrinkIcon(R.drawable.ksc_video_sp);

        // Playback is allowed when the status is "1" or missing; any other status disables it.
        if ("1".equals(data.getStatus()) || data.getStatus() == null) {
            videoPlayer.setPlayable(true);
        } else {
            videoPlayer.setPlayable(false);
        }

        videoPlayer.setVideoId(videoInfo.getId());
        videoPlayer.setUp(videoInfo.getPlay_url(), false, new String());
        videoPlayer.getTitleView().setVisibility(View.GONE);
        videoPlayer.setAutoRotate(true);
        videoPlayer.setPlayTag("tag_play_video");
        videoPlayer.setLockEnabled(true);
        videoPlayer.setLooping(false);
        videoPlayer.setPlayPosition(position);

        videoPlayer.setVideoCallback(new NoOpPlayerLogListener() {
            @Override
            public void onRequestPlayUrl() {
                // The play URL is resolved lazily on request, and a result is applied only if its
                // key equals this item's video id, so a reply for other data is ignored.
                VideoParseCache.getInstance().parseVideo(data, new VideoParseCache.VideoParseCallback() {
                    @Override
                    public void onVideoParsed(String sourceUrl, String videoUrl, Map<String, String> videoUrlMap) {
                        if (TextUtils.equals(data.getVideo_info().getId(), sourceUrl)) {
                            videoPlayer.setVideoUrl(videoUrl, videoUrlMap);
                        }
                    }
                });
            }

            @Override
            public void onPlayStopped(String action, Object... params) {
                super.onPlayStopped(action, params);
                // The duration label is shown again after playback stops, but only when there is a
                // positive length.
                if (videoInfo.getVideo_length() > 0.0f) {
                    timeText.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onPrepared(String action, Object... params) {
                super.onPrepared(action, params);
                PlayerLog.log("onPrepared");
                // Play state is re-enabled after preparation only in list mode; fullscreen keeps
                // it disabled as set in onEnterFullscreen.
                if (!videoPlayer.isFullscreen()) {
                    VideoPlayState.getInstance().setEnabled(true);
                }
            }

            @Override
            public void onQuitFullscreen(String action, Object... params) {
                super.onQuitFullscreen(action, params);
                VideoPlayState.getInstance().setEnabled(true);

                int state = videoPlayer.getCurrentState();
                // For the three listed player states, videos are released only on a mobile
                // network; any other state always releases them.
                if (state == 2 || state == 1 || state == 3) {
                    if (NetworkUtils.isMobileNetwork(getContext())) {
                        BusVideoPlayer.releaseAllVideos();
                    }
                } else {
                    BusVideoPlayer.releaseAllVideos();
                }

                // The cover is shown again and reattached as the thumbnail so the list cell has an
                // image after leaving fullscreen.
                coverImage.setVisibility(VISIBLE);
                videoPlayer.setThumbImageView(coverImage);
                // Undoes what playVideo set, after a 500 ms delay, so scrolling and list mode
                // resume only once the exit has settled.
                videoPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VisibleItemTracker.scrollSuppressed = false;
                        videoPlayer.setListMode(true);
                    }
                }, 500L);
                if (AppManager.getInstance().getAdHandler() != null) {
                    AppManager.getInstance().getAdHandler().setEnabled(true);
                }
            }

            @Override
            public void onEnterFullscreen(String action, Object... params) {
                super.onEnterFullscreen(action, params);
                // Entering fullscreen disables the shared play state and, if present, the ad
                // handler; onQuitFullscreen turns both back on.
                VideoPlayState.getInstance().setEnabled(false);
                if (AppManager.getInstance().getAdHandler() != null) {
                    AppManager.getInstance().getAdHandler().setEnabled(false);
                }
            }

            @Override
            public void onClickStartIcon(String action, Object... params) {
                timeText.setVisibility(GONE);
                ScreenType.setType(0);

                // The view tag acts as a one-shot Boolean; false suppresses the automatic
                // fullscreen start, and it is cleared here so the next tap plays normally.
                boolean shouldResume = true;
                if (getTag() != null) {
                    shouldResume = ((Boolean) getTag()).booleanValue();
                }
                setTag(null);

                // Fullscreen starts after 200 ms and only when the player is not already
                // fullscreen.
                if (shouldResume && !videoPlayer.isFullscreen()) {
                    videoPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playVideo(videoPlayer);
                        }
                    }, 200L);
                }
            }

            @Override
            public void logDebug(String action, Object... params) {
                // This callback starts fullscreen playback in the same way as the start icon, but
                // with no tag check or delay.
                playVideo(videoPlayer);
            }

            @Override
            public void logInfo(String action, Object... params) {
                // This callback leaves window fullscreen.
                BusVideoPlayer.backFromWindowFull(getContext());
            }

            @Override
            public void logError(String action, Object... params) {
                // This callback opens the share dialog for the bound item, passing true as the
                // last argument.
                if (listener != null) {
                    listener.showShareDialog(position, itemData, true);
                }
            }

            @Override
            public void logVerbose(String action, Object... params) {
                // This callback opens page type 2 with the video's source URL and does nothing
                // when that URL is absent.
                if (data.getVideo_info() != null && data.getVideo_info().getSource_url() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", data.getVideo_info().getSource_url());
                    AppManager.getInstance().getUserCache().openPage((Activity) getContext(), 2, bundle);
                }
            }

            @Override
            public void onPlayInfo(String action, Object... params) {
                if (params != null && params.length > 1) {
                    params[0].toString();
                    params[1].toString();
                }
            }
        });
    }

    private String formatDuration(long millis) {
        // A new formatter is built per call; hours are not shown, so 3725 s renders as 02:05.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // 时长按 UTC 格式化，避免时区偏移影响分钟数
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private void playVideo(DynamicBusVideoPlayer player) {
        // Does nothing when ActivityLauncher refuses a launch, so no flags change and no record is
        // added.
        if (ActivityLauncher.canLaunch()) {
            // This static flag is shared with VisibleItemTracker and is cleared again in
            // onQuitFullscreen.
            VisibleItemTracker.scrollSuppressed = true;
            player.setListMode(false);
            player.startWindowFullscreen(getContext(), true, true);
            // Logs the playback for the currently bound item, so itemData must be set before this
            // runs.
            ReportManager.getInstance().addRecord(2, 1, itemData.getId());
        }
    }

    @Override
    public void onClick(View v) {
        if (itemData.isVideoBean()) {
            if (getTag() != null) {
                ((Boolean) getTag()).booleanValue();
            }
            setTag(null);
        }
    }

    // DynamicPresenter.GifListener
    @Override
    public void onGifUpdate(int pos, HashMap<Integer, GifPropertyBean> update) {
        // Applies only when the update targets this view's current row, and passes each GIF as a
        // payload so the adapter can make a partial update.
        if (position == pos && update != null && update.size() > 0) {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            for (Integer p : update.keySet()) {
                adapter.notifyItemChanged(p, update.get(p));
            }
        }
    }
}
