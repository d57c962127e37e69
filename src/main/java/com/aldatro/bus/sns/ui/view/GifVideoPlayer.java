/*
 * Plays a video from a url through the shared PlayerManager singleton and acts as that manager's
 * MediaPlayerListener. play releases the manager's current playback, builds a fresh
 * VideoTextureView in surfaceContainer, asks the manager to prepare the url and marks this view as
 * preparing. When the texture's surface becomes available, it is handed to the manager as the
 * display. Manager callbacks then drive the state: onPrepared starts playback and applies any
 * pending seek, info codes toggle buffering and rotation, and completion or end clears the
 * container and detaches this view from the manager. Only the single-argument constructor calls
 * init.
 */
package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evvenix.player.PlayerManager;
import com.evvenix.player.listener.MediaPlayerListener;
import com.evvenix.player.listener.PlayerListener;
import com.evvenix.player.util.PlayerLog;
import com.evvenix.player.video.VideoTextureView;
import com.aldatro.bus.sns.R;

import java.util.HashMap;
import java.util.Map;

/**
 * gif videoView
 */

public class GifVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        View.OnClickListener, MediaPlayerListener {
    private static final String TAG = GifVideoPlayer.class.getSimpleName();

    public static final int STATE_IDLE = 0;         //idle
    public static final int STATE_PREPARING = 1;    //准备中
    public static final int STATE_PLAYING = 2;      //播放中
    public static final int STATE_BUFFERING = 3;    //缓冲中
    public static final int STATE_PAUSED = 5;       //暂停
    public static final int STATE_COMPLETED = 6;    //播放完毕
    public static final int STATE_ERROR = 7;        //错误
    /**
     * Static, so one slot is shared by every instance. -1 means no buffering is in progress;
     * onInfo saves the state here when buffering starts and restores it when buffering ends.
     */
    protected static int lastState = -1;//缓冲前的播放状态

    protected ViewGroup surfaceContainer;
    protected PlayerListener playerListener;
    protected VideoTextureView textureView;

    protected Surface surface;
    protected RelativeLayout thumb;
    private View customThumb;
    private String url;
    protected int rotation = 0;
    protected float speed = 1;
    protected String playTag = "tag_play_gif_mp4";
    protected int mode = -22;
    protected boolean loop = false;//是否循环播放
    /**
     * Starts at -1, which matches no constant. onPrepared starts playback only after a state
     * change to preparing, which play makes.
     */
    protected int state = -1;
    /**
     * A value above zero is applied once in onPrepared and then reset to 0. A value of zero or
     * below means no seek.
     */
    protected long seekPosition = -1;//准备完成后跳转的播放进度
    /**
     * Set after the first successful prepare. With loop on, later buffering notices then no longer
     * change the state.
     */
    protected boolean started = false;//是否已经开始播放过
    /**
     * Starts empty and is passed with every prepare call.
     */
    protected Map<String, String> headers = new HashMap<>();
    private Context context;

