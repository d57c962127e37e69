/*
 * Shows one video full-screen and without a title bar, using the StandardVideoLocalPlayer view
 * from the layout. onCreate sets the window flags, reads the title, URLs and id from the launching
 * intent, and calls setupPlayer, which configures the player, wires its buttons and callbacks, and
 * starts playback. The playerPaused flag, set by the player's stop and resume callbacks, is shared
 * with onResume and onPause so a video the user stopped stays stopped when the activity comes
 * back. The back and exit buttons release the player before finishing, and onDestroy releases it
 * again.
 */
package com.evvenix.player.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evvenix.anzoplayer.R;
import com.evvenix.player.controller.PlayerController;
import com.evvenix.player.listener.LockStateListener;
import com.evvenix.player.listener.PlayerEventAdapter;
import com.evvenix.player.video.StandardVideoLocalPlayer;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerLocal extends FragmentActivity {


    private StandardVideoLocalPlayer player;

    private String itemId;
    private String title;
    private String url;
    private String sourceUrl = "";
    private PlayerController controller;

    private boolean playerPaused = false;

    public static final String TAG = VideoPlayerLocal.class.getName();

    @Override
    public void onCreate(Bundle b) {
        // 无title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate and setContentView because
        // Android only accepts window features before content is added.
        super.onCreate(b);
        WindowManager.LayoutParams lp = getWindow().getAttributes();  // 通知栏
        // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS below lets the layout
        // extend past the screen decorations so the video can cover the whole display.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.videobuffer);


        // The layout must hold a StandardVideoLocalPlayer under local_player, or this cast fails.
        player = (StandardVideoLocalPlayer) findViewById(R.id.local_player);

        itemId = getIntent().getStringExtra("itemid");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // A missing extra yields null; for sourceUrl that null replaces the empty-string initial
        // value.
        sourceUrl = getIntent().getStringExtra("mSourceUrl");

        setupPlayer();

    }


    public void setupPlayer() {
        // 播放器状态为 0 或 -1 时才进行初始化
        if (player.getCurrentState() == 0 || player.getCurrentState() == -1) {
            // No request headers are supplied.
            HashMap<String, String> headers = new HashMap<String, String>();
            player.setLocalMode(true);
            player.setUp(url, sourceUrl, headers, title);
            player.setTitleVisible(true);
            controller = new PlayerController(this, player);
            // The controller starts disabled and is only enabled in onPrepared, once the video is
            // ready.
            controller.setEnabled(false);
            player.setTouchControlEnabled(true);
            player.setRotateViewAuto(false);
            player.setLockLand(false);
            player.setShowFullAnimation(false);
            player.setNeedLockFull(true);
            player.setLooping(false);

            player.getBackButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The player is released before finish, and onDestroy calls releasePlayer a
                    // second time when the activity is torn down.
                    releasePlayer();
                    finish();
                }

            });
            player.getExitButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    releasePlayer();
                    finish();
                }

            });

            player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Orientation is toggled through the controller first, then the player opens
                    // its full-screen window in this activity.
                    controller.toggleOrientation();
                    player.startWindowFullscreen(VideoPlayerLocal.this, true, true);
                }
            });

            player.setStandardCallback(new PlayerEventAdapter() {
                @Override
                public void onPrepared(String from, Object... params) {
                    super.onPrepared(from, params);
                    controller.setEnabled(true);
                }

                @Override
                public void onClickStartIcon(String from, Object... params) {
                    super.onClickStartIcon(from, params);
                }

                @Override
                public void onClickResume(String from, Object... params) {
                    super.onClickResume(from, params);
                    // Clearing the flag lets onResume and onPause control the video again after
                    // the user restarts it.
                    playerPaused = false;
                }

                @Override
                public void onClickResumeFullscreen(String from, Object... params) {
                    super.onClickResumeFullscreen(from, params);
                    playerPaused = false;
                }

                @Override
                public void onClickSeekbar(String from, Object... params) {
                    super.onClickSeekbar(from, params);
                }

                @Override
                public void onClickStop(String from, Object... params) {
                    super.onClickStop(from, params);
                    // Marking the video as user-stopped makes onResume and onPause leave it alone,
                    // so returning to the activity does not restart it.
                    playerPaused = true;
                }

                @Override
                public void onClickStopFullscreen(String from, Object... params) {
                    super.onClickStopFullscreen(from, params);
                    playerPaused = true;
                }

                @Override
                public void onQuitFullscreen(String from, Object... params) {
                    super.onQuitFullscreen(from, params);
                    if (controller != null) {
                        // Leaving full screen returns to portrait through the controller, if one
                        // exists, before the player restores its normal layout.
                        controller.backToPortrait();
                    }
                    player.restoreNormalLayout();

                }
            });

            player.setLockStateListener(new LockStateListener() {

                @Override
                public void onLockChanged(View child, boolean isLock) {

                    if (controller != null) {
                        // The controller is disabled while the screen lock is on and re-enabled
                        // when it is lifted.
                        controller.setEnabled(!isLock);
                    }
                }

            });
            // Playback is started last, after all buttons and callbacks are wired.
            player.startPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes only if the user had not stopped the video; any exception from the player is
            // ignored.
            if (player != null && !playerPaused) {
                player.onVideoResume();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Skipped when the user already stopped the video, so playerPaused keeps its value and
            // onResume will not restart it.
            if (player != null && !playerPaused) {
                player.onVideoPause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 释放所有资源
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }
}
