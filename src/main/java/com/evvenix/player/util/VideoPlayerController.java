package com.evvenix.player.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.PlayerManager;

/**
 * The videos a screen plays in the background of its pages (the image pager's gif clips): paused
 * while disabled, released when the screen closes. getDelay is how long to wait before closing so
 * a full-screen player can leave first.
 */
public class VideoPlayerController {
    private static final int FULLSCREEN_EXIT_DELAY_MS = 300;

    private final ViewGroup container;
    private boolean enabled = true;

    public VideoPlayerController(Activity activity, ViewGroup container) {
        this.container = container;
    }

    public int getDelay() {
        if (enabled && PlayerManager.getInstance().getFullscreenPlayer() != null) {
            return FULLSCREEN_EXIT_DELAY_MS;
        }
        return 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            PlayerManager.getInstance().pauseVideo();
        }
    }

    public void release() {
        BusVideoPlayer.releaseAllVideos();
        if (container != null) {
            container.removeAllViews();
        }
    }
}
