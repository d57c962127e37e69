package com.evvenix.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvenix.anzoplayer.R;
import com.evvenix.player.util.PlayerUtil;
import com.evvenix.player.video.WQBaseVideoPlayer;

/**
 * The player the sns screens build on (the same base as the standard players), with the
 * screen-wide calls: leave full screen on back, release every video.
 */
public abstract class BusVideoPlayer extends WQVideoPlayer {

    public BusVideoPlayer(Context context) {
        super(context);
    }

    public BusVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public BusVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Leaves the full-screen player shown over the activity, if any; true when there was one. */
    public static boolean backFromFullScreen(Context context) {
        Activity activity = PlayerUtil.getActivity(context);
        if (activity == null) {
            return false;
        }
        View full = activity.findViewById(R.id.player_fullscreen);
        if (full instanceof WQBaseVideoPlayer) {
            ((WQBaseVideoPlayer) full).onBack();
            return true;
        }
        return false;
    }

    public static boolean backFromWindowFull(Context context) {
        return backFromFullScreen(context);
    }

    /** Back on a screen with videos: true when it only left full screen. */
    public static boolean handleBackPressed(Activity activity) {
        return backFromFullScreen(activity);
    }

    /** Stops whatever video plays. */
    public static void releaseAllVideos() {
        PlayerManager.getInstance().release();
    }

    public static void releaseAll() {
        releaseAllVideos();
    }
}
