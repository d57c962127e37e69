/*
 * Wraps a StandardVideoPlayer, inflated from a layout with a cover image and a play button, and
 * starts playback on demand. Both play() and a click on the play button lead to startPlayback(),
 * which sets up the player with the stored URL and headers, hides the cover and button, and
 * creates a PlayerController bound to the host Activity. It also wires the back, close and
 * fullscreen buttons and the event and lock listeners. The playing flag is changed only by the
 * player's stop and resume click events, and resume() and suspend() check it.
 * registerNetworkReceiver() must run before onDetach(), because onDetach() unregisters the
 * receiver.
 */
package com.evvenix.player.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvenix.AppConstants;
import com.evvenix.anzoplayer.R;
import com.evvenix.player.listener.LockStateListener;
import com.evvenix.player.listener.PlayerEventAdapter;
import com.evvenix.player.controller.PlayerController;
import com.evvenix.player.video.StandardVideoPlayer;
import com.evvenix.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 短视频播放view
 */

public class ShortVideoView extends RelativeLayout {
    private StandardVideoPlayer player;
    /**
     * A new controller is built on every startPlayback call, replacing the previous one; the
     * listeners below switch it on and off.
     */
    private PlayerController controller;
    /**
     * Becomes true after a stop click and false after a resume click; resume() and suspend() act
     * only while it is false.
     */
    private boolean playing = false;
    /**
     * The constructor's context; startPlayback casts it to Activity, so a non-Activity context
     * makes that call throw ClassCastException.
     */
    private Context context;
    private ImageView playButton;
    private ImageView cover;
    private LinearLayout container;

    /**
     * Null means no extra request headers; it is passed to setUp as is.
     */
    private HashMap<String, String> headers;

    /**
     * Empty means no source is set; reload and the network receiver skip replay while it is empty.
     */
    private String videoUrl = "";

    public ShortVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ShortVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Despite the name it calls releaseVideo, whereas pauseIfPlaying uses pausePlay and suspend
     * uses onVideoPause.
     */
    public void pause() {
        if (player != null) {
            player.releaseVideo();
        }
    }

