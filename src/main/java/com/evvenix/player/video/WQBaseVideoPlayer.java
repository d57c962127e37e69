package com.evvenix.player.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvenix.anzoplayer.R;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.glide.wrapper.core.ImageOptions;
import com.evvenix.player.PlayerManager;
import com.evvenix.player.controller.PlayerController;
import com.evvenix.player.listener.MediaPlayerListener;
import com.evvenix.player.listener.PlayerCallback;
import com.evvenix.player.model.QualityLine;
import com.evvenix.player.util.PlayerUtil;
import com.evvenix.utils.PlaySettingStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the video players: a FrameLayout with the layout of getLayoutId(), playing through
 * the shared android.media.MediaPlayer (PlayerManager) onto a TextureView.
 * <p>
 * States: -1 not set up, 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 complete,
 * 7 error. Every change goes through setPlayState, which calls onStateChanged with the previous
 * state. Full screen is a second player of the same class laid over the activity's content; it
 * takes the media over and hands it back on exit.
 */
public abstract class WQBaseVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener, MediaPlayerListener {

    public static final int STATE_NONE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;

    /** How often the progress is read while playing, in ms. */
    private static final int PROGRESS_INTERVAL = 300;
    /** Minimum finger travel, in px, before a swipe becomes a seek, volume or brightness gesture. */
    private static final int TOUCH_SLOP = 80;

    protected Context hostContext;
    protected int currentState = STATE_NONE;
    protected int screenType = SCREEN_NORMAL;
    protected int fullscreenType = SCREEN_FULLSCREEN;
    protected boolean isFullscreen;

    protected String playUrl;
    protected String originUrl;
    protected Object[] playObjects;
    protected Map<String, String> headers = new HashMap<>();
    /** The list position of the item this player shows (-1: not in a list) and the kind of play, told to PlayerManager on play. */
    protected int listPosition = -1;
    protected String playTag = "";
    /** The key the chosen source and position of this video are remembered under. */
    protected String videoId;
    protected String currentQuality;
    protected List<VideoQualityModel> qualities;
    protected ArrayList<QualityLine> qualityLines;

    protected boolean liveMode;
    protected boolean looping;
    protected boolean localMode;
    protected boolean rotateAuto = true;
    protected boolean lockEnabled;
    protected boolean lockLand;
    protected boolean needLockFull;
    protected boolean showFullAnimation;
    protected boolean hideNavKeyEnabled;
    protected boolean navKeyShown = true;
    protected boolean needShowWifiDialog;
    protected boolean userOperated;
    protected boolean resumeFlag;
    protected boolean touchControlEnabled = true;
    protected boolean customUiEnabled;
    protected boolean shareVisible;

    protected boolean changePosition;
    protected boolean changeBrightness;
    protected boolean changeVolume;
    protected boolean touchingSeekBar;
    protected boolean userPaused;
    protected boolean backgroundPaused;
    protected boolean buffering;
    protected int seekTimePosition;
    protected int stateBeforeBuffering = -1;
    protected int videoRotation;
    protected float brightnessData = -1;

    protected AudioManager audioManager;
    protected Bitmap pauseBitmap;
    protected ImageOptions coverOptions;
    protected PlayerController orientationHelper;
    protected PlayerCallback playerCallback;

    protected ViewGroup surfaceContainer;
    protected VideoTextureView textureView;
    protected ImageView playButton;
    protected SeekBar progressSeekBar;
    protected TextView currentTimeText;
    protected TextView totalTimeText;
    protected ImageView fullscreenButton;
    protected ImageView fullscreenIcon;
    protected ViewGroup topContainer;
    protected ViewGroup bottomContainer;
    protected View loadingView;
    protected TextView loadingTip;
    protected ImageView coverImage;
    protected View coverLayout;
    protected View popupLayout;
    protected View liveBar;
    protected TextView clockText;
    protected ImageView backButton;
    protected View closeButton;
    protected View exitButton;
    protected View settingButton;
    protected TextView qualityLabel;
    protected View fullscreenOnlyView;
    protected TextView titleText;

