/*
 * Controls feed videos through the shared VideoPlayerManager. A tap on the row already playing
 * resumes it if it can be paused. A tap on another row releases players running under
 * "tag_play_video" and, for video entries on Wi-Fi, simulates a tap on the row's start button. The
 * other methods pause or release on scroll idle, report whether the playing row has left the
 * visible range, and release everything.
 */
package com.aldatro.bus.sns.dynamic;

import android.app.Activity;
import android.view.View;

import com.evvenix.base.AppManager;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.VideoPlayerManager;
import com.evvenix.player.video.WQBaseVideoPlayer;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.view.DynamicBusVideoPlayer;

/**
 * 视频播放辅助类 负责动态信息流中视频的点击播放、暂停与释放
 */
public class VideoPlaybackHelper {

    private Activity activity;

    public VideoPlaybackHelper(Activity activity) {
        this.activity = activity;
    }

    public void handleItemClick(View view, int position, DynamicListBean.DataBean data) {
        if (position == VideoPlayerManager.getInstance().getPlayPosition()) {
            DynamicBusVideoPlayer player = (DynamicBusVideoPlayer) VideoPlayerManager.getInstance().getCurrentPlayer();
            // Resumes only when the player reports it can be paused; otherwise the tap does
            // nothing.
            if (player.isPausable()) {
                VideoPlayerManager.getInstance().resumeVideo();
            }
        } else {
            // Only players under "tag_play_video" are released here, so a player under another tag
            // keeps running.
            if (VideoPlayerManager.getInstance().getPlayPosition() >= 0) {
                String tag = VideoPlayerManager.getInstance().getPlayTag();
                if ("tag_play_video".equals(tag)) {
                    BusVideoPlayer.releaseAllVideos();
                }
            }
            if (data.isVideoBean() && NetworkUtils.isWifi(AppManager.getInstance().getContext())) {
                try {
                    // The view's tag is set to Boolean false before the click is simulated on its
                    // R.id.start child; any exception is only printed.
                    view.setTag(Boolean.valueOf(false));
                    view.findViewById(R.id.start).performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onScrollIdle() {
        // Pauses the feed video when it can be paused, otherwise releases all players; players
        // under other tags are not touched.
        if (VideoPlayerManager.getInstance().getPlayPosition() >= 0 && "tag_play_video".equals(VideoPlayerManager.getInstance().getPlayTag())) {
            WQBaseVideoPlayer player = VideoPlayerManager.getInstance().getCurrentPlayer();
            if (player != null && ((DynamicBusVideoPlayer) player).isPausable()) {
                VideoPlayerManager.getInstance().pauseVideo();
            } else {
                BusVideoPlayer.releaseAllVideos();
            }
        }
    }

    /**
     * False when nothing is playing or the tag is not "tag_play_video"; otherwise true when the
     * position is outside first to last.
     */
    public boolean isOutOfVisibleRange(int first, int last) {
        int currentIndex = VideoPlayerManager.getInstance().getPlayPosition();
        if (currentIndex < 0 || !"tag_play_video".equals(VideoPlayerManager.getInstance().getPlayTag())) {
            return false;
        }
        return currentIndex < first || currentIndex > last;
    }

    public void stopVideo() {
        // Releases all players whenever any position is playing, whatever the tag.
        if (VideoPlayerManager.getInstance().getPlayPosition() >= 0) {
            BusVideoPlayer.releaseAllVideos();
        }
    }

}
