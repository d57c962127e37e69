/*
 * Extends the base video player with the standard on-screen controls: a set of changeUiTo* methods
 * shows or clears the top bar, bottom bar, center and status-bar play buttons, loading views,
 * thumbnail and lock button to match the play state. setPlayState is the hub: the base class
 * records a state number, and this class picks the matching layout and starts or cancels a
 * three-second timer whose task hides the controls on the UI thread. Touches on the surface are
 * split into single and double taps through a delayed handler message. Seek, volume and brightness
 * gestures share one lazily built overlay dialog. Slide-in quality and settings panels change the
 * stream line, hardware decoding, brightness and volume, and fullscreen and window players created
 * from this one receive its callback and, for fullscreen, its styling.
 */
package com.evvenix.player.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.anzoplayer.R;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.dialogs.AnzoUiDialog3Fragment;
import com.evvenix.manager.AnzoDialogManager;
import com.evvenix.player.VideoManager;
import com.evvenix.player.WQVideoPlayer;
import com.evvenix.player.quality.LineAdapter;
import com.evvenix.player.quality.QualityAdapter;
import com.evvenix.player.listener.LockStateListener;
import com.evvenix.player.listener.PlayerListener;
import com.evvenix.player.util.PanelAnimator;
import com.evvenix.player.util.PlayerLog;
import com.evvenix.player.util.PlayerUtil;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.Logger;
import com.evvenix.utils.TimeUtil;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.PlaySettingStore;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StandardVideoLocalPlayer extends WQVideoPlayer {
    /**
     * When false, the changeUiTo* methods keep the lock button gone, and a locked player still
     * forwards its touches to the base onTouch; createFullscreenPlayer copies this flag to the new
     * player.
     */
    protected boolean lockScreenEnabled;
    /**
     * Thin progress strip shown in place of the cleared controls; onProgressUpdate copies the seek
     * bar's progress into it, and completion, resetProgress and resetSeekBar set it back to 0.
     */
    protected ProgressBar bottomProgressBar;
    protected TextView titleTextView;
    protected RelativeLayout thumbContainer;
    protected Dialog brightnessDialog;
    protected TextView hintTextView;
    /**
     * While this panel is visible, onTouch uses any touch on the player only to slide it away and
     * passes nothing on.
     */
    protected View settingPanel;
    protected Dialog volumeDialog;
    protected ProgressBar volumeProgressBar;
    /**
     * 如果需要外部统计点击数，可以使用这个
     */
    protected PlayerListener standardCallback;
    /**
     * 锁屏
     */
    protected ImageView lockScreen;
    /**
     * 中间播放暂停按钮
     */
    protected ImageView centerPlayButton;
    /***
     *  底部状态栏播放暂停按钮
     */
    protected ImageView statusBarPlayButton;

    private boolean playButtonTriggered = false;

    private final int doubleTapTimeout = 200;
    private final int singleTapDelay = 300;
    /**
     * Copy of the last ACTION_DOWN on the surface, taken with MotionEvent.obtain because the
     * framework may reuse the dispatched event object; a double tap is only recognised once this
     * is non-null.
     */
    private MotionEvent downEvent;
    /**
     * 双击实现
     */
    private MotionEvent previousUpEvent;
    /**
     * 分辨率
     */
    protected TextView qualityText;
    /**
     * Built by the first showQualityPanel call and reused afterwards, so it keeps the qualities,
     * playUrl and currentLineName it was constructed with at that first call.
     */
    private QualityAdapter qualityAdapter;
    /**
     * Handed to the quality adapter as the line name to mark; starts as an empty name.
     */
    private String currentLineName = "";
    /**
     * Held so a second showHardwareDialog call can dismiss the earlier dialog before building a
     * new one, and so the button listener can dismiss it.
     */
    private AnzoUiDialog3Fragment hardwareDialog;

    /**
     * startHideTimer makes a fresh Timer, and so a fresh background thread, on every call;
     * cancelHideTimer stops the previous one first.
     */
    protected Timer hideControlsTimer;
    protected HideControlsTask hideControlsTask;
    /**
     * Told the new locked value after each lock-button toggle, and handed on to fullscreen
     * players.
     */
    protected LockStateListener lockClickListener;

    /**
     * One overlay dialog shared by the seek, volume and brightness gestures. Whichever gesture
     * builds it first decides whether the time row and bar are visible, and that choice stays
     * until dismissProgressDialog sets the field back to null, because hideGestureDialogs only
     * hides it.
     */
    protected Dialog progressDialog;
    protected ProgressBar dialogProgressBar;
    protected TextView dialogSeekTime;
    protected TextView dialogTotalTime;
    protected ImageView dialogIcon;

    /**
     * Scheduled once by startHideTimer and run on the Timer's own thread after three seconds, so
     * it posts to the UI thread through the host Activity before touching views. Nothing is hidden
     * in states 0 (normal), 7 (error) or 6 (complete), or when the context is not an Activity, so
     * those screens keep their controls.
     */
    protected class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            if (currentState != 0
                    && currentState != 7
                    && currentState != 6) {
                if (getContext() != null && getContext() instanceof Activity) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the bars and center button and then the lock button, which
                            // hideControls itself leaves alone.
                            hideControls();
                            lockScreen.setVisibility(View.GONE);
                            // Navigation keys are hidden again only in fullscreen, with the option
                            // on, and only when they are currently shown.
                            if (hideNavKeyEnabled && isFullscreen && navKeyShown) {
                                PlayerUtil.hideNavKey(hostContext);
                            }
                        }
                    });
                }
            }
        }
    }

    protected View guideView;
    /**
     * 清晰度设置界面
     */
    protected View qualityPanel;
    /**
     * Spinner shown while preparing (state 1) and buffering (state 3).
     */
    private View loadingView;
    /**
     * Remembered by setThumbImageView so that a later initView can put the same view back into the
     * thumb container.
     */
    private View thumbImageView;
    /**
     * Until setThumbPlay turns this on, clicks on the thumbnail do nothing in onClick.
     */
    private boolean thumbPlayEnabled;

    /**
     * Optional style overrides, where null keeps the layout default: the bottom and seek drawables
     * are applied in initView and in their setters, the dialog drawable when the gesture overlay
     * is built, and copyStyleTo passes every non-null one to fullscreen players.
     */
    protected Drawable bottomProgressDrawable;
    protected Drawable seekProgressDrawable;
    protected Drawable seekThumbDrawable;
    protected Drawable volumeDrawable;
    protected Drawable dialogProgressDrawable;

    /**
     * True while the lock button has locked the player; in this class only toggleLock flips it,
     * and onPrepared and onError call it to unlock. While set, double taps are not recognised; in
     * fullscreen with the lock enabled, taps only reveal the lock button and the base onTouch
     * receives nothing.
     */
    protected boolean locked;

    /**
     * Set on ACTION_MOVE over the surface and cleared on the following ACTION_UP.
     */
    boolean touchMoved = false;

    public StandardVideoLocalPlayer(Context context) {
        super(context);
    }

    public StandardVideoLocalPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the listener for the standard click events and also passes it to setPlayerCallback,
     * so the same object hears both the standard and the base player events.
     */
    public void setStandardCallback(PlayerListener standardCallback) {
        this.standardCallback = standardCallback;
        setPlayerCallback(standardCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_standard;
    }

    @Override
    protected void initView(Context context) {
        // super.initView runs first so base views such as backButton and progressSeekBar exist
        // before they are wired here.
        super.initView(context);
        customUiEnabled = true;
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        titleTextView = (TextView) findViewById(R.id.title);
        thumbContainer = (RelativeLayout) findViewById(R.id.thumb);

        lockScreen = (ImageView) findViewById(R.id.lock_screen);
        centerPlayButton = (ImageView) findViewById(R.id.right_play);
        statusBarPlayButton = (ImageView) findViewById(R.id.status_bar_play);
        qualityText = (TextView) findViewById(R.id.quality);
        qualityPanel = findViewById(R.id.quality_panel);
        settingPanel = findViewById(R.id.setting_panel);
        // This view is the click listener for the quality label, thumbnail, both play buttons and
        // back button; onClick dispatches on their ids.
        qualityText.setOnClickListener(this);
        // Quality label visibility follows isFullscreen, which is already known at this point.
        updateQualityVisibility();
        loadingView = findViewById(R.id.loading);
        // Thumbnail starts hidden; changeUiToNormal and the completion layouts show it.
        thumbContainer.setVisibility(View.GONE);
        thumbContainer.setOnClickListener(this);
        centerPlayButton.setOnClickListener(this);
        statusBarPlayButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // A thumbnail given earlier through setThumbImageView is re-added after clearing the
        // container, but a fullscreen player leaves it out.
        if (thumbImageView != null && !isFullscreen) {
            thumbContainer.removeAllViews();
            addThumbView(thumbImageView);
        }
        // Drawables set before inflation are applied now that the bars exist; the setters apply
        // later ones directly.
        if (bottomProgressDrawable != null) {
            bottomProgressBar.setProgressDrawable(bottomProgressDrawable);
        }
        if (seekProgressDrawable != null) {
            progressSeekBar.setProgressDrawable(seekProgressDrawable);
        }
        if (seekThumbDrawable != null) {
            progressSeekBar.setThumb(seekThumbDrawable);
        }
        // The lock button starts hidden and appears through the changeUiTo* methods or
        // toggleControls.
        lockScreen.setVisibility(View.GONE);
        lockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lock toggling is ignored on completion (6) and error (7); the listener hears the
                // value as it is after the toggle.
                if (currentState != 6 && currentState != 7) {
                    toggleLock();
                    if (lockClickListener != null) {
                        lockClickListener.onLockChanged(v, locked);
                    }
                }
            }
        });
    }

    public void updateQualityVisibility() {
        // The quality label is offered only in fullscreen; createFullscreenPlayer and
        // createWindowPlayer call this again on the original player after the new one is made.
        if (isFullscreen) {
            qualityText.setVisibility(VISIBLE);
        } else {
            qualityText.setVisibility(GONE);
        }
    }

    @Override
    protected void clickPlay() {
        // A play/pause toggle keyed on currentState: normal (0), error (7) and complete (6)
        // prepare the video again, playing (2) pauses and moves to 5, paused (5) resumes and moves
        // to 2, and any other state such as preparing or buffering does nothing. Without a playUrl
        // nothing happens.
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        if (currentState == 0 || currentState == 7) {
            prepareVideo();
        } else if (currentState == 2) {
            // The media player is the shared one from VideoManager, not owned by this view; the
            // state change right after it makes the UI show the paused layout and stops the
            // auto-hide timer.
            VideoManager.instance().getMediaPlayer().pause();
            setPlayState(5);
            // Callbacks fire only while this view is the current listener, and use the fullscreen
            // variants when isFullscreen.
            if (playerCallback != null && isCurrentListener()) {
                if (isFullscreen) {
                    PlayerLog.log("onClickStopFullscreen");
                    playerCallback.onClickStopFullscreen(playUrl, playObjects);
                } else {
                    PlayerLog.log("onClickStop");
                    playerCallback.onClickStop(playUrl, playObjects);
                }
            }
        } else if (currentState == 5) {
            // On resume the callback fires before playback starts, while on pause it fires after
            // the state change.
            if (playerCallback != null && isCurrentListener()) {
                if (isFullscreen) {
                    PlayerLog.log("onClickResumeFullscreen");
                    playerCallback.onClickResumeFullscreen(playUrl, playObjects);
                } else {
                    PlayerLog.log("onClickResume");
                    playerCallback.onClickResume(playUrl, playObjects);
                }
            }
            // Moving to state 2 restarts the three-second auto-hide through setPlayState.
            VideoManager.instance().getMediaPlayer().start();
            setPlayState(2);
        } else if (currentState == 6) {
            prepareVideo();
        }


    }

    @Override
    public boolean setUp(String originUrl, String title, HashMap qualityUrls, Object... objects) {
        // The UI is adjusted only when the base setUp accepts the arguments; a false result is
        // passed straight back.
        if (super.setUp(originUrl, title, qualityUrls, objects)) {
            if (objects != null && objects.length > 0) {
                // The first extra object's toString becomes the title text; with no extra objects
                // the title is left as it was.
                titleTextView.setText(objects[0].toString());
            }
            // The fullscreen button is hidden in both modes, though its icon is still chosen
            // below.
            fullscreenButton.setVisibility(View.GONE);
            if (isFullscreen) {
                fullscreenButton.setImageResource(R.drawable.player_exit_fullscreen);
                topContainer.setVisibility(VISIBLE);
                // In fullscreen the center play button becomes 72dp square, converted to pixels
                // for the host's screen density.
                ViewGroup.LayoutParams layoutParams = centerPlayButton.getLayoutParams();
                layoutParams.width = DensityUtils.dip2px(hostContext, 72);
                layoutParams.height = DensityUtils.dip2px(hostContext, 72);
                centerPlayButton.setLayoutParams(layoutParams);
            } else {
                fullscreenButton.setImageResource(R.drawable.player_icon_full_screen);
                backButton.setVisibility(GONE);
                fullscreenOnlyView.setVisibility(GONE);
                topContainer.setVisibility(VISIBLE);

            }

            return true;
        }
        return false;
    }

    @Override
    public void setPlayState(int state) {
        // The base class records the state first; the switch then reads currentState rather than
        // the argument, so any adjustment the base makes is honoured.
        super.setPlayState(state);
        switch (currentState) {
            case 0: // 普通
                changeUiToNormal();
                break;
            case 1: // 准备中
                changeUiToPrepareingShow();
                // Preparing and playing restart the three-second auto-hide; paused and complete
                // cancel it so their controls stay; buffering and error leave any running timer as
                // it is.
                startHideTimer();
                break;
            case 2: // 播放中
                changeUiToPlayingShow();
                startHideTimer();
                break;
            case 3: // 缓冲中
                changeUiToPlayingBufferingShow();
                break;
            case 5: // 暂停
                changeUiToPauseShow();
                cancelHideTimer();
                break;
            case 6: // 播放完成
                changeUiToCompleteShow();
                cancelHideTimer();
                // Clears the thin bar so a finished video does not leave a full strip behind.
                bottomProgressBar.setProgress(0);
                break;
            case 7: // 出错
                changeUiToError();
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false without handling when touches are blocked. A touch while the settings
        // panel is showing only closes it. Otherwise surface touches drive tap detection and the
        // seek bar holds off auto-hide while pressed; the base onTouch then gets the event unless
        // the player is fullscreen, locked and lock-enabled, in which case true is returned and
        // the event goes no further.
        int id = v.getId();
        boolean ret = true;
        if (isTouchBlocked()) {
            ret = false;
        } else if (settingPanel.getVisibility() == View.VISIBLE) {
            PanelAnimator.hideSettingsPanel(settingPanel);
            ret = false;
        } else {
            if (id == R.id.surface_container) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down counts as a double tap only when the player is unlocked, both
                        // earlier events exist and isDoubleTap accepts the gap from the last up;
                        // everything else takes the single-tap path.
                        if ((locked || !(previousUpEvent != null && downEvent != null && isDoubleTap(downEvent, previousUpEvent, event)))) {
                            startHideTimer();
                            // If a seek gesture is under way, the thin bar jumps to its target:
                            // seekTimePosition 45000 of duration 180000 gives 45000*100/180000 =
                            // 25. A zero duration is divided as 1, since integer division by zero
                            // would throw.
                            if (changePosition) {
                                int duration = getDuration();
                                int progress = seekTimePosition * 100 / (duration == 0 ? 1 : duration);
                                bottomProgressBar.setProgress(progress);
                            }
                            // Only a plain tap, with no seek, brightness or volume gesture active,
                            // schedules message 100; a qualifying second down removes it before
                            // its 300 ms run out.
                            if (!changePosition && !changeBrightness && !changeVolume) {
                                if (singleTapHandler != null) {
                                    // 延迟处理单击，以便识别双击
                                    singleTapHandler.sendEmptyMessageDelayed(100, 300);
                                }
                            }
                        } else {
                            // Removing the pending single tap keeps the controls from toggling as
                            // well as running the double-click action.
                            if (singleTapHandler != null) {
                                singleTapHandler.removeMessages(100);
                            }
                            onDoubleClick();

                        }
                        // Kept so the next down finds a non-null downEvent; the copy survives
                        // after the framework reuses the original.
                        downEvent = MotionEvent.obtain(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoved = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // This copy is the reference point for the next down's timing and distance
                        // check in isDoubleTap.
                        previousUpEvent = MotionEvent.obtain(event);
                        touchMoved = false;
                        break;
                }
            } else if (id == R.id.progress) {
                // Holding the seek bar cancels auto-hide so the controls stay during a drag;
                // lifting the finger restarts the three-second countdown.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelHideTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                        startHideTimer();
                        break;
                }
            }
            // Fullscreen with the lock on and enabled skips the base onTouch entirely, so the
            // locked screen swallows the event with true.
            if (!isFullscreen || !locked || !lockScreenEnabled) {
                ret = super.onTouch(v, event);
            }


        }


        return ret;
    }

    /**
     * 双击
     */
    private boolean isDoubleTap(MotionEvent mDownEvent, MotionEvent mPreviousUpEvent, MotionEvent currentUpEvent) {
        /* 这一段是判断双击的代码  */
        long deltaTime = currentUpEvent.getEventTime() - mPreviousUpEvent.getEventTime();
        // Timing runs from the previous up to the current down event passed as currentUpEvent;
        // more than 200 ms between them rules a double tap out.
        if (deltaTime > 200) {
            return false;
        }

        // Positions must lie within 100 pixels, compared squared to avoid a square root: a
        // previous up at (300,400) and a down at (360,480) give 60*60 + 80*80 = 10000, not below
        // 10000, so that pair is rejected.
        int slop = 100;
        int deltaX = (int) mPreviousUpEvent.getX() - (int) currentUpEvent.getX();
        int deltaY = (int) mPreviousUpEvent.getY() - (int) currentUpEvent.getY();
        return (deltaX * deltaX + deltaY * deltaY < slop * slop);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first, then this class dispatches on the view id.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.thumb) {
            if (thumbPlayEnabled) {//如果准备播放走就开始他的逻辑，否则直接return
                // An empty url shows a toast and stops before any state check.
                if (TextUtils.isEmpty(playUrl)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                // From normal state a thumbnail click starts playback, unless the url does not
                // start with "file", Wi-Fi is off and needShowWifiDialog is set, in which case it
                // returns without starting; on completion it only toggles the controls.
                if (currentState == 0) {
                    if (!playUrl.startsWith("file") && !PlayerUtil.isWifiConnected(getContext()) && needShowWifiDialog) {//如果不是本地视频 && 不是WiFi网络的时候
                        return;
                    }
                    startPlay();
                } else if (currentState == 6) {
                    toggleControls();
                }
            }
        } else if (i == R.id.surface_container) {
            // Blank-area clicks are reported only while this view is the current listener, in the
            // fullscreen or inline form; either way auto-hide restarts.
            if (standardCallback != null) {
                if (isCurrentListener()) {
                    if (isFullscreen) {
                        PlayerLog.log("onClickBlankFullscreen");
                        standardCallback.onClickBlankFullscreen(playUrl, playObjects);
                    } else {
                        PlayerLog.log("onClickBlank");
                        standardCallback.onClickBlank(playUrl, playObjects);
                    }
                }
            }
            startHideTimer();
        } else if (i == R.id.right_play||i == R.id.status_bar_play) {
            clickPlay();
        } else if (i == R.id.quality) {
            showQualityPanel();

        } else if (i == R.id.setting) {
            showSettingPanel();
        }
    }

    @Override
    public void startPlay() {
        // Runs beforeStart, reports a thumbnail start, then calls clickPlay, which acts on
        // whatever state beforeStart leaves behind. Quality-line changes and the hardware toggle
        // call this to restart playback.
        beforeStart();
        if (standardCallback != null) {
            PlayerLog.log("onClickStartThumb");
            standardCallback.onClickStartThumb(playUrl, playObjects);
        }
        clickPlay();
        startHideTimer();
    }


    @Override
    protected void toggleControls() {
        // In fullscreen with the lock on and enabled, a tap only reveals the lock button.
        // Otherwise the tap flips the current state between its show and clear layouts, judged by
        // whether the bottom bar is visible; normal (0) and error (7) are left as they are.
        if (isFullscreen && locked && lockScreenEnabled) {
            lockScreen.setVisibility(VISIBLE);
        } else {
            // Live mode shows the live bar and hides the bottom operate row before the state
            // layouts run.
            if (liveMode) {
                liveBar.setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_operate_layout).setVisibility(GONE);
            }
            if (currentState == 1) {//缓存加载时
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPrepareingClear();
                } else {
                    changeUiToPrepareingShow();
                }
            } else if (currentState == 2) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPlayingClear();
                } else {
                    changeUiToPlayingShow();
                }
            } else if (currentState == 5) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPauseClear();
                } else {
                    changeUiToPauseShow();
                }
            } else if (currentState == 6) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToCompleteClear();
                } else {
                    changeUiToCompleteShow();
                }
            } else if (currentState == 3) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPlayingBufferingClear();
                } else {
                    changeUiToPlayingBufferingShow();
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(int progress, int secProgress, int currentTime, int totalTime) {
        // The seek bar is skipped while the user drags it, so the thumb does not jump under the
        // finger. A progress of 0 or a current time of 0 is ignored, leaving the previous values
        // on screen, while total time is rewritten on every update.
        if (!touchingSeekBar && progress != 0) {
            progressSeekBar.setProgress(progress);
        }
        totalTimeText.setText(PlayerUtil.formatTime(totalTime));
        if (currentTime > 0) {
            currentTimeText.setText(PlayerUtil.formatTime(currentTime));
        }
        if (progress != 0) {
            bottomProgressBar.setProgress(progress);
        }
    }

    @Override
    protected void resetProgress() {
        // After the base reset, the thin bar's primary and secondary progress are both zeroed.
        super.resetProgress();
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
    }

    private void changeUiToNormal() {
        // Idle layout before playback: thumbnail, top bar and big play button visible, bottom bar
        // and loading views hidden; the lock and fullscreen-only views depend on isFullscreen.
        PlayerLog.log("changeUiToNormal");
        topContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        lockScreen.setVisibility( (isFullscreen&&lockScreenEnabled)?VISIBLE:GONE);
        fullscreenOnlyView.setVisibility((isFullscreen ) ?VISIBLE:GONE);
       updatePlayButtonImage();
    }

    private void updateBottomProgressVisibility() {
        // Thin bar hidden in live mode and shown otherwise; every clear layout relies on this.
        if (liveMode) {
            bottomProgressBar.setVisibility(View.GONE);
        } else {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void changeUiToPrepareingShow() {
        // While preparing, everything but the loading spinner is hidden, including the lock
        // button; updateFullscreenUi then shows the top bar again in fullscreen only.
        PlayerLog.log("changeUiToPrepareingShow");
        bottomContainer.setVisibility(View.GONE);
        centerPlayButton.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        thumbContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.GONE);
        if (VideoManager.instance().getMediaPlayer()!=null &&!VideoManager.instance().isLocalSource()){
            loadingTip.setVisibility(GONE);
        }
        updateFullscreenUi();
        lockScreen.setVisibility(View.GONE);

    }

    private void changeUiToPrepareingClear() {
        // Cleared preparing layout: the controls go but playButton stays visible, and loadingView
        // keeps whatever visibility it had.
        PlayerLog.log("changeUiToPrepareingClear");
        topContainer.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.INVISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        lockScreen.setVisibility(View.GONE);
    }

    private void changeUiToPlayingShow() {
        // Playing layout: bottom bar and center pause button visible, thumbnail and loading
        // hidden. The top bar is set only by updateFullscreenUi, so it is gone outside fullscreen.
        PlayerLog.log("changeUiToPlayingShow");
        bottomContainer.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        lockScreen.setVisibility((isFullscreen&&lockScreenEnabled)?VISIBLE:GONE);
        updatePlayButtonImage();
        // Refreshes the clock text with the current time when the layout has one.
        if (clockText != null) {
            clockText.setText(TimeUtil.formatTime(new Date().getTime()));
        }
        updateFullscreenUi();
    }

    private void changeUiToPlayingClear() {
        // Hides everything, then shows the thin bar again unless in live mode.
        PlayerLog.log("changeUiToPlayingClear");
        changeUiToClear();
        updateBottomProgressVisibility();
    }

    private void changeUiToPauseShow() {
        // The top bar is shown only if isTopContainerEnabled allows it, but updateFullscreenUi at
        // the end overrides that: visible in fullscreen, gone otherwise.
        PlayerLog.log("changeUiToPauseShow");
        if (isTopContainerEnabled()) {
            topContainer.setVisibility(View.VISIBLE);
        }
        bottomContainer.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.INVISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        lockScreen.setVisibility( (isFullscreen&&lockScreenEnabled)?VISIBLE:GONE);
        updatePlayButtonImage();
        // showPauseFrame keeps the frozen frame on screen while paused.
        showPauseFrame();
        updateFullscreenUi();
    }

    private void changeUiToPauseClear() {
        // Same as the playing clear layout, plus the pause cover, so the frozen frame stays after
        // the controls hide.
        PlayerLog.log("changeUiToPauseClear");
        changeUiToClear();
        updateBottomProgressVisibility();
        showPauseFrame();
    }

    private void changeUiToPlayingBufferingShow() {
        // Buffering keeps the controls visible with the spinner on top and hides the lock button.
        PlayerLog.log("changeUiToPlayingBufferingShow");
        bottomContainer.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingTip.setVisibility(View.GONE);
        if (VideoManager.instance().getMediaPlayer()!=null &&!VideoManager.instance().isLocalSource()){
            loadingTip.setVisibility(GONE);

        }
        thumbContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        lockScreen.setVisibility(View.GONE);
        updateFullscreenUi();
    }

    private void changeUiToPlayingBufferingClear() {
        // Cleared buffering layout keeps the spinner visible but hides the controls; the play icon
        // is refreshed because state 3 shows the play image.
        PlayerLog.log("changeUiToPlayingBufferingClear");
        topContainer.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingTip.setVisibility(View.GONE);
        thumbContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        updateBottomProgressVisibility();
        lockScreen.setVisibility(View.GONE);
        updatePlayButtonImage();
    }

    private void changeUiToClear() {
        // Shared by the playing and paused clear layouts; it hides the thin bar too, and those
        // callers restore it afterwards.
        PlayerLog.log("changeUiToClear");
        topContainer.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        lockScreen.setVisibility(View.GONE);
    }

    private void changeUiToCompleteShow() {
        // The thumbnail returns over the finished video; onPlayComplete runs before the play icon
        // is reset, which shows "play" because state 6 is not 2.
        PlayerLog.log("changeUiToCompleteShow");
        bottomContainer.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        lockScreen.setVisibility((isFullscreen&&lockScreenEnabled)?VISIBLE:GONE);
        onPlayComplete();
        updatePlayButtonImage();
        updateFullscreenUi();
    }

    private void changeUiToCompleteClear() {
        // Cleared completion layout still shows the thumbnail and the lock button where enabled,
        // with the thin bar in place of the controls.
        PlayerLog.log("changeUiToCompleteClear");
        topContainer.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        updateBottomProgressVisibility();
        lockScreen.setVisibility((isFullscreen&&lockScreenEnabled)?VISIBLE:GONE);
       updatePlayButtonImage();
    }

    private void changeUiToError() {
        // Error layout hides everything except playButton and, in fullscreen with the lock
        // enabled, the lock button; clickPlay from state 7 prepares again.
        PlayerLog.log("changeUiToError");

        topContainer.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingTip.setVisibility(View.INVISIBLE);
        thumbContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        lockScreen.setVisibility((isFullscreen&&lockScreenEnabled)?VISIBLE:GONE);
        updatePlayButtonImage();

    }

    protected void updatePlayButtonImage() {
        // Both play buttons show the pause image only while playing (state 2); every other state,
        // buffering included, shows the play image.
        if (currentState == 2) {
            centerPlayButton.setImageResource(R.drawable.player_video_suspend);
            statusBarPlayButton.setImageResource(R.drawable.player_status_bar_suspend);
        } else {
            centerPlayButton.setImageResource(R.drawable.player_video_play);
            statusBarPlayButton.setImageResource(R.drawable.player_status_bar_play);
        }
    }

    //全屏切换逻辑变化
    protected void updateFullscreenUi() {
        // Called at the end of the preparing, playing, paused, buffering and completion show
        // layouts: outside fullscreen it hides the top bar those layouts may have just shown, and
        // in fullscreen it forces it visible.
        if (isFullscreen) {
            fullscreenButton.setImageResource(R.drawable.player_exit_fullscreen);
            topContainer.setVisibility(View.VISIBLE);
        } else {
            fullscreenButton.setImageResource(R.drawable.player_icon_full_screen);
            backButton.setVisibility(GONE);
            fullscreenOnlyView.setVisibility(GONE);
            topContainer.setVisibility(GONE);

        }
    }

    private void showPauseFrame() {
        // A frame is captured only when no bitmap is held or the held one was recycled, sized to
        // the video rather than to the view; if capture throws, pauseBitmap stays null and
        // showPauseCover is still called.
        if (pauseBitmap == null || pauseBitmap.isRecycled()) {
            try {
                pauseBitmap = textureView.getBitmap(textureView.getVideoWidth(), textureView.getVideoHeight());
            } catch (Exception e) {
                e.printStackTrace();
                pauseBitmap = null;
            }
        }
        showPauseCover();
    }

    /**
     * 调整进度回调
     *
     * @param deltaX             - 为了得到滑动的时长
     * @param seekTime
     * @param seekTimePosition
     * @param totalTime
     * @param totalTimeDuration
     */
    @Override
    protected void showSeekDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // The overlay is built only while progressDialog is null and then reused for later calls
        // in the same gesture.
        super.showSeekDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        if (progressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            dialogProgressBar = ((ProgressBar) localView.findViewById(R.id.duration_progressbar));
            localView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
            if (dialogProgressDrawable != null) {
                dialogProgressBar.setProgressDrawable(dialogProgressDrawable);
            }

            // In seek form the bar is hidden and the time row shown; the bar's progress is still
            // updated below.
            dialogProgressBar.setVisibility(View.GONE);
            dialogSeekTime = ((TextView) localView.findViewById(R.id.tv_current));
            dialogTotalTime = ((TextView) localView.findViewById(R.id.tv_duration));
            dialogIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
            progressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            progressDialog.setContentView(localView);
            // Not focusable, not touch-modal and not touchable, so the finger keeps sending events
            // to the player underneath and the gesture goes on.
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.getWindow().setLayout(getWidth(), getHeight());
            // -11 marks an unset color; any other value is resolved as a color resource id.
            if (totalTimeTextColor != -11) {
                dialogTotalTime.setTextColor(getResources().getColor(totalTimeTextColor));
            }
            if (seekTimeTextColor != -11) {
                dialogSeekTime.setTextColor(getResources().getColor(seekTimeTextColor));
            }
            // Top gravity plus the player's on-screen position and size place the overlay exactly
            // over the player rather than over the whole screen.
            WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            progressDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        dialogSeekTime.setText(seekTime);
        dialogTotalTime.setText(" / " + totalTime);
        // The percentage is computed only for positive durations: 45000 of 180000 gives 25.
        if (totalTimeDuration > 0)
            dialogProgressBar.setProgress(seekTimePosition * 100 / totalTimeDuration);
        // The icon follows the sign of the horizontal drag: positive shows fast-forward, zero or
        // negative shows rewind.
        if (deltaX > 0) {
            dialogIcon.setBackgroundResource(R.drawable.player_fast_forward);
        } else {
            dialogIcon.setBackgroundResource(R.drawable.player_rewind);
        }
    }

    private void createProgressDialog() {
        // Builds and shows the overlay in its seek form without checking for an existing one, so
        // calling it while progressDialog is set replaces that reference.
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
        dialogProgressBar = ((ProgressBar) localView.findViewById(R.id.duration_progressbar));
        localView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
        if (dialogProgressDrawable != null) {
            dialogProgressBar.setProgressDrawable(dialogProgressDrawable);
        }

        dialogProgressBar.setVisibility(View.GONE);
        dialogSeekTime = ((TextView) localView.findViewById(R.id.tv_current));
        dialogTotalTime = ((TextView) localView.findViewById(R.id.tv_duration));
        dialogIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
        progressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
        progressDialog.setContentView(localView);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressDialog.getWindow().setLayout(getWidth(), getHeight());
        if (totalTimeTextColor != -11) {
            dialogTotalTime.setTextColor(getResources().getColor(totalTimeTextColor));
        }
        if (seekTimeTextColor != -11) {
            dialogSeekTime.setTextColor(getResources().getColor(seekTimeTextColor));
        }
        WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.width = getWidth();
        localLayoutParams.height = getHeight();
        int[] location = new int[2];
        getLocationOnScreen(location);
        localLayoutParams.x = location[0];
        localLayoutParams.y = location[1];
        progressDialog.getWindow().setAttributes(localLayoutParams);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }


    }

    @Override
    protected void dismissProgressDialog() {
        // Dismissing and nulling lets the next gesture rebuild the overlay in its own form.
        super.dismissProgressDialog();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showQualityPanel() {
        // Slides in from the right; the panel becomes visible when the animation starts, and its
        // auto-hide is scheduled only when the animation ends.
        Animation mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        qualityPanel.findViewById(R.id.setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelAnimator.hideQualityPanel(qualityPanel);
                PanelAnimator.cancelQualityHide();
            }
        });
        // Touches on the panel body pause its auto-hide while pressed.
        qualityPanel.setOnTouchListener(createQualityPanelTouchListener());
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                qualityPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        qualityPanel.startAnimation(mHiddenAction);

        RecyclerView qualityList = (RecyclerView) qualityPanel.findViewById(R.id.quality_recyclerView);

        // A new layout manager is set on each call, while the adapter and the list listeners are
        // built only the first time.
        qualityList.setLayoutManager(new WrapLinearLayoutManager(hostContext));

        if (qualityAdapter == null) {
            qualityAdapter = new QualityAdapter(hostContext, qualities, playUrl, currentLineName);
            qualityAdapter.setListener(new QualityAdapter.OnLineSelectedListener() {
                @Override
                public void onLineSelected(LineAdapter.LineViewHolder view, int position, int parentPosition) {

                    // parentPosition picks the quality group and position the line inside it; the
                    // new url is saved against videoId and the quality key before playback
                    // restarts with it and the label is updated.
                    playUrl = qualities.get(parentPosition).getVideoLineUrls().get(position).getUrl();

                    PlaySettingStore.saveSource(videoId, playUrl, getQualityKey());
                    startPlay();
                    PanelAnimator.hideQualityPanel(qualityPanel);
                    qualityLabel.setText(PlaySettingStore.toQualityLabel(getQualityKey()));

                }
            });
            qualityList.setAdapter(qualityAdapter);
            // Clicks and touches on the list restart the panel's auto-hide countdown; the touch
            // listener returns false so the list still scrolls.
            qualityList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanelAnimator.cancelQualityHide();
                    PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
                }
            });
            qualityList.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            PanelAnimator.cancelQualityHide();
                            break;
                        case MotionEvent.ACTION_UP:
                            PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Touch listener for the quality panel body: a down cancels auto-hide, an up reschedules it
     * and returns false, and every other action returns true, consuming moves.
     */
    @NonNull
    private OnTouchListener createQualityPanelTouchListener() {
        return new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PanelAnimator.cancelQualityHide();
                        break;
                    case MotionEvent.ACTION_UP:
                        PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
                        return false;
                    default:
                        break;
                }
                return true;
            }
        };
    }

    private void showHardwareDialog() {
        // A dialog already held is dismissed so at most one is tracked.
        if (hardwareDialog != null) {
            hardwareDialog.dismiss();
        }

        String mButtonText = getResources().getString(R.string.hardware_know);
        hardwareDialog = AnzoDialogManager.newDialog3();
        hardwareDialog.setMessage(getResources().getString(R.string.hardware_tip));
        hardwareDialog.setButtonText(mButtonText);
        // The button records that the tip was seen, so the settings checkbox skips the dialog next
        // time; it then restarts a paused video, such as one the checkbox listener paused, and
        // reports a fullscreen resume.
        hardwareDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaySettingStore.setHardwareTip(true);
                hardwareDialog.dismiss();
                //硬解码开启之后需要重新播放
                if (currentState == 5) {
                    startPlay();
                }
                if (isFullscreen && playerCallback != null) {
                    PlayerLog.log("onClickResumeFullscreen");
                    playerCallback.onClickResumeFullscreen(playUrl, playObjects);
                }
            }
        });
        // Not cancelable, so only the button closes it; hostContext must be a FragmentActivity for
        // the show call.
        hardwareDialog.setCancelable(false);
        hardwareDialog.show((FragmentActivity) hostContext);
    }

    protected void showSettingPanel() {
        // Unless the video has completed, the controls and lock button are hidden before the panel
        // slides in.
        if (currentState != 6) {
            hideControls();
            hideLockScreen();
        }
        Animation mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        settingPanel.findViewById(R.id.setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelAnimator.hideSettingsPanel(settingPanel);
                PanelAnimator.cancelSettingsHide();
            }
        });
        // The panel consumes every touch, pausing auto-hide on down and rescheduling it on up.
        settingPanel.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PanelAnimator.cancelSettingsHide();
                        break;
                    case MotionEvent.ACTION_UP:
                        PanelAnimator.scheduleSettingsHide(hostContext, settingPanel);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                settingPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                PanelAnimator.scheduleSettingsHide(hostContext, settingPanel);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        settingPanel.startAnimation(mHiddenAction);
        SeekBar brightnessSeekBar = (SeekBar) settingPanel.findViewById(R.id.setting_brightness_seekbar);
        final TextView brightnessText = (TextView) settingPanel.findViewById(R.id.brightness_percent);
        SeekBar volumeSeekBar = (SeekBar) settingPanel.findViewById(R.id.volume_volume_seekbar);
        final TextView volumeText = (TextView) settingPanel.findViewById(R.id.volume_percent);
        CheckBox ydmCB = (CheckBox) settingPanel.findViewById(R.id.hard_ware_cb);

        // The hardware flag is stored as the string "true" or "false". This call sets the box
        // before attaching its own listener; a listener from an earlier call is still attached
        // then, and CompoundButton notifies only on an actual change.
        if (PlaySettingStore.getHardware().equals("true")) {
            ydmCB.setChecked(true);
        } else {
            ydmCB.setChecked(false);
        }
        ydmCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The first enable, before the tip was seen, shows the dialog and pauses a playing
                // video through clickPlay from state 2; any other change restarts playback through
                // startPlay, with a stutter hint when enabling.
                if (!PlaySettingStore.getHardwareTip() && isChecked) {
                    showHardwareDialog();
                    if (currentState == 2) {
                        clickPlay();
                    }
                } else {
                    if (isChecked) {
                        ToastUtils.showToast(hostContext,"如出现卡顿，请关闭硬解码",1);
                    }
                    startPlay();
                }
                // The new choice is persisted after the playback action above has run.
                if (isChecked) {
                    PlaySettingStore.setHardware("true");
                } else {
                    PlaySettingStore.setHardware("false");
                }
                // Any change restarts the panel's auto-hide countdown.
                PanelAnimator.cancelSettingsHide();
                PanelAnimator.scheduleSettingsHide(hostContext, settingPanel);
            }
        });

        // The bars are set from the current system values before this call's seek listeners are
        // attached.
        initBrightness(brightnessSeekBar, brightnessText);
        initVolume(volumeSeekBar, volumeText);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness applies live on every progress change; dragging pauses the panel's
                // auto-hide until the finger lifts.
                setBrightnessPercent(progress, brightnessText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                PanelAnimator.cancelSettingsHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PanelAnimator.scheduleSettingsHide(hostContext, settingPanel);
            }
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolumePercent(progress, volumeText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                PanelAnimator.cancelSettingsHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PanelAnimator.scheduleSettingsHide(hostContext, settingPanel);
            }
        });
    }

    private void setVolumePercent(int progress, TextView volumeText) {
        // Maps 0 to 100 onto the music stream's index by integer division: max 15 and progress 50
        // give 15*50/100 = 7. Flags 0 set the volume without showing the system volume UI, and the
        // label shows the requested percent, not the rounded index.
        Logger.debug("WQVideoPlayer", "progress=" + progress);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int index = streamMaxVolume * progress / 100;
        Logger.debug("WQVideoPlayer", "progress=" + progress + ",volumePercent=" + index);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        volumeText.setText(String.valueOf(progress) + "%");


    }

    private void setBrightnessPercent(int progress, TextView brightnessText) {
        // Progress 40 becomes 0.4 for the window, clamped to 0.01 to 1.0, and 255*0.4 = 102 is
        // written to the system screen_brightness setting. The label shows 0% for progress 0 and
        // 1.
        float brightness = (float) (progress / 100.0);
        brightnessText.setText(String.valueOf(progress > 1 ? progress : 0) + "%");
        float oldBrightness = ((Activity) hostContext).getWindow().getAttributes().screenBrightness;
        WindowManager.LayoutParams localLayoutParams = ((Activity) hostContext).getWindow().getAttributes();
        localLayoutParams.screenBrightness = brightness;
        if (localLayoutParams.screenBrightness > 1.0F) {
            localLayoutParams.screenBrightness = 1.0F;
        } else if (localLayoutParams.screenBrightness < 0.01F) {
            localLayoutParams.screenBrightness = 0.01F;
        }
        ((Activity) hostContext).getWindow().setAttributes(localLayoutParams);
        Settings.System.putInt(hostContext.getContentResolver(), "screen_brightness", Math.abs((int) (255.0F * localLayoutParams.screenBrightness)));


    }

    private void initVolume(SeekBar volumeSeekBar, TextView volumeText) {
        // The inverse of setVolumePercent, truncating: index 7 of 15 gives 700/15 = 46, so a 50%
        // drag that set index 7 reads back as 46%.
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//系统最大音频值
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音频值
        Logger.debug("WQVideoPlayer", "initVolume mGestureDownVolume" + currentVolume);//音量值
        int index = (int) ((currentVolume * 100) / streamMaxVolume);
        volumeSeekBar.setProgress(index);
        volumeText.setText(index + "%");

    }

    private void initBrightness(SeekBar brightnessSeekBar, TextView brightnessText) {
        // Reads the system brightness on a 0 to 255 scale and turns it into 0 to 1: 128 gives
        // about 0.502, shown as 50%. If the setting is missing, brightnessData keeps its earlier
        // value, and values below 0.01 are shown as 0.
        try {
            brightnessData = Settings.System.getInt(hostContext.getContentResolver(), "screen_brightness");
            brightnessData = brightnessData / 255.0f;//亮度值
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Logger.debug("WQVideoPlayer", "initBrightnessData mBrightnessData" + brightnessData);//亮度值

        if (brightnessData < 0.01f) {
            brightnessData = 0.00f;
        }
        brightnessSeekBar.setProgress((int) (brightnessData * 100));
        brightnessText.setText(((int) (brightnessData * 100)) + "%");
    }

    /**
     * 声音的相关回调
     *
     * @param percent 音量百分比
     * @param current 音量阶级
     */
    @Override
    protected void showVolumeGesture(float percent, int current) {
        // Reuses or builds the shared overlay, here with the time row hidden, then shows the
        // volume icon with the bar set to current rather than to percent.
        super.showVolumeGesture(percent, current);
        if (progressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            dialogProgressBar = ((ProgressBar) localView.findViewById(R.id.duration_progressbar));
            if (dialogProgressDrawable != null) {
                dialogProgressBar.setProgressDrawable(dialogProgressDrawable);
            }
            localView.findViewById(R.id.time_layout).setVisibility(View.GONE);
            dialogSeekTime = ((TextView) localView.findViewById(R.id.tv_current));
            dialogTotalTime = ((TextView) localView.findViewById(R.id.tv_duration));
            dialogIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
            progressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            progressDialog.setContentView(localView);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.getWindow().setLayout(getWidth(), getHeight());
            if (totalTimeTextColor != -11) {
                dialogTotalTime.setTextColor(getResources().getColor(totalTimeTextColor));
            }
            if (seekTimeTextColor != -11) {
                dialogSeekTime.setTextColor(getResources().getColor(seekTimeTextColor));
            }
            WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            progressDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        dialogIcon.setBackgroundResource(R.drawable.player_icon_volume);
        dialogProgressBar.setProgress(current);
    }

    @Override
    protected void dismissGuideDialog() {
        super.dismissGuideDialog();
        // After the base dismissal, the volume dialog is also dismissed and forgotten.
        if (volumeDialog != null) {
            volumeDialog.dismiss();
            volumeDialog = null;
        }
    }

    @Override
    protected void showBrightnessGesture(float brightness) {
        // The same shared overlay as the volume gesture, built here without a base call;
        // brightness is scaled by 100 for the bar, so 0.35 gives 35.
        if (progressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            dialogProgressBar = ((ProgressBar) localView.findViewById(R.id.duration_progressbar));
            if (dialogProgressDrawable != null) {
                dialogProgressBar.setProgressDrawable(dialogProgressDrawable);
            }
            localView.findViewById(R.id.time_layout).setVisibility(View.GONE);
            dialogSeekTime = ((TextView) localView.findViewById(R.id.tv_current));
            dialogTotalTime = ((TextView) localView.findViewById(R.id.tv_duration));
            dialogIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
            progressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            progressDialog.setContentView(localView);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.getWindow().setLayout(getWidth(), getHeight());
            if (totalTimeTextColor != -11) {
                dialogTotalTime.setTextColor(getResources().getColor(totalTimeTextColor));
            }
            if (seekTimeTextColor != -11) {
                dialogSeekTime.setTextColor(getResources().getColor(seekTimeTextColor));
            }
            WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            progressDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        dialogIcon.setBackgroundResource(R.drawable.player_icon_brightness);
        if (dialogProgressBar != null) {
            dialogProgressBar.setProgress((int) (brightness * 100));
        }
    }

    @Override
    protected void dismissBrightnessDialog() {
        super.dismissGuideDialog();
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
            brightnessDialog = null;
        }
    }

    @Override
    protected void resetSeekBar() {
        // The thin bar is zeroed along with the base seek bar.
        super.resetSeekBar();
        bottomProgressBar.setProgress(0);
    }

    @Override
    public void onVideoEnd() {
        releaseVideos();
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onPrepared() {
        // Each newly prepared video starts unlocked: a lock left from before is released and its
        // button hidden.
        super.onPrepared();
        if (locked) {
            toggleLock();
            lockScreen.setVisibility(GONE);
        }
    }

    @Override
    public void onError(int what, int extra) {
        // An error also releases the lock, so the error layout is not stuck behind a locked
        // screen.
        super.onError(what, extra);
        if (locked) {
            toggleLock();
            lockScreen.setVisibility(GONE);
        }
    }

    @Override
    protected void onVideoStop() {
    }

    @Override
    public WQBaseVideoPlayer createFullscreenPlayer(Context context, boolean fullFlag, boolean actionBar) {
        // The base creates the player and the result is cast to this class, so it must be of this
        // type. It receives the callback, lock listener, lock flag and styles; this original
        // player then refreshes its own quality label.
        WQBaseVideoPlayer wqBaseVideoPlayer = super.createFullscreenPlayer(context, fullFlag, actionBar);
        if (wqBaseVideoPlayer != null) {
            StandardVideoLocalPlayer standardVideoPlayer = (StandardVideoLocalPlayer) wqBaseVideoPlayer;
            standardVideoPlayer.setStandardCallback(standardCallback);
            standardVideoPlayer.setLockStateListener(lockClickListener);
            standardVideoPlayer.setLockScreenEnabled(isLockScreenEnabled());
            copyStyleTo(standardVideoPlayer);
        }
        updateQualityVisibility();
        return wqBaseVideoPlayer;
    }

    @Override
    public WQBaseVideoPlayer createWindowPlayer(Point point, boolean actionBar, boolean statusBar) {
        // Only the standard callback is passed to the window player; lock settings and styles are
        // not.
        WQBaseVideoPlayer wqBaseVideoPlayer = super.createWindowPlayer(point, actionBar, statusBar);
        if (wqBaseVideoPlayer != null) {
            StandardVideoLocalPlayer standardVideoPlayer = (StandardVideoLocalPlayer) wqBaseVideoPlayer;
            standardVideoPlayer.setStandardCallback(standardCallback);
        }
        updateQualityVisibility();
        return wqBaseVideoPlayer;
    }

    private void toggleLock() {
        // Unlocking shows the lock-open icon and the controls and lets the orientation helper
        // follow rotateAuto again; locking disables the helper, which fixes the orientation, and
        // hides the controls.
        if (locked) {
            lockScreen.setImageResource(R.drawable.player_lock_open);
            locked = false;
            showControls();
            if (orientationHelper != null) {
                orientationHelper.setEnabled(rotateAuto);
            }
        } else {
            lockScreen.setImageResource(R.drawable.player_lock_up);
            locked = true;
            if (orientationHelper != null) {
                orientationHelper.setEnabled(false);
            }
            hideControls();
        }
    }

    protected void showControls() {
        // Shows the bars and center button; the thin bar is also shown unless live, so both can be
        // visible together.
        bottomContainer.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
        updateBottomProgressVisibility();
    }

    @Override
    public void onInfo(int what, int extra) {

        // Buffering start remembers the current state and switches to buffering (3) unless
        // userPaused and backgroundPaused are both set. Buffering end restores the remembered
        // state under the same test and resets the marker to -1, so a repeated end report does
        // nothing.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stateBeforeBuffering = currentState;
            if (!userPaused || !backgroundPaused) {
                setPlayState(3);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
            if (stateBeforeBuffering != -1) {
                if (!userPaused || !backgroundPaused) {
                    setPlayState(stateBeforeBuffering);
                }
                stateBeforeBuffering = -1;
            }
        } else if (what == 10001) {
            // 视频旋转角度变化
            videoRotation = extra;
            if (textureView != null) {
                textureView.setRotation(videoRotation);
            }
        }

    }

    public void resetToNormal() {
        // Shortcut back to the idle layout through setPlayState, which also leaves any auto-hide
        // timer as it is.
        setPlayState(0);
    }

    private void copyStyleTo(StandardVideoLocalPlayer standardVideoPlayer) {

        // Only non-null drawables are passed on; the seek drawables go only as a pair, and text
        // colors only when both are non-negative, so the -11 unset marker is never copied.
        if (bottomProgressDrawable != null) {
            standardVideoPlayer.setBottomProgressDrawable(bottomProgressDrawable);
        }
        if (seekProgressDrawable != null && seekThumbDrawable != null) {
            standardVideoPlayer.setSeekBarDrawables(seekProgressDrawable, seekThumbDrawable);
        }
        if (volumeDrawable != null) {
            standardVideoPlayer.setVolumeDrawable(volumeDrawable);
        }
        if (dialogProgressDrawable != null) {
            standardVideoPlayer.setDialogProgressDrawable(dialogProgressDrawable);
        }
        if (seekTimeTextColor >= 0 && totalTimeTextColor >= 0) {
            standardVideoPlayer.setDialogTextColors(seekTimeTextColor, totalTimeTextColor);
        }


    }

    private void startHideTimer() {
        // Cancelling first means only one countdown is live; the new task fires once after 3000
        // ms.
        cancelHideTimer();
        hideControlsTimer = new Timer();
        hideControlsTask = new HideControlsTask();
        hideControlsTimer.schedule(hideControlsTask, 3000);
    }

    private void cancelHideTimer() {
        // Cancels both the Timer, ending its thread, and the task; the fields keep their
        // references until startHideTimer replaces them.
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
        }
    }

    protected void hideControls() {
        // The thin bar takes the place of the hidden controls unless live; the lock button is not
        // touched, so callers hide it themselves.
        bottomContainer.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
        topContainer.setVisibility(View.INVISIBLE);
        //底部进度条的显示
        updateBottomProgressVisibility();
    }

    private void addThumbView(View bm) {
        // The view is added before its layout params are read because addView gives a child
        // default params when it has none; both sizes then become MATCH_PARENT so the thumbnail
        // fills the container.
        thumbContainer.addView(bm);
        ViewGroup.LayoutParams layoutParams = bm.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bm.setLayoutParams(layoutParams);
    }

    @Override
    protected void hideGestureDialogs() {
        // Hides rather than dismisses the overlay, so the same dialog object and its layout serve
        // the next gesture; both panels are slid away as well.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
        PanelAnimator.hideSettingsPanel(settingPanel);
        PanelAnimator.hideQualityPanel(qualityPanel);
    }

    protected void hideLockScreen() {
        // INVISIBLE keeps the lock button's layout space, unlike the GONE used by the state
        // layouts.
        lockScreen.setVisibility(View.INVISIBLE);
    }

    public void setThumbImageView(View bm) {
        // Ignored until the views exist; it does not clear the container, so repeated calls stack
        // views unless clearThumbImageView runs first.
        if (thumbContainer != null) {
            thumbImageView = bm;
            addThumbView(bm);
        }
    }

    public void clearThumbImageView() {
        if (thumbContainer != null) {
            thumbContainer.removeAllViews();
        }
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Going by the code, the first argument is the seek bar's progress drawable and the second its
     * thumb; both are stored for initView and copyStyleTo and applied at once if the seek bar
     * exists.
     */
    public void setSeekBarDrawables(Drawable bottomProgressDrawable, Drawable bottomShowProgressDrawable) {
        seekProgressDrawable = bottomProgressDrawable;
        seekThumbDrawable = bottomShowProgressDrawable;
        if (progressSeekBar != null) {
            progressSeekBar.setProgressDrawable(bottomProgressDrawable);
            progressSeekBar.setThumb(bottomShowProgressDrawable);
        }
    }

    public void setBottomProgressDrawable(Drawable bottomProgressDrawable) {
        this.bottomProgressDrawable = bottomProgressDrawable;
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgressDrawable(bottomProgressDrawable);
        }
    }

    public void setVolumeDrawable(Drawable drawable) {
        volumeDrawable = drawable;
    }

    public void setDialogProgressDrawable(Drawable distanceDrawable) {
        dialogProgressDrawable = distanceDrawable;
    }

    public void setDialogTextColors(int seekTimeColor, int totalTimeColor) {
        // Both values are color resource ids resolved when the overlay is built, so they take
        // effect on the next build; -11 leaves a color unset.
        this.seekTimeTextColor = seekTimeColor;
        this.totalTimeTextColor = totalTimeColor;
    }

    public void setThumbPlay(boolean thumbPlay) {
        // Enables starting or toggling playback by clicking the thumbnail.
        this.thumbPlayEnabled = thumbPlay;
    }

    public RelativeLayout getThumbContainer() {
        return thumbContainer;
    }

    public boolean isLockScreenEnabled() {
        return lockScreenEnabled;
    }

    public void setLockScreenEnabled(boolean enabled) {
        this.lockScreenEnabled = enabled;
    }

    public void setLockStateListener(LockStateListener listener) {
        this.lockClickListener = listener;
    }

    /**
     * -11 marks an unset color; any other value is passed to getResources().getColor when the
     * overlay is built.
     */
    private int seekTimeTextColor = -11;
    private int totalTimeTextColor = -11;


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view. It handles the delayed message 100 from onTouch; if a seek, volume or
     * brightness gesture has started since the tap, the message is dropped instead of toggling the
     * controls.
     */
    private Handler singleTapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!changePosition && !changeVolume && !changeBrightness) {
                toggleControls();
            }
        }
    };
}