    /** The inline player a full-screen one was made from. */
    protected WQBaseVideoPlayer sourcePlayer;
    /** The full-screen player made from this one, while it is shown. */
    protected WQBaseVideoPlayer fullscreenPlayer;

    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == STATE_PLAYING || currentState == STATE_PAUSE || currentState == STATE_BUFFERING) {
                int position = getPlayPosition();
                int duration = getDuration();
                int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
                onProgressUpdate(progress, bufferPercent, position, duration);
                progressHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };
    private int bufferPercent;
    private float downX;
    private float downY;
    private int downPosition;
    private int downVolume;
    private float downBrightness;
    private boolean gestureDecided;

    public WQBaseVideoPlayer(Context context) {
        super(context);
        setUpView(context);
    }

    public WQBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        isFullscreen = fullFlag != null && fullFlag;
        setUpView(context);
    }

    public WQBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }

    private void setUpView(Context context) {
        hostContext = context;
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        initView(context);
    }

    /** The layout of the player, with at least surface_container. */
    public abstract int getLayoutId();

    /** Inflates the layout and finds the common views; subclasses find theirs after super. */
    protected void initView(Context context) {
        View.inflate(context, getLayoutId(), this);
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        playButton = (ImageView) findViewById(R.id.start);
        progressSeekBar = (SeekBar) findViewById(R.id.progress);
        currentTimeText = (TextView) findViewById(R.id.current);
        totalTimeText = (TextView) findViewById(R.id.total);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        fullscreenIcon = fullscreenButton;
        topContainer = (ViewGroup) findViewById(R.id.layout_top);
        bottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        loadingView = findViewById(R.id.loading);
        loadingTip = (TextView) findViewById(R.id.loading_tip);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        coverLayout = findViewById(R.id.cover_layout);
        popupLayout = findViewById(R.id.popup_layout);
        liveBar = findViewById(R.id.live_bar);
        clockText = (TextView) findViewById(R.id.clock);
        backButton = (ImageView) findViewById(R.id.back);
        closeButton = findViewById(R.id.close);
        exitButton = findViewById(R.id.exit);
        settingButton = findViewById(R.id.setting);
        qualityLabel = (TextView) findViewById(R.id.quality_label);
        fullscreenOnlyView = findViewById(R.id.fullscreen_only);
        titleText = (TextView) findViewById(R.id.title);

        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
        progressSeekBar.setOnTouchListener(this);
        View refresh = findViewById(R.id.refresh);
        if (refresh != null) {
            refresh.setOnClickListener(this);
        }
    }

    // ------------------------------------------------------------------ set up and state

    /**
     * Sets the source: url, a second text (cache folder or source page, kept as originUrl), the
     * request headers and extras (the first is the title). False, changing nothing, while this
     * player is already playing that url.
     */
    public boolean setUp(String url, String cacheDir, HashMap headers, Object... objects) {
        if (isInPlayingState() && TextUtils.equals(playUrl, url) && isCurrentListener()) {
            return false;
        }
        playUrl = url;
        originUrl = cacheDir;
        this.headers = new HashMap<>();
        if (headers != null) {
            for (Object key : headers.keySet()) {
                Object value = headers.get(key);
                this.headers.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        playObjects = objects;
        if (TextUtils.isEmpty(videoId)) {
            videoId = url;
        }
        setPlayState(STATE_NORMAL);
        return true;
    }

    /** Sets the state and lets the UI follow (onStateChanged with the state before). */
    public void setPlayState(int state) {
        int prev = currentState;
        currentState = state;
        onStateChanged(prev);
    }

    /** Called after each state change; the base keeps the progress timer and the start icon. */
    protected void onStateChanged(int prevState) {
        switch (currentState) {
            case STATE_NORMAL:
                cancelProgressTimer();
                break;
            case STATE_PLAYING:
            case STATE_PAUSE:
            case STATE_BUFFERING:
                startProgressTimer();
                break;
            case STATE_COMPLETE:
            case STATE_ERROR:
                cancelProgressTimer();
                break;
            default:
                break;
        }
        updateStartImage();
    }

    public int getCurrentState() {
        return currentState;
    }

    /** Prepared or playing this player's source (preparing, playing, buffering or paused). */
    public boolean isInPlayingState() {
        return currentState == STATE_PREPARING || currentState == STATE_PLAYING || currentState == STATE_BUFFERING
                || currentState == STATE_PAUSE;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING && isCurrentListener();
    }

    /** Whether the shared media player plays for this view. */
    public boolean isCurrentListener() {
        return PlayerManager.getInstance().getPlayer() == this;
    }

    // ------------------------------------------------------------------ playback

    /** Starts this player's url from the beginning. */
    public void startPlay() {
        beforeStart();
        clickPlay();
    }

    /** Drops what is playing so the next click prepares the current url afresh. */
    protected void beforeStart() {
        if (currentState != STATE_NONE && currentState != STATE_NORMAL) {
            if (isCurrentListener()) {
                PlayerManager.getInstance().release();
            }
            cancelProgressTimer();
            currentState = STATE_NORMAL;
        }
        pauseBitmap = null;
    }

    /**
     * The start button: prepares from normal, error or complete, pauses while playing and resumes
     * when paused.
     */
    protected void clickPlay() {
        if (TextUtils.isEmpty(playUrl)) {
            if (playerCallback != null) {
                playerCallback.onClickStartError(playUrl, playObjects);
            }
            return;
        }
        if (currentState == STATE_NORMAL || currentState == STATE_NONE || currentState == STATE_ERROR
                || currentState == STATE_COMPLETE) {
            if (playerCallback != null) {
                playerCallback.onClickStartIcon(playUrl, playObjects);
            }
            prepareVideo();
        } else if (currentState == STATE_PLAYING) {
            PlayerManager.getInstance().pause();
            userPaused = true;
            setPlayState(STATE_PAUSE);
            onVideoStop();
            if (playerCallback != null) {
                if (isFullscreen) {
                    playerCallback.onClickStopFullscreen(playUrl, playObjects);
                } else {
                    playerCallback.onClickStop(playUrl, playObjects);
                }
            }
        } else if (currentState == STATE_PAUSE) {
            if (playerCallback != null) {
                if (isFullscreen) {
                    playerCallback.onClickResumeFullscreen(playUrl, playObjects);
                } else {
                    playerCallback.onClickResume(playUrl, playObjects);
                }
            }
            userPaused = false;
            PlayerManager.getInstance().start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Hands this player's url to the shared media player and waits for it to be prepared. */
    public void prepareVideo() {
        PlayerManager.getInstance().prepare(getContext().getApplicationContext(), playUrl, headers, looping, this);
        PlayerManager.getInstance().setPlayPosition(listPosition, playTag);
        userPaused = false;
        backgroundPaused = false;
        bufferPercent = 0;
        addTextureView();
        resetProgress();
        setPlayState(STATE_PREPARING);
    }

    /** Plays the current url again: from the start while it is playing, else shows it ready to play. */
    public void replay() {
        if (isInPlayingState() || currentState == STATE_COMPLETE) {
            startPlay();
        } else {
            setPlayState(STATE_NORMAL);
        }
    }

    /** Pauses a playing video (as the user would). */
    public void pausePlay() {
        if (currentState == STATE_PLAYING) {
            clickPlay();
        }
    }

    /** The page goes to the background: a playing video pauses. */
    public void onVideoPause() {
        onVideoPaused();
    }

    protected void onVideoPaused() {
        if (currentState == STATE_PLAYING || currentState == STATE_BUFFERING || currentState == STATE_PREPARING) {
            if (isCurrentListener()) {
                PlayerManager.getInstance().pause();
            }
            backgroundPaused = true;
            setPlayState(STATE_PAUSE);
            onVideoStop();
        }
    }

    /** The page is back: a video paused by onVideoPause plays on. */
    public void onVideoResume() {
        if (currentState == STATE_PAUSE && !userPaused && isCurrentListener()) {
            backgroundPaused = false;
            PlayerManager.getInstance().start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Stops playback and frees the media player if it plays for this view (or its full-screen view). */
    public void release() {
        PlayerManager manager = PlayerManager.getInstance();
        if (manager.getPlayer() == this || (fullscreenPlayer != null && manager.getPlayer() == fullscreenPlayer)) {
            manager.release();
        }
        releaseVideos();
    }

    public void releaseVideo() {
        release();
    }

    /** Returns this view to normal, without its surface. */
    protected void releaseVideos() {
        cancelProgressTimer();
        resetDisplay();
        pauseBitmap = null;
        setPlayState(STATE_NORMAL);
    }

    /** Called when playback stops on an error; the media player is freed. */
    protected void stopOnError() {
        cancelProgressTimer();
        if (isCurrentListener()) {
            PlayerManager.getInstance().release();
        }
    }

    public void reset() {
        cancelProgressTimer();
        resetProgress();
    }

    public int getPlayPosition() {
        if (!isCurrentListener()) {
            return 0;
        }
        return PlayerManager.getInstance().getCurrentPosition();
    }

    public int getDuration() {
        if (!isCurrentListener()) {
            return 0;
        }
        return PlayerManager.getInstance().getDuration();
    }

    public void seekTo(int position) {
        if (isCurrentListener()) {
            PlayerManager.getInstance().seekTo(position);
        }
    }

    /** The quality being played: the one chosen for this player, else the saved default. */
    public String getQualityKey() {
        return !TextUtils.isEmpty(currentQuality) ? currentQuality : PlaySettingStore.getQuality();
    }

    public void setQualities(List<VideoQualityModel> qualities) {
        this.qualities = qualities;
    }

    /** Moves playUrl to the next line; the base has none. */
    protected void switchNextQuality() {
    }

    // ------------------------------------------------------------------ media player events

    @Override
    public void onPrepared() {
        if (currentState != STATE_PREPARING) {
            return;
        }
        PlayerManager.getInstance().start();
        int saved = TextUtils.isEmpty(videoId) ? 0 : PlaySettingStore.getPlayPosition(videoId);
        if (saved > 0 && saved < getDuration()) {
            PlayerManager.getInstance().seekTo(saved);
        }
        setPlayState(STATE_PLAYING);
        if (playerCallback != null) {
            playerCallback.onPrepared(playUrl, playObjects);
        }
    }

    @Override
    public void onAutoCompletion() {
        setPlayState(STATE_COMPLETE);
        if (playerCallback != null) {
            playerCallback.onAutoComplete(playUrl, playObjects);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (percent > bufferPercent) {
            bufferPercent = percent;
        }
        onBufferChange();
    }

    @Override
    public void onSeekComplete() {
    }

    /** An error: the next line is tried if there is one, else the error state is shown. */
    @Override
    public void onError(int what, int extra) {
        String failed = playUrl;
        switchNextQuality();
        if (!TextUtils.isEmpty(playUrl) && !TextUtils.equals(failed, playUrl)) {
            prepareVideo();
            return;
        }
        setPlayState(STATE_ERROR);
        if (playerCallback != null) {
            playerCallback.onPlayError(playUrl, playObjects);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
            stateBeforeBuffering = currentState;
            if (currentState == STATE_PLAYING) {
                setPlayState(STATE_BUFFERING);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
            if (stateBeforeBuffering != -1 && currentState == STATE_BUFFERING) {
                setPlayState(stateBeforeBuffering);
            }
            stateBeforeBuffering = -1;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (textureView != null) {
            textureView.setVideoSize(width, height);
        }
    }

    @Override
    public void onVideoEnd() {
        releaseVideos();
    }

    /** Hook: the video was paused by the user or the page. */
    protected void onVideoStop() {
    }

    /** Hook: the buffered part grew. */
    public void onBufferChange() {
    }

    /** Hook: the volume was changed by a swipe (new stream volume). */
    public void onAudioChange(int audioChannel) {
    }

    /** Hook: the video played to its end. */
    protected void onPlayComplete() {
        pauseBitmap = null;
    }

    /** Hook: the error state is shown. */
    public void showErrorState() {
    }

    // ------------------------------------------------------------------ surface

    protected void addTextureView() {
        resetDisplay();
        textureView = new VideoTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureView.setRotation(videoRotation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        surfaceContainer.addView(textureView, 0, params);
    }

    /** Removes the video surface. */
    protected void resetDisplay() {
        if (textureView != null) {
            surfaceContainer.removeView(textureView);
            textureView = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (isCurrentListener()) {
            PlayerManager.getInstance().setDisplay(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (isCurrentListener()) {
            PlayerManager.getInstance().setDisplay(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /** Shows the frame captured at pause over the surface. */
    protected void showPauseCover() {
        if (coverImage != null && pauseBitmap != null && !pauseBitmap.isRecycled()) {
            coverImage.setImageBitmap(pauseBitmap);
            coverImage.setVisibility(VISIBLE);
        }
    }

    // ------------------------------------------------------------------ progress

    protected void startProgressTimer() {
        progressHandler.removeCallbacks(progressTask);
        progressHandler.post(progressTask);
    }

    protected void cancelProgressTimer() {
        progressHandler.removeCallbacks(progressTask);
    }

    /** Shows the position (percent of the duration), the buffered percent and the times. */
    protected void onProgressUpdate(int progress, int secProgress, int currentPosition, int duration) {
        if (!touchingSeekBar && progress != 0) {
            progressSeekBar.setProgress(progress);
        }
        if (secProgress != 0) {
            progressSeekBar.setSecondaryProgress(secProgress);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(PlayerUtil.formatTime(duration));
        }
        if (currentTimeText != null && currentPosition > 0) {
            currentTimeText.setText(PlayerUtil.formatTime(currentPosition));
        }
    }

    protected void resetProgress() {
        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);
        if (currentTimeText != null) {
            currentTimeText.setText(PlayerUtil.formatTime(0));
        }
        if (totalTimeText != null) {
            totalTimeText.setText(PlayerUtil.formatTime(0));
        }
    }

    protected void resetSeekBar() {
        progressSeekBar.setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchingSeekBar = true;
        cancelProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touchingSeekBar = false;
        if (playerCallback != null) {
            if (isFullscreen) {
                playerCallback.onClickSeekbarFullscreen(playUrl, playObjects);
            } else {
                playerCallback.onClickSeekbar(playUrl, playObjects);
            }
        }
        if (isInPlayingState() && getDuration() > 0) {
            onSeekRequest(seekBar.getProgress(), getWidth());
        }
        if (currentState == STATE_PLAYING || currentState == STATE_PAUSE || currentState == STATE_BUFFERING) {
            startProgressTimer();
        }
    }

    /** Seeks to percent of the duration. */
    public void onSeekRequest(int percent, int videoWidth) {
        seekTo((int) ((long) percent * getDuration() / 100));
    }

    // ------------------------------------------------------------------ clicks and gestures

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            userOperated = true;
            clickPlay();
        } else if (id == R.id.fullscreen) {
            if (isFullscreen) {
                onBack();
            } else {
                createFullscreenPlayer(getContext(), true, true);
            }
        } else if (id == R.id.back) {
            if (isFullscreen) {
                onBack();
            }
        }
    }

    /** Touches are ignored while there is nothing to play. */
    protected boolean isTouchBlocked() {
        return TextUtils.isEmpty(playUrl);
    }

    /** Swipe gestures inline (in full screen they always work). */
    public boolean isSeekEnabled() {
        return touchControlEnabled;
    }

    /** Whether the top bar shows on pause. */
    protected boolean isTopContainerEnabled() {
        return isFullscreen;
    }

    /**
     * Swipes on the video: sideways seeks, up and down on the left half sets the brightness and on
     * the right half the volume. Returns false so taps still reach onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.surface_container || isTouchBlocked() || (!isFullscreen && !isSeekEnabled())) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                gestureDecided = false;
                changePosition = false;
                changeVolume = false;
                changeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                float deltaY = y - downY;
                if (!gestureDecided && (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP)) {
                    gestureDecided = true;
                    cancelProgressTimer();
                    if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                        if (currentState != STATE_ERROR && !liveMode) {
                            changePosition = true;
                            downPosition = getPlayPosition();
                        }
                    } else if (downX < getWidth() * 0.5f) {
                        changeBrightness = true;
                        downBrightness = currentBrightness();
                    } else {
                        changeVolume = true;
                        downVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                int width = Math.max(getWidth(), 1);
                int height = Math.max(getHeight(), 1);
                if (changePosition) {
                    int duration = getDuration();
                    seekTimePosition = (int) (downPosition + deltaX * duration / width);
                    seekTimePosition = Math.max(0, Math.min(seekTimePosition, duration));
                    showSeekDialog(deltaX, PlayerUtil.formatTime(seekTimePosition), seekTimePosition,
                            PlayerUtil.formatTime(duration), duration);
                } else if (changeVolume) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = (int) (downVolume - deltaY * 3 * max / height);
                    volume = Math.max(0, Math.min(volume, max));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    onAudioChange(volume);
                    showVolumeGesture(-deltaY, max == 0 ? 0 : volume * 100 / max);
                } else if (changeBrightness) {
                    float brightness = downBrightness - deltaY * 3 / height;
                    setWindowBrightness(brightness);
                    showBrightnessGesture(brightnessData);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dismissProgressDialog();
                dismissGuideDialog();
                dismissBrightnessDialog();
                if (changePosition) {
                    int duration = getDuration();
                    if (duration > 0) {
                        onSeekRequest((int) ((long) seekTimePosition * 100 / duration), getWidth());
                        int progress = (int) ((long) seekTimePosition * 100 / duration);
                        progressSeekBar.setProgress(progress);
                    }
                    if (playerCallback != null) {
                        playerCallback.onTouchScreenSeekPosition(playUrl, playObjects);
                    }
                } else if (changeBrightness) {
                    if (playerCallback != null) {
                        playerCallback.onTouchScreenSeekLight(playUrl, playObjects);
                    }
                } else if (changeVolume) {
                    if (playerCallback != null) {
                        playerCallback.onTouchScreenSeekVolume(playUrl, playObjects);
                    }
                }
                if (currentState == STATE_PLAYING || currentState == STATE_PAUSE || currentState == STATE_BUFFERING) {
                    startProgressTimer();
                }
                changePosition = false;
                changeVolume = false;
                changeBrightness = false;
                break;
            default:
                break;
        }
        return false;
    }

    private float currentBrightness() {
        Activity activity = PlayerUtil.getActivity(hostContext);
        if (activity != null) {
            float value = activity.getWindow().getAttributes().screenBrightness;
            if (value >= 0) {
                return value;
            }
        }
        return brightnessData >= 0 ? brightnessData : 0.5f;
    }

    private void setWindowBrightness(float brightness) {
        brightnessData = Math.max(0.01f, Math.min(brightness, 1f));
        Activity activity = PlayerUtil.getActivity(hostContext);
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = brightnessData;
            activity.getWindow().setAttributes(lp);
        }
    }

    /** A double tap on the video pauses or plays. */
    protected void onDoubleClick() {
        if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
            clickPlay();
        }
    }

    /** Hook: shows or hides the controls on a tap. */
    protected void toggleControls() {
    }

    /** Hook: the start icon follows the state. */
    protected void updateStartImage() {
    }

    /** Hook: the seek swipe's position (deltaX &gt; 0 forward). */
    protected void showSeekDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime,
                                  int totalTimeDuration) {
    }

    protected void dismissProgressDialog() {
    }

    /** Hook: the volume swipe's level in percent. */
    protected void showVolumeGesture(float deltaY, int volumePercent) {
    }

    protected void dismissGuideDialog() {
    }

    /** Hook: the brightness swipe's level (0..1). */
    protected void showBrightnessGesture(float percent) {
    }

    protected void dismissBrightnessDialog() {
    }

    /** Hook: hides the gesture dialogs and panels. */
    protected void hideGestureDialogs() {
    }

    // ------------------------------------------------------------------ full screen

    /**
     * Lays a full-screen player of the same class over the activity's content and hands it the
     * media; null when the context has no activity.
     */
    public WQBaseVideoPlayer createFullscreenPlayer(Context context, boolean qualityFlag, boolean autoPauseFlag) {
        Activity activity = PlayerUtil.getActivity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        clearFullscreenLayout();
        WQBaseVideoPlayer player;
        try {
            player = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, Boolean.TRUE);
        } catch (Exception e) {
            return null;
        }
        player.setId(R.id.player_fullscreen);
        player.sourcePlayer = this;
        player.screenType = fullscreenType;
        player.listPosition = listPosition;
        player.playTag = playTag;
        player.videoId = videoId;
        player.currentQuality = currentQuality;
        player.liveMode = liveMode;
        player.looping = looping;
        player.localMode = localMode;
        player.rotateAuto = rotateAuto;
        player.lockLand = lockLand;
        player.needLockFull = needLockFull;
        player.hideNavKeyEnabled = hideNavKeyEnabled;
        player.touchControlEnabled = touchControlEnabled;
        player.orientationHelper = orientationHelper;
        player.playerCallback = playerCallback;
        player.userPaused = userPaused;
        player.setQualities(qualities);
        content.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenPlayer = player;
        player.setUp(playUrl, originUrl, new HashMap<>(headers), playObjects);
        if (isCurrentListener() && isInPlayingState()) {
            PlayerManager.getInstance().setLastPlayer(this);
            PlayerManager.getInstance().switchPlayer(player);
            player.addTextureView();
            cancelProgressTimer();
            resetDisplay();
        }
        player.setPlayState(currentState);
        if (hideNavKeyEnabled) {
            PlayerUtil.hideNavKey(activity);
            navKeyShown = false;
        }
        if (playerCallback != null) {
            playerCallback.onEnterFullscreen(playUrl, playObjects);
        }
        return player;
    }

    public WQBaseVideoPlayer startFullscreen(Context context, boolean qualityFlag, boolean autoPauseFlag) {
        return createFullscreenPlayer(context, qualityFlag, autoPauseFlag);
    }

    public WQBaseVideoPlayer startWindowFullscreen(Context context, boolean qualityFlag, boolean autoPauseFlag) {
        return createFullscreenPlayer(context, qualityFlag, autoPauseFlag);
    }

    /** A small floating window player: not offered on this build's screens (null). */
    public WQBaseVideoPlayer createWindowPlayer(Point location, boolean qualityFlag, boolean autoPauseFlag) {
        return null;
    }

    /** Back in full screen leaves it. */
    public void onBack() {
        exitFullscreen();
    }

    /** True when back was used up here (leaving full screen). */
    public boolean handleBack() {
        if (isFullscreen && sourcePlayer != null) {
            onBack();
            return true;
        }
        return false;
    }

    /** Leaves full screen: the inline player takes the media and the state back. */
    public void exitFullscreen() {
        WQBaseVideoPlayer source = sourcePlayer;
        if (!isFullscreen || source == null) {
            return;
        }
        hideGestureDialogs();
        cancelProgressTimer();
        source.playUrl = playUrl;
        source.currentQuality = currentQuality;
        source.userPaused = userPaused;
        if (isCurrentListener()) {
            PlayerManager.getInstance().setLastPlayer(null);
            PlayerManager.getInstance().switchPlayer(source);
            source.addTextureView();
        }
        resetDisplay();
        source.setPlayState(currentState);
        source.clearFullscreenLayout();
        if (hideNavKeyEnabled) {
            PlayerUtil.showNavKey(getContext());
        }
        if (playerCallback != null) {
            playerCallback.onQuitFullscreen(playUrl, playObjects);
        }
    }

    /** Takes the full-screen player made from this one off the screen. */
    public void clearFullscreenLayout() {
        if (fullscreenPlayer != null) {
            ViewGroup parent = (ViewGroup) fullscreenPlayer.getParent();
            if (parent != null) {
                parent.removeView(fullscreenPlayer);
            }
            fullscreenPlayer = null;
        }
    }

    public void restoreNormalLayout() {
        clearFullscreenLayout();
    }

    public WQBaseVideoPlayer getFullscreenPlayer() {
        return fullscreenPlayer;
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    // ------------------------------------------------------------------ settings

    public void setUrl(String url) {
        playUrl = url;
        if (TextUtils.isEmpty(videoId)) {
            videoId = url;
        }
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /** The list position of the item this player shows, recorded in PlayerManager when it plays. */
    public void setPlayPosition(int position) {
        listPosition = position;
    }

    /** The kind of play (such as "tag_play_video") recorded in PlayerManager when it plays. */
    public void setPlayTag(String tag) {
        playTag = tag == null ? "" : tag;
    }

    public TextView getTitleView() {
        return titleText;
    }

    public void setAutoRotate(boolean rotateAuto) {
        setRotateViewAuto(rotateAuto);
    }

    /** Hides the navigation keys while in full screen. */
    public void setHideKey(boolean hide) {
        hideNavKeyEnabled = hide;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setShowTitle(boolean show) {
        if (titleText != null) {
            titleText.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    public void setTitleVisible(boolean visible) {
        setShowTitle(visible);
    }

    /** Whether a share button shows in the top bar; this player's layout has none to show. */
    public void setShareVisible(boolean visible) {
        shareVisible = visible;
    }

    public void setShowMoreButton(boolean show) {
        if (settingButton != null) {
            settingButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    public void setOrientationHelper(PlayerController controller) {
        orientationHelper = controller;
    }

    public void setRotateViewAuto(boolean rotateAuto) {
        this.rotateAuto = rotateAuto;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        this.lockEnabled = needLockFull;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setTouchControlEnabled(boolean enabled) {
        touchControlEnabled = enabled;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    public void setResumeFlag(boolean resumeFlag) {
        this.resumeFlag = resumeFlag;
    }

    public void setNeedShowWifiDialog(boolean needShowWifiDialog) {
        this.needShowWifiDialog = needShowWifiDialog;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public View getCloseButton() {
        return closeButton;
    }

    public View getExitButton() {
        return exitButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public View getStartButton() {
        return playButton;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelProgressTimer();
    }
}
