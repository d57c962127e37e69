/*
 * Wraps a ShortVideoView, inflated from R.layout.short_video_view, in an ItemHolder so that a list
 * container can drive it through play, pause and release, and hands the view out through
 * getPlayerView for the caller to place in a layout. bindVideo sets the title and url, then either
 * starts playback or reloads, depending on the network and a stored switch for that url.
 * fitWidthLayout and fitScreenLayout resize the same player view. The player is created in the
 * constructor, and every other method works on that one instance together with the stored context.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvenix.player.widget.ShortVideoView;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.PlaySettingStore;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

public class VideoHeaderWarpperView extends ItemWarpperView {
    private static final String TAG = "DynamicHeaderView";
    public VideoHeaderWarpperView(Context context) {
        super(context);
    }

    public VideoHeaderWarpperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoHeaderWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class ShortVideoHolder extends ItemHolder implements VisibleItemTracker.VisibleItemListener {
        private ShortVideoView player;
        private VideoHeaderListener listener;
        private Context context;

        /**
         * The player is inflated from the constructor argument before this.context is assigned, so
         * initPlayer must not read the field.
         */
        public ShortVideoHolder(Context context) {
            initPlayer(context);
            this.context = context;
        }

        /**
         * Delegates to pauseIfPlaying and returns its result, so callers get the outcome of that
         * player call rather than a plain read of a playing flag.
         */
        public boolean isPlaying() {
            return player.pauseIfPlaying();
        }

        private void initPlayer(Context context) {
            // Inflated with a null parent, so the view has no layout params until it is added to a
            // parent; both fit methods handle that null case.
            player = (ShortVideoView) LayoutInflater.from(context).inflate(R.layout.short_video_view, null);
        }

        @Override
        public void play() {
            // The ItemHolder play hook only registers the player's network receiver; playback
            // itself is started from bindVideo.
            player.registerNetworkReceiver();
        }

        @Override
        public void pause() {
            if (player != null) {
                // The holder's pause maps to the player's onDetach, while stop below maps to the
                // player's pause, so the two holder methods make different player calls.
                player.onDetach();
            }
        }

        public void stop() {
            if (player != null) {
                player.pause();
            }
        }

        public void resume() {
            if (player != null) {
                player.resume();
            }
        }

        @Override
        public void release() {
            if (player != null) {
                player.suspend();
            }
        }

        public void bindVideo(String url, String title) {
            player.setTitle(title);
            player.setVideoUrl(url);
            // Start right away on Wi-Fi or when the stored setting for this url allows it
            if (NetworkUtils.isWifi(context)) {
                player.startPlayback();
            } else {
                if (PlaySettingStore.getSwitch(url, false)) {
                    player.startPlayback();
                } else {
                    // Off Wi-Fi, the switch defaults to false when nothing is stored for this url,
                    // and the video is then reloaded instead of started.
                    player.reload();
                }
            }
        }

        public void fitWidthLayout() {
            ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
            if (layoutParams == null) {
                // A null value means the view has no parent yet, so new LinearLayout params are
                // built with full width and a 200dp height converted to pixels by
                // DensityUtils.dip2px.
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 200.0F));
            } else {
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtils.dip2px(context, 200.0F);
            }
            player.setLayoutParams(layoutParams);
        }

        public void fitScreenLayout() {
            ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
            if (layoutParams == null) {
                // With no existing params both dimensions become MATCH_PARENT, but with existing
                // params the height becomes the screen height in pixels, so the two branches size
                // the view differently.
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Casts context to Activity, so this branch needs the holder to be built with an
                // Activity context.
                layoutParams.height = DensityUtils.getScreenHeight((Activity) context);
            }
            player.setLayoutParams(layoutParams);
        }

        /**
         * Both visibility callbacks are empty, so this holder ignores the tracker's top-item and
         * range events.
         */
        @Override
        public void onTopItemChanged(View view, int height) {

        }

        @Override
        public void onRangeChanged(int start, int end) {

        }

        public View getPlayerView() {
            return player;
        }

        /**
         * Callback type for video attach and detach events, which is the type of the holder's
         * listener field.
         */
        public interface VideoHeaderListener {
            void onVideoAttached(DynamicListBean.DataBean bean);

            void onVideoDetached(DynamicListBean.DataBean bean);
        }
    }
}