    public GifVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /**
     * Does not call init, so surfaceContainer and thumb stay null until the caller runs init. That
     * must happen before play or setCustomThumb.
     */
    public GifVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_gif_video, this);
        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        thumb = (RelativeLayout) findViewById(R.id.thumb);
        thumb.setVisibility(GONE);
        thumb.setOnClickListener(this);
        // customThumb is set only by setCustomThumb once thumb exists, so this branch runs on a
        // repeat init. The old thumb children are cleared first so the custom view is not added
        // twice.
        if (customThumb != null) {
            thumb.removeAllViews();
            addThumb(customThumb);
        }
    }

    public void play(String url) {
        this.url = url;
        PlayerManager.getInstance().release();
        // The texture view is rebuilt before prepare. Its surface reaches the manager later,
        // through onSurfaceTextureAvailable.
        setupTextureView();
        PlayerManager.getInstance().prepare(getContext().getApplicationContext(), url, headers, loop, this);
        PlayerManager.getInstance().setPlayTag(playTag);
        // onPrepared starts playback only while the state is still preparing, so a different state
        // set before that callback keeps playback from starting.
        setState(STATE_PREPARING);
    }

    public void playUri(String url) {
        play(Uri.parse(url).toString());
    }

    //生成新的TextureView
    protected void setupTextureView() {
        // Dropping the old views leaves a single texture view, with a single surface listener, in
        // the container.
        if (surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }
        textureView = null;
        textureView = new VideoTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // Applies the last known rotation to the new view, whether it came from setVideoRotation
        // or from an earlier rotation info code.
        textureView.setRotation(rotation);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceContainer.addView(textureView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.surface_container) {

        }
    }

    @Override
    public void onPrepared() {
        // A prepared callback that arrives after the view has moved to another state, such as
        // error or idle, is ignored.
        if (state == STATE_PREPARING) {
            PlayerManager.getInstance().start();
            setState(STATE_PLAYING);
            // isCurrent checks that the manager still points at this instance, so the listener
            // hears only about the active player.
            if (playerListener != null && isCurrent()) {
                PlayerLog.log("onPrepared");
                playerListener.onPrepared(url, new Object());
            }
            // For example, setSeekPosition(5000) before play seeks to 5000 once prepared. The
            // field is then zeroed so a later prepare does not seek again. The long is narrowed to
            // int for seekTo.
            if (seekPosition > 0) {
                PlayerManager.getInstance().seekTo((int) seekPosition);
                seekPosition = 0;
            }
            this.started = true;
        }
    }

    @Override
    public void onAutoCompletion() {
        if (playerListener != null && isCurrent()) {
            PlayerLog.log("onAutoComplete");
            playerListener.onAutoComplete(url, new Object());
        }
        setState(STATE_COMPLETED);
        // Removing the texture view detaches it from the window, which runs
        // onSurfaceTextureDestroyed and clears the manager's display.
        if (surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }
        PlayerManager.getInstance().setLastPlayer(null);
    }

    @Override
    public void onVideoEnd() {
        setState(STATE_IDLE);
        if (surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }
        PlayerManager.getInstance().switchPlayer(null);//正常关闭的时候，回调就设置为空
        PlayerManager.getInstance().setLastPlayer(null);//正常关闭的时候，回调就设置为空
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onSeekComplete() {
        //什么都不用做
    }

    @Override
    public void onError(int what, int extra) {
        // 38 / -38 不视为播放错误
        if (what != 38 && what != -38) {
            setState(STATE_ERROR);
            if (playerListener != null) {
                playerListener.onPlayError(url, new Object());
            }
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == 701) {//开始缓冲
            // The pre-buffering state is saved even when the state itself is left alone, so the
            // end of buffering has a value to restore. With loop on and a prior start, the state
            // stays as it was across restarts.
            lastState = state;
            if (!loop || !started) {
                setState(STATE_BUFFERING);
            }
        } else if (what == 702) {//缓冲结束
            // -1 means no buffering start was recorded, so an end notice without a matching start
            // is ignored. After a match, the slot goes back to -1.
            if (lastState != -1) {
                if (!loop || !started) {
                    setState(lastState);
                }
                lastState = -1;
            }

        } else if (what == 10001) {//视频旋转
            rotation = extra;
            if (textureView != null) {
                textureView.setRotation(rotation);
            }
        }
        if (what == 3) {//开始渲染
            // Unlike onPrepared, this notifies the listener without checking isCurrent.
            if (playerListener != null) {
                playerListener.onRenderingStart();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
        // Zero sizes are skipped, as are size changes that arrive before any texture view exists.
        if (w != 0 && h != 0 && textureView != null) {
            textureView.setVideoSize(w, h);
        }
    }

    public void onVideoPause() {

    }

    public void onVideoResume() {

    }

    public void onVideoStop() {

    }

    public void onProgressUpdate(int percent) {

    }

    public void onRelease() {

    }

    public boolean isFullscreen() {
        return false;
    }

    public boolean isSmallWindow() {
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // setupTextureView builds a new view for each play, so each play gets a new Surface
        // wrapping its texture.
        surface = new Surface(surfaceTexture);
        PlayerManager.getInstance().setDisplay(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The display is detached from the manager before the texture is released.
        PlayerManager.getInstance().setDisplay((Surface) null);
        surfaceTexture.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * 设置自定义封面，铺满封面区域
     *
     * @param thumb 展示得View
     */
    public void setCustomThumb(View thumb) {
        // Does nothing before init, because thumb is null until then. Otherwise the view is kept
        // in customThumb so a repeat init can add it back.
        if (this.thumb != null) {
            customThumb = thumb;
            addThumb(thumb);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPlayTag(String tag) {
        this.playTag = tag;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVideoRotation(int rotation) {
        // The value is also applied to every texture view that setupTextureView builds later.
        this.rotation = rotation;
        if (this.textureView != null) {
            this.textureView.setRotation(rotation);
        }
    }

    public void setSeekPosition(long position) {
        this.seekPosition = position;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    protected boolean isCurrent() {
        return PlayerManager.getInstance().getPlayer() != null && PlayerManager.getInstance().getPlayer() == this;
    }

    private void addThumb(View thumb) {
        this.thumb.addView(thumb);
        // addView gives the child the thumb container's default params when it has none, so they
        // are not null here. Both sides are then set to fill the container.
        ViewGroup.LayoutParams layoutParams = thumb.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        thumb.setLayoutParams(layoutParams);
    }

    /**
     * 设置状态
     */
    protected void setState(int state) {
        // The state is stored before the hook runs. STATE_BUFFERING has no case, so it only
        // updates the field.
        this.state = state;
        switch (this.state) {
            case STATE_IDLE:
                onIdle();
                break;
            case STATE_PREPARING:
                onPreparing();
                break;
            case STATE_PLAYING:
                onPlaying();
                break;
            case STATE_PAUSED:
                onPaused();
                break;
            case STATE_COMPLETED:
                onCompleted();
                break;
            case STATE_ERROR:
                onError();
                break;
        }
    }

    private void onIdle() {

    }

    private void onPreparing() {

    }

    private void onPlaying() {

    }

    private void onPaused() {
    }


    private void onError() {

    }

    private void onCompleted() {

    }
}