    /**
     * Only hands the URL to the player without starting it; a later startPlayback passes the same
     * stored URL to setUp.
     */
    public void setVideoUrl(String url) {
        videoUrl = url;
        player.setUrl(url);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * RelativeLayout, so the lookups below find them here.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_short_video, this);
        player = (StandardVideoPlayer) findViewById(R.id.buffer);
        cover = (ImageView) findViewById(R.id.cover);
        playButton = (ImageView) findViewById(R.id.playBtn);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays whatever videoUrl and headers are currently stored, so setVideoUrl or play
                // decide what this button starts.
                startPlayback();
            }
        });
    }

    // Restarts the video when the connection switches to mobile data (not wifi)
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Uses the view's stored context, not the receiver's own context parameter.
                ConnectivityManager manager = (ConnectivityManager) ShortVideoView.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // Replay needs every check to agree: an available active network of mobile type,
                // NetworkUtils reporting a network and not wifi, and a non-empty URL; a switch to
                // wifi does nothing.
                if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (NetworkUtils.isNetworkAvailable(ShortVideoView.this.context)) {
                        if (!NetworkUtils.isWifi(ShortVideoView.this.context)) {
                            if (player != null && !TextUtils.isEmpty(videoUrl)) {
                                player.replay();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Each call registers the receiver again on the stored context; onDetach is the matching
     * unregister.
     */
    public void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
    }

    public void setTitle(String title) {
        player.setTitle(title);
    }

    public void resume() {
        // Exceptions from the player are swallowed, so a failed resume leaves the view unchanged
        // without an error.
        try {
            if (player != null && !playing) {
                player.onVideoResume();
            }
        } catch (Exception e) {
        }
    }

    public void play(String videoUrl, Map<String, String> headers) {
        // Releases any current video before the new source and headers replace the old ones.
        pause();
        // The headers are copied into a HashMap so any Map implementation is accepted.
        this.headers = headers == null ? null : new HashMap<String, String>(headers);
        this.videoUrl = videoUrl;
        startPlayback();
    }

    public void startPlayback() {
        // An empty URL is replaced by a fixed fallback address, so setUp always receives a
        // non-empty URL.
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = "http://www.baidu.com";
        }
        player.setShareVisible(false);
        player.setUp(videoUrl, videoUrl, headers, "");
        controller = new PlayerController((Activity) context, player);
        // The controller starts disabled; only the lock listener enables it, when the lock is
        // released.
        controller.setEnabled(false);
        cover.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        player.setRotateViewAuto(true);
        player.setShowTitle(false);
        player.setShowMoreButton(false);
        player.setLockLand(false);
        player.setShowFullAnimation(true);
        player.setLooping(false);
        // Back and close both release the video through pause().
        player.getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        player.getCloseButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        player.getFullscreenButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared AppConstants flag before the orientation toggle and the switch
                // to fullscreen.
                AppConstants.isReleased = true;
                controller.toggleOrientation();
                player.startFullscreen(context, false, true);
            }
        });
        player.setListener(new PlayerEventAdapter() {
            @Override
            public void onPrepared(String eventName, Object... args) {
                super.onPrepared(eventName, args);
                controller.setEnabled(false);
            }

            // Because looping is off, reaching the end fires this, and the video is released.
            @Override
            public void onAutoComplete(String eventName, Object... args) {
                super.onAutoComplete(eventName, args);
                pause();
            }

            @Override
            public void onClickResume(String eventName, Object... args) {
                super.onClickResume(eventName, args);
                playing = false;
            }

            @Override
            public void onClickResumeFullscreen(String eventName, Object... args) {
                super.onClickResumeFullscreen(eventName, args);
                playing = false;
            }

            @Override
            public void onClickStartError(String eventName, Object... args) {
                super.onClickStartError(eventName, args);
            }

            @Override
            public void onClickStop(String eventName, Object... args) {
                super.onClickStop(eventName, args);
                playing = true;
            }

            @Override
            public void onClickStopFullscreen(String eventName, Object... args) {
                super.onClickStopFullscreen(eventName, args);
                playing = true;
            }

            // Returning from fullscreen restores portrait, clears the fullscreen layout and
            // disables the controller again.
            @Override
            public void onQuitFullscreen(String eventName, Object... args) {
                super.onQuitFullscreen(eventName, args);
                if (controller != null) {
                    controller.backToPortrait();
                }
                player.clearFullscreenLayout();
                controller.setEnabled(false);
            }
        });
        player.setLockStateListener(new LockStateListener() {

            // Example: locked=true disables the controller, and locked=false enables it.
            @Override
            public void onLockChanged(View v, boolean locked) {
                if (controller != null) {
                    controller.setEnabled(!locked);
                }
            }
        });
        // Playback starts only after all configuration and listeners above are in place.
        player.startPlay();
    }

    /**
     * Counterpart of resume(): it pauses only while playing is false and swallows any exception.
     */
    public void suspend() {
        try {
            if (player != null && !playing) {
                player.onVideoPause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same release as pause(), but any exception is caught and ignored.
     */
    public void pauseSafely() {
        try {
            pause();
        } catch (Exception e) {
        }
    }

    public void onDetach() {
        pause();
        // Throws IllegalArgumentException if registerNetworkReceiver was never called on this
        // view.
        context.unregisterReceiver(networkReceiver);
    }

    /**
     * 判断是否正在播放，正在播放暂停
     */
    public boolean pauseIfPlaying() {
        // Returns true only when it actually paused playback; if nothing was playing it changes
        // nothing and returns false.
        if (player != null && player.isPlaying()) {
            player.pausePlay();
            return true;
        }
        return false;
    }

    public void reload() {
        // Replays the current source only when a URL has been stored.
        if (!TextUtils.isEmpty(videoUrl)) {
            player.replay();
        }
    }
}
