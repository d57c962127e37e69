/*
 * A video player view that adds its own overlays, dialogs and screen lock to a base player, and
 * reports user actions to a listener. The base class drives playback and calls onStateChanged,
 * which picks one of the show or hide UI methods for the new state; toggleControls flips between
 * the shown and hidden variant of the same state on a tap. onClick routes taps either to the base
 * class, to the play flow (onPlayClicked, possibly behind a mobile-data dialog) or to
 * PlayerLogListener callbacks. createFullscreenPlayer copies this player's callbacks, cover view,
 * drawables and colors onto the full-screen instance, so any new setting must also be copied
 * there. showControls schedules a one-shot Timer task that dims the controls after five seconds
 * unless it is restarted first.
 */
package com.aldatro.bus.sns.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.PlayerManager;
import com.evvenix.player.listener.LockStateListener;
import com.evvenix.player.util.PlayerLog;
import com.evvenix.player.util.PlayerUtil;
import com.evvenix.player.video.WQBaseVideoPlayer;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;
import com.aldatro.bus.sns.ui.listener.PlayerLogListener;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback states are plain ints read from currentState: the switch in onStateChanged maps 0 to
 * the normal UI, 1 to preparing, 2 to playing, 3 to buffering, 5 to paused, 6 to complete and 7 to
 * error, and every other method here tests those same numbers.
 */
public class DynamicBusVideoPlayer extends BusVideoPlayer {

    /**
     * Holds the cover view; shown before playback and while preparing, hidden once frames play.
     */
    protected RelativeLayout thumbLayout;
    protected ImageView lockImage;
    /**
     * Spinner made visible while preparing and buffering.
     */
    private View loadingView;

    /**
     * The four dialogs below are built lazily on first use and set to null when dismissed, so the
     * next gesture builds a fresh one sized and placed over the player as it is then.
     */
    protected Dialog seekDialog;
    protected TextView currentTimeText;
    protected TextView durationText;
    protected ImageView seekTipImage;
    protected ProgressBar seekBar;
    protected Dialog seekProgressDialog;
    protected ProgressBar seekProgressBar;
    protected Dialog brightnessDialog;
    protected TextView brightnessText;
    private View thumbView;

    /**
     * Completion and error overlays; both sit under maskLayout, which only the complete and error
     * UI make visible.
     */
    protected View completeLayout;
    protected View errorLayout;
    protected View maskLayout;

    protected View shareButton;
    protected View shareText;

    /**
     * Receives play, stop, info and button events along with playUrl and listPosition; may be
     * null, so every use is guarded.
     */
    protected PlayerLogListener actionListener;
    /**
     * Told of each lock toggle from the lock icon; passed on to the full-screen player.
     */
    protected LockStateListener lockListener;

    public DynamicBusVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicBusVideoPlayer(Context context) {
        super(context);
    }

    public DynamicBusVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }


    /**
     * Keeps the listener for this class's own events and also hands it to the base class through
     * setPlayerCallback.
     */
    public void setVideoCallback(PlayerLogListener actionListener) {
        this.actionListener = actionListener;
        setPlayerCallback(actionListener);
    }

    /**
     * Applies the flag straight away; unlike initView it does not consult the remote config value.
     */
    public void setShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
        if (!showShareButton) {
            shareButton.setVisibility(GONE);
            shareText.setVisibility(GONE);
        } else {
            shareButton.setVisibility(VISIBLE);
            shareText.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        bottomStartImage = (ImageView) findViewById(R.id.start_bottom);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        thumbLayout = (RelativeLayout) findViewById(R.id.thumb);
        lockImage = (ImageView) findViewById(R.id.lock_screen);
        loadingView = findViewById(R.id.loading);

        completeLayout = findViewById(R.id.complete_layout);
        errorLayout = findViewById(R.id.error_layout);
        maskLayout = findViewById(R.id.mask_layout);
        maskLayout.setOnClickListener(this);
        findViewById(R.id.error_button).setOnClickListener(this);
        findViewById(R.id.web_button).setOnClickListener(this);
        findViewById(R.id.replay_button).setOnClickListener(this);
        shareButton = findViewById(R.id.share_button);
        shareText = findViewById(R.id.share_text);
        // Share is shown unless the remote value for "f_verify_thirdShare" is exactly "0"; a
        // missing value (null) therefore shows it, as long as showShareButton is true.
        if (!"0".equals(RemoteConfig.getInstance().getConfig2("f_verify_thirdShare")) && showShareButton) {
            shareButton.setVisibility(VISIBLE);
            shareText.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
            shareText.setVisibility(GONE);
        }
        shareButton.setOnClickListener(this);

        thumbLayout.setVisibility(GONE);
        thumbLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // A cover set before this call is re-added for the inline player only; the full-screen
        // player gets its cover through setThumbImageView from createFullscreenPlayer.
        if (thumbView != null && !isFullscreen) {
            thumbLayout.removeAllViews();
            addThumbView(thumbView);
        }
        // Drawables set before the views existed are applied here; the setters apply them directly
        // when the views already exist.
        if (bottomProgressDrawable != null) {
            bottomProgressBar.setProgressDrawable(bottomProgressDrawable);
        }
        if (secondaryProgressDrawable != null) {
            progressSeekBar.setProgressDrawable(secondaryProgressDrawable);
        }
        if (secondaryThumbDrawable != null) {
            progressSeekBar.setThumb(secondaryThumbDrawable);
        }
        // The lock icon starts hidden; the UI methods show it only in full screen with locking
        // enabled.
        lockImage.setVisibility(GONE);
        lockImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // no locking once playback has completed or failed
                if (currentState == 6 || currentState == 7) {
                    return;
                }
                toggleLock();
                if (lockListener != null) {
                    lockListener.onLockChanged(v, isLocked);
                }
            }
        });
        bottomStartImage.setOnClickListener(this);
    }

    /**
     * Default true; combined with the remote config in initView and showCompleteUi.
     */
    private boolean showShareButton = true;

    /**
     * Convenience overload without a cache directory.
     */
    public boolean setUp(String url, boolean cacheWithPlay, Object... objects) {
        return setUp(url, cacheWithPlay, null, objects);
    }

    /**
     * The cache directory is passed as a path string, or null when none is given; on success the
     * inline play button is hidden.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        boolean sR = super.setUp(url, cachePath == null ? null : cachePath.getPath(), null, objects);
        if (sR) {
            if (!isFullscreen) {
                playButton.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Only has an effect when the manager's current or full-screen player is this instance;
     * otherwise the call is ignored and nothing is stored.
     */
    public void setVideoUrl(String videoUrl, Map<String, String> headers) {
        if ((PlayerManager.getInstance().getCurrentPlayer() != null
                && PlayerManager.getInstance().getCurrentPlayer() == this)
                || (PlayerManager.getInstance().getFullscreenPlayer() != null
                && PlayerManager.getInstance().getFullscreenPlayer() == this)) { //已经在播放中，替换播放地址
            playUrl = videoUrl;
            // Null headers leave the previous headers in place rather than clearing them.
            if (headers != null) {
                this.headers.clear();
                this.headers.putAll(headers);
            }
            // Posted so the restart runs on the UI thread after the current work finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    // prepare releases the media playing so far and plays playUrl with the headers
                    prepareVideo();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_dynamic_video_layout;
    }

    @Override
    protected void onStateChanged(int newState) {
        super.onStateChanged(newState);
        switch (currentState) {
            case 0:
                showNormalUi();
                break;
            case 1:
                showPreparingUi();
                break;
            case 2:
                showPlayingUi();
                // A video that reaches the playing state after its host page is finishing, or with
                // no host activity, is released through the manager instead of playing on.
                if (isHostFinishing()) {
                    PlayerManager.getInstance().release();
                }
                break;
            case 3:
                showBufferingUi();
                break;
            case 5:
                showPauseUi();
                break;
            case 6:
                showCompleteUi();
                // Forces the thin bar full at completion, as the last progress update may arrive
                // below 100.
                bottomProgressBar.setProgress(100);
                break;
            case 7:
                showErrorUi();
                break;
            default:
                break;
        }
    }

    /**
     * Gates the start button and onPlayClicked; false by default, so nothing plays until
     * setPlayable(true).
     */
    private boolean playEnabled;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (changePosition) {
                        // Syncs the thin bar to the seek target at finger lift; for example a seek
                        // position of 30000 with a duration of 120000 gives 30000 * 100 / 120000 =
                        // 25, and a duration of 0 is divided as 1.
                        int duration = getDuration();
                        int progress = seekTimePosition * 100 / (duration == 0 ? 1 : duration);
                        bottomProgressBar.setProgress(progress);
                    }
                    if (!changePosition && !changeBrightness && !changeVolume) {
                    }
                    break;
            }
        } else if (id == R.id.progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
            }
        }
        // In full screen with the lock on, touches stop here, so no gesture seeks, changes volume
        // or brightness.
        if (isFullscreen && isLocked && lockEnabled) {
            return true;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        int id = v.getId();
        // The start button is the one id that skips the base handling when play is off; all other
        // ids go to the base class first and are then handled below.
        if (id == R.id.start) {
            if (playEnabled) {
                super.onClick(v);
            } else {
                ToastUtils.showShortToast(getContext(), "");
                return;
            }
        } else {
            super.onClick(v);
        }
        if (id == R.id.thumb) {
            // Without setThumbPlay(true) a tap on the cover has no effect beyond the base
            // handling.
            if (!thumbClickable) {
                return;
            }
            if (currentState == 0) {
                // Plays at once for a local "file" URL, with no network, on Wi-Fi, or when either
                // the per-player or the app-wide tip flag is off; only a remote URL on a non-Wi-Fi
                // connection with both flags on gets the data dialog first.
                if (((playUrl != null && playUrl.startsWith("file")) || !NetworkUtils.isNetworkAvailable(getContext())
                        || NetworkUtils.isWifi(getContext()) || !needShowWifiDialog || !BaseActivity.mNeedShowWifiTip)) {
                    onPlayClicked();
                } else {
                    showNetworkTip();
                }
            } else if (currentState == 6) {
                toggleControls();
            } else if (currentState == 1) {
                if (actionListener != null && isInPlayingState()) {
                    if (isFullscreen) {
                        actionListener.logInfo(playUrl, listPosition);
                    } else {
                        actionListener.logDebug(playUrl, listPosition);
                    }
                }
            }
        } else if (id == R.id.surface_container) {
            if (actionListener != null && isInPlayingState()) {
                if (isFullscreen) {
                    PlayerLog.log("onClickBlankFullscreen");
                    actionListener.logInfo(playUrl, listPosition);
                } else {
                    PlayerLog.log("onClickBlank");
                    actionListener.logDebug(playUrl, listPosition);
                }
            }
        } else if (id == R.id.start_bottom) {
            // The bottom start icon reuses the main play button's click path, then restarts the
            // auto-dim timer.
            playButton.performClick();
            showControls();
        } else if (id == R.id.error_button) {
            // Retry after an error and replay after completion both restart through the same play
            // flow.
            onPlayClicked();
        } else if (id == R.id.web_button) {
            if (actionListener != null) {
                actionListener.logVerbose(playUrl, listPosition);
            }
        } else if (id == R.id.replay_button) {
            onPlayClicked();
        } else if (id == R.id.share_button) {
            if (actionListener != null) {
                actionListener.logError(playUrl, listPosition);
            }
        } else if (id == R.id.mask_layout) {
            if (isFullscreen) {
                // In full screen the dim mask acts as the back button; inline it only absorbs the
                // tap.
                getBackButton().performClick();
            }
        }
    }

    /**
     * Shows the mobile-data dialog with no stop action; only choosing to continue starts playback.
     */
    public void showNetworkTip() {
        showMobileDataDialog(null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });
    }

    /**
     * Starts playback only when play is enabled; otherwise a toast is shown and nothing else
     * happens.
     */
    public void onPlayClicked() {
        if (playEnabled) {
            // With no URL yet, the listener is asked for one, but startPlay is called straight
            // after on this thread either way.
            if (TextUtils.isEmpty(playUrl) && actionListener != null) {
                actionListener.onRequestPlayUrl();
            }
            startPlay();
            if (actionListener != null) {
                // The click event is reported after startPlay, with whatever playUrl holds by
                // then.
                PlayerLog.log("onClickStartThumb");
                actionListener.onClickStartThumb(playUrl, listPosition);
            }
        } else {
            ToastUtils.showShortToast(getContext(), "");
        }
    }

    @Override
    protected void toggleControls() {
        if (isFullscreen && isLocked && lockEnabled) {
            // While locked in full screen a tap only reveals the lock icon, so the user can
            // unlock.
            lockImage.setVisibility(View.VISIBLE);
        } else {
            if (currentState == 1) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    hidePreparingUi();
                } else {
                    showPreparingUi();
                }
            } else if (currentState == 2) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    hidePlayingUi();
                } else {
                    showPlayingUi();
                }
            } else if (currentState == 5) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    hidePauseUi();
                } else {
                    showPauseUi();
                }
            } else if (currentState == 6) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    hideCompleteUi();
                } else {
                    showCompleteUi();
                }
            } else if (currentState == 3) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    hideBufferingUi();
                } else {
                    showBufferingUi();
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(int progress, int secProgress, int currentPosition, int duration) {
        super.onProgressUpdate(progress, secProgress, currentPosition, duration);
        // A progress of 0 is not copied, so the bar keeps its value until resetProgress clears it
        // explicitly.
        if (progress != 0) {
            bottomProgressBar.setProgress(progress);
        }
    }

    @Override
    protected void resetProgress() {
        super.resetProgress();
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
    }

    /**
     * Idle state: cover and title visible, no spinner, bar or mask; lock icon only in full screen
     * with locking enabled.
     */
    private void showNormalUi() {
        PlayerLog.log("changeUiToNormal");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(VISIBLE);
        titleText.setVisibility(VISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        maskLayout.setVisibility(GONE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        updatePlayButton();
    }

    /**
     * Preparing: cover stays up behind the spinner and the play button is hidden.
     */
    private void showPreparingUi() {
        PlayerLog.log("changeUiToPrepareingShow");
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        thumbLayout.setVisibility(VISIBLE);
        titleText.setVisibility(VISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        maskLayout.setVisibility(GONE);
        lockImage.setVisibility(GONE);
    }

    /**
     * Hidden variant of preparing: top and bottom bars and the cover are hidden too, but the title
     * stays visible.
     */
    private void hidePreparingUi() {
        PlayerLog.log("changeUiToPrepareingClear");
        topContainer.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        titleText.setVisibility(VISIBLE);
        maskLayout.setVisibility(GONE);
        lockImage.setVisibility(GONE);
    }

    /**
     * Playing: the thin bar shows only inline, since full screen has the full seek bar.
     */
    private void showPlayingUi() {
        PlayerLog.log("changeUiToPlayingShow");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(isFullscreen ? INVISIBLE : VISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
    }

    /**
     * Hidden variant of playing: everything is cleared except the thin bar, which stays as a
     * minimal progress hint.
     */
    private void hidePlayingUi() {
        PlayerLog.log("changeUiToPlayingClear");
        hideAllUi();
        bottomProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Paused: like playing, plus the current frame is shown as a cover.
     */
    private void showPauseUi() {
        PlayerLog.log("changeUiToPauseShow");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(isFullscreen ? INVISIBLE : VISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
        refreshCoverBitmap();
    }

    /**
     * Hidden variant of paused keeps the frame cover and the thin bar.
     */
    private void hidePauseUi() {
        PlayerLog.log("changeUiToPauseClear");
        hideAllUi();
        bottomProgressBar.setVisibility(View.VISIBLE);
        refreshCoverBitmap();
    }

    /**
     * Buffering: the spinner is shown and the play button and lock are hidden.
     */
    private void showBufferingUi() {
        PlayerLog.log("changeUiToPlayingBufferingShow");
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(isFullscreen ? INVISIBLE : VISIBLE);
        lockImage.setVisibility(GONE);
        maskLayout.setVisibility(GONE);
    }

    /**
     * Hidden variant of buffering keeps the spinner visible, unlike the other hidden variants.
     */
    private void hideBufferingUi() {
        PlayerLog.log("changeUiToPlayingBufferingClear");
        topContainer.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(View.VISIBLE);
        lockImage.setVisibility(GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
    }

    /**
     * Shared base for the hidden variants; callers re-show what they need afterwards.
     */
    private void hideAllUi() {
        PlayerLog.log("changeUiToClear");
        topContainer.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        lockImage.setVisibility(GONE);
        maskLayout.setVisibility(GONE);
    }

    /**
     * Complete: mask and completion layout up, error layout down, frame cover shown.
     */
    private void showCompleteUi() {
        PlayerLog.log("changeUiToCompleteShow");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(VISIBLE);
        completeLayout.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        // Stricter than initView: share appears only for the exact value "1", and only in full
        // screen; a value such as "2" shows share in initView but hides it here.
        if ("1".equals(RemoteConfig.getInstance().getConfig2("f_verify_thirdShare")) && showShareButton) {
            shareButton.setVisibility(isFullscreen ? VISIBLE : GONE);
            shareText.setVisibility(isFullscreen ? VISIBLE : GONE);
        } else {
            shareButton.setVisibility(GONE);
            shareText.setVisibility(GONE);
        }
        refreshCoverBitmap();
    }

    /**
     * Hidden variant of complete brings the cover back and shows the thin bar.
     */
    private void hideCompleteUi() {
        PlayerLog.log("changeUiToCompleteClear");
        topContainer.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(VISIBLE);
        titleText.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(View.VISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
    }

    /**
     * Error: mask and error layout up, completion layout down; cover and title are left as they
     * were.
     */
    private void showErrorUi() {
        PlayerLog.log("changeUiToError");
        loadingView.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(VISIBLE);
        completeLayout.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        updatePlayButton();
    }

    /**
     * The large button always uses the same image; only the bottom start icon switches between a
     * pause image while playing (state 2) and a play image otherwise.
     */
    protected void updatePlayButton() {
        ImageView imageView = playButton;
        if (currentState == 2) {
            imageView.setImageResource(R.drawable.ksc_home_video);
            bottomStartImage.setImageResource(R.drawable.ksc_video_zt);
        } else {
            imageView.setImageResource(R.drawable.ksc_home_video);
            bottomStartImage.setImageResource(R.drawable.ksc_video_bf);
        }
        // Full screen shows the large button when paused or idle; inline shows it when idle or
        // complete.
        if (isFullscreen) {
            imageView.setVisibility(currentState == 5 || currentState == 0 ? VISIBLE : GONE);
        } else {
            imageView.setVisibility(currentState == 0 || currentState == 6 ? VISIBLE : GONE);
        }
    }

    /**
     * Grabs the current frame only when there is no usable bitmap, so repeated calls keep the
     * first captured frame.
     */
    private void refreshCoverBitmap() {
        if (pauseBitmap == null || pauseBitmap.isRecycled()) {
            try {
                pauseBitmap = textureView.getBitmap(textureView.getWidth(), textureView.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
                pauseBitmap = null;
            }
        }
        showPauseCover();
    }

    @Override
    protected void showSeekDialog(float deltaX, String current, int seekTime, String total, int totalTime) {
        super.showSeekDialog(deltaX, current, seekTime, total, totalTime);
        if (seekDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            seekBar = (ProgressBar) localView.findViewById(R.id.duration_progressbar);
            if (durationProgressDrawable != null) {
                seekBar.setProgressDrawable(durationProgressDrawable);
            }
            currentTimeText = (TextView) localView.findViewById(R.id.tv_current);
            durationText = (TextView) localView.findViewById(R.id.tv_duration);
            seekTipImage = (ImageView) localView.findViewById(R.id.duration_image_tip);
            seekDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            seekDialog.setContentView(localView);
            // Not focusable, not touch modal and not touchable, so the dialog never takes touches
            // and the drag gesture keeps reaching the player beneath.
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            seekDialog.getWindow().setLayout(getWidth(), getHeight());
            if (durationTextColor != -11) {
                durationText.setTextColor(durationTextColor);
            }
            if (currentTextColor != -11) {
                currentTimeText.setTextColor(currentTextColor);
            }
            // Top gravity with the player's screen location and size places the dialog exactly
            // over the player.
            WindowManager.LayoutParams localLayoutParams = seekDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            seekDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!seekDialog.isShowing()) {
            seekDialog.show();
        }
        currentTimeText.setText(current);
        durationText.setText(" / " + total);
        // A total of 0 or less leaves the bar unchanged; otherwise 45000 of 180000 gives 25.
        if (totalTime > 0) {
            seekBar.setProgress(seekTime * 100 / totalTime);
        }
        // A positive drag shows the fast-forward icon; zero or negative shows rewind.
        if (deltaX > 0) {
            seekTipImage.setBackgroundResource(R.drawable.player_fast_forward);
        } else {
            seekTipImage.setBackgroundResource(R.drawable.player_rewind);
        }
    }

    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
        if (seekDialog != null) {
            seekDialog.dismiss();
            seekDialog = null;
        }
    }

    @Override
    protected void showVolumeGesture(float deltaX, int totalTime) {
        super.showVolumeGesture(deltaX, totalTime);
        if (seekProgressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            seekProgressBar = (ProgressBar) localView.findViewById(R.id.duration_progressbar);
            if (seekProgressDrawable != null) {
                seekProgressBar.setProgressDrawable(seekProgressDrawable);
            }
            seekProgressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            seekProgressDialog.setContentView(localView);
            seekProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            seekProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = seekProgressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            seekProgressDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!seekProgressDialog.isShowing()) {
            seekProgressDialog.show();
        }
        seekProgressBar.setProgress(totalTime);
    }

    @Override
    protected void dismissGuideDialog() {
        super.dismissGuideDialog();
        if (seekProgressDialog != null) {
            seekProgressDialog.dismiss();
            seekProgressDialog = null;
        }
    }

    @Override
    protected void showBrightnessGesture(float percent) {
        if (brightnessDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
            brightnessDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            brightnessDialog.setContentView(localView);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = brightnessDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            brightnessDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        // The percent text is truncated toward zero, so 0.456 shows as 45%.
        if (brightnessText != null) {
            brightnessText.setText((int) (percent * 100) + "%");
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
        super.resetSeekBar();
        bottomProgressBar.setProgress(0);
    }

    @Override
    public void onBack() {
        exitFullscreen();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        if (isLocked) {
            toggleLock();
            lockImage.setVisibility(GONE);
        }
    }

    @Override
    public void onBufferChange() {
        super.onBufferChange();
        if (isLocked) {
            toggleLock();
            lockImage.setVisibility(GONE);
        }
    }

    /**
     * True while the screen lock is on; only toggleLock changes it.
     */
    protected boolean isLocked;

    @Override
    public WQBaseVideoPlayer createFullscreenPlayer(Context context, boolean actionBar, boolean statusBar) {
        WQBaseVideoPlayer player = super.createFullscreenPlayer(context, actionBar, statusBar);
        if (player != null) {
            DynamicBusVideoPlayer videoPlayer = (DynamicBusVideoPlayer) player;
            videoPlayer.setVideoCallback(actionListener);
            videoPlayer.setLockListener(lockListener);
            videoPlayer.setLockEnabled(isLockEnabled());
            videoPlayer.setAutoRotate(rotateAuto);
            // setThumbImageView detaches the cover from this player's layout, so the same view
            // moves to the full-screen player rather than being copied.
            if (thumbView != null) {
                videoPlayer.setThumbImageView(thumbView);
            }
            videoPlayer.setThumbPlay(thumbClickable);
            videoPlayer.setVideoUrl(videoUrl);
            videoPlayer.setTitle(String.valueOf(titleText.getText()));
            videoPlayer.setShowShareButton(showShareButton);
            videoPlayer.setEnlargeImageRes(enlargeImageRes);
            videoPlayer.setShrinkImageRes(shrinkImageRes);
            copySettingsTo(videoPlayer);
            // Controls start hidden; showControls at the end shows them again and starts the
            // auto-dim timer.
            videoPlayer.setControlsVisible(false);
            // a cover never marked as loaded (no tag) counts as not loaded; a player without a
            // cover has none to hide
            if (thumbView != null && !Boolean.TRUE.equals(thumbView.getTag(R.id.tag_image_loaded))) {
                thumbView.setVisibility(GONE);
            }
            // This listener replaces whatever the base class set on the full-screen back button.
            videoPlayer.getBackButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusVideoPlayer.releaseAll();
                    // the full-screen player leaves full screen (the inline one has none to leave)
                    videoPlayer.exitFullscreen();
                }
            });
            videoPlayer.showControls();
        }
        return player;
    }

    @Override
    public WQBaseVideoPlayer createWindowPlayer(Point position, boolean actionBar, boolean statusBar) {
        WQBaseVideoPlayer player = super.createWindowPlayer(position, actionBar, statusBar);
        if (player != null) {
            DynamicBusVideoPlayer videoPlayer = (DynamicBusVideoPlayer) player;
            videoPlayer.setVideoCallback(actionListener);
        }
        return player;
    }

    /**
     * With the tip flag on and a video preparing, playing or buffering, playback is paused and the
     * data dialog offered; a last network of 0 or 4 does nothing.
     */
    public void onNetworkChanged(int lastNetwork) {
        if (lastNetwork != 0 && lastNetwork != 4) {
            if (BaseActivity.mNeedShowWifiTip && (currentState == 2
                    || currentState == 3 || currentState == 1)) {
                onVideoPause();
                showMobileDataDialog(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping leaves full screen through the back button, or releases all
                        // players when inline.
                        if (isFullscreen) {
                            getBackButton().performClick();
                        } else {
                            BusVideoPlayer.releaseAll();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVideoResume();
                    }
                });
            }
        }
    }

    /**
     * Runs only for a full-screen paused video: on mobile data it asks first, otherwise it resumes
     * straight away.
     */
    public void checkMobileData() {
        if (isFullscreen && currentState == 5) {
            if (NetworkUtils.isMobileNetwork(getContext())) {
                showMobileDataDialog(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFullscreen) {
                            getBackButton().performClick();
                        } else {
                            BusVideoPlayer.releaseAll();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVideoResume();
                    }
                });
            } else {
                onVideoResume();
            }
        }
    }

    /**
     * Counts preparing and buffering as playing, alongside the manager's own playing flag.
     */
    public boolean isPlayingState() {
        return PlayerManager.getInstance().isPlaying()
                || currentState == 1 || currentState == 3;
    }

    /**
     * Shows a two-button dialog naming the current network type; both buttons dismiss it before
     * running their optional action.
     */
    private void showMobileDataDialog(final OnClickListener onClickStop, final OnClickListener onClickResume) {
        String networkType = NetworkUtils.getNetworkTypeName(getContext());
        SpannableStringBuilder spb = new SpannableStringBuilder("" + networkType + "\u7f51\u7edc\uff0c\u7ee7\u7eed\u64ad\u653e\u5c06\u4ea7\u751f\u6d41\u91cf\u8d39\u7528");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(""));
        // Colors a run of networkType.length() characters starting at index 4 of the message.
        spb.setSpan(span, 4, 4 + networkType.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        final DeleteDialog deleteDialog = new DeleteDialog();
        deleteDialog.setTitleText("");
        deleteDialog.setMessage(spb);
        deleteDialog.setLeftText("");
        deleteDialog.setRightText("");
        deleteDialog.setLeftTextColor(getContext().getResources().getColor(R.color.t_6));
        deleteDialog.setRightTextColor(getContext().getResources().getColor(R.color.t_6));
        deleteDialog.setCancelable(true);
        deleteDialog.setShowCloseButton(false);
        deleteDialog.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                if (onClickStop != null) {
                    onClickStop.onClick(v);
                }
            }
        });

        deleteDialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Continuing turns the shared tip flag off, so later thumb taps and network
                // changes in any player skip the dialog.
                BaseActivity.mNeedShowWifiTip = false;
                if (onClickResume != null) {
                    onClickResume.onClick(v);
                }
            }
        });
        // The host activity must be a FragmentActivity for this cast to succeed.
        deleteDialog.show((FragmentActivity) PlayerUtil.getActivity(getContext()));
    }

    /**
     * Flips the lock and its icon; locking stops auto-rotation, unlocking restores it to
     * rotateAuto.
     */
    private void toggleLock() {
        if (isLocked) {
            lockImage.setImageResource(R.drawable.player_lock_open);
            isLocked = false;
            if (orientationHelper != null) {
                orientationHelper.setEnabled(rotateAuto);
            }
        } else {
            lockImage.setImageResource(R.drawable.player_lock_up);
            isLocked = true;
            if (orientationHelper != null) {
                orientationHelper.setEnabled(false);
            }
            // The onLockChanged hook runs only when locking, not when unlocking.
            onLockChanged();
        }
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
        if (actionListener != null) {
            actionListener.onPlayStopped(playUrl, listPosition);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (actionListener != null) {
            actionListener.onPlayInfo(playUrl, what, extra);
        }
    }

    /**
     * Drives the state change to 0, which runs the base handling and then showNormalUi.
     */
    public void resetState() {
        onStateChanged(0);
    }

    /**
     * Copies only what was set: the two secondary drawables go as a pair, and the two text colors
     * only when both were set.
     */
    private void copySettingsTo(DynamicBusVideoPlayer videoPlayer) {
        if (bottomProgressDrawable != null) {
            videoPlayer.setBottomProgressDrawable(bottomProgressDrawable);
        }
        if (secondaryProgressDrawable != null && secondaryThumbDrawable != null) {
            videoPlayer.setSecondaryProgressDrawables(secondaryProgressDrawable, secondaryThumbDrawable);
        }
        if (seekProgressDrawable != null) {
            videoPlayer.setSeekProgressDrawable(seekProgressDrawable);
        }
        if (durationProgressDrawable != null) {
            videoPlayer.setDurationProgressDrawable(durationProgressDrawable);
        }
        // -11 marks a text color that was never set
        if (currentTextColor != -11 && durationTextColor != -11) {
            videoPlayer.setTextColors(currentTextColor, durationTextColor);
        }
    }

    /**
     * Start icon in the bottom bar; its image is chosen by updatePlayButton.
     */
    protected ImageView bottomStartImage;
    /**
     * Thin progress bar shown when the full controls are hidden.
     */
    protected ProgressBar bottomProgressBar;

    /**
     * At most one pending dim task: showControls cancels both the old timer and task before
     * scheduling new ones.
     */
    protected Timer hideTimer;
    protected HideControlsTask hideTask;

    /**
     * Runs on the Timer thread, so the view changes are posted to the UI thread; it does nothing
     * in the idle, complete and error states or when the context is not an Activity.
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
                            // Controls are dimmed to 30% opacity rather than hidden, and the lock
                            // icon is hidden.
                            getBackButton().setAlpha(0.3f);
                            bottomContainer.setAlpha(0.3f);
                            lockImage.setVisibility(GONE);
                            if (hideNavKeyEnabled && isFullscreen) {
                                PlayerUtil.hideNavKey(getContext());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Restores full opacity and restarts the five-second dim countdown; each call creates a new
     * Timer.
     */
    protected void showControls() {
        getBackButton().setAlpha(1.0F);
        bottomContainer.setAlpha(1.0f);
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
        hideTimer = new Timer();
        hideTask = new HideControlsTask();
        hideTimer.schedule(hideTask, 5000);
    }

    /**
     * The bottom bar stays hidden in the error state whatever the flag says.
     */
    protected void setControlsVisible(boolean flag) {
        topContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
        bottomContainer.setVisibility(
                currentState == 7 ? View.GONE : (flag ? View.VISIBLE : View.GONE));
    }

    /**
     * Empty hook run each time the screen gets locked.
     */
    protected void onLockChanged() {
    }

    /**
     * After addView the view has layout params, which are then set to fill the cover layout.
     */
    private void addThumbView(View thumbView) {
        thumbLayout.addView(thumbView);
        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        thumbView.setLayoutParams(lp);
    }

    public void setThumbImageView(View thumbView) {
        // A view can have only one parent, so it is removed from its old one before being added
        // here.
        if (thumbView != null && thumbView.getParent() != null) {
            ((ViewGroup) thumbView.getParent()).removeView(thumbView);
        }
        // Before the cover layout exists the view is neither stored nor added.
        if (thumbLayout != null) {
            this.thumbView = thumbView;
            addThumbView(thumbView);
        }
    }

    /**
     * Removes the cover views but keeps the thumbView field, so initView can add it back.
     */
    public void clearThumbViews() {
        if (thumbLayout != null) {
            thumbLayout.removeAllViews();
        }
    }

    /**
     * Stored for initView and for copying to the full-screen player, and applied now if the seek
     * bar exists.
     */
    public void setSecondaryProgressDrawables(Drawable secondaryProgress, Drawable thumb) {
        this.secondaryProgressDrawable = secondaryProgress;
        this.secondaryThumbDrawable = thumb;
        if (progressSeekBar != null) {
            progressSeekBar.setProgressDrawable(secondaryProgress);
            progressSeekBar.setThumb(thumb);
        }
    }

    public void setBottomProgressDrawable(Drawable progressDrawable) {
        this.bottomProgressDrawable = progressDrawable;
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgressDrawable(progressDrawable);
        }
    }

    /**
     * Takes effect the next time the volume dialog is built.
     */
    public void setSeekProgressDrawable(Drawable progressDrawable) {
        this.seekProgressDrawable = progressDrawable;
    }

    /**
     * Takes effect the next time the seek dialog is built.
     */
    public void setDurationProgressDrawable(Drawable durationProgressDrawable) {
        this.durationProgressDrawable = durationProgressDrawable;
    }

    protected Drawable bottomProgressDrawable;
    protected Drawable secondaryProgressDrawable;
    protected Drawable secondaryThumbDrawable;
    protected Drawable seekProgressDrawable;
    protected Drawable durationProgressDrawable;

    /**
     * Both colors are applied only when the seek dialog is built.
     */
    private int currentTextColor = -11;
    private int durationTextColor = -11;

    /**
     * Like the progress drawables, these apply to dialogs built after this call.
     */
    public void setTextColors(int current, int duration) {
        currentTextColor = current;
        durationTextColor = duration;
    }


    private boolean thumbClickable;

    /**
     * Allows a tap on the cover to start, toggle or log, as handled in onClick.
     */
    public void setThumbPlay(boolean clickable) {
        this.thumbClickable = clickable;
    }

    /**
     * Sets the gate checked by the start button and onPlayClicked.
     */
    public void setPlayable(boolean enabled) {
        playEnabled = enabled;
    }

    public RelativeLayout getThumbLayout() {
        return thumbLayout;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setLockListener(LockStateListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Only stores the value, which createFullscreenPlayer copies on; unlike the two-argument
     * overload it does not touch playUrl.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private String videoUrl;
    private int enlargeImageRes;
    private int shrinkImageRes;

    /** The icon of the full-screen button inline (0: the layout's own). */
    public void setEnlargeImageRes(int res) {
        enlargeImageRes = res;
        if (res != 0 && !isFullscreen && fullscreenButton != null) {
            fullscreenButton.setImageResource(res);
        }
    }

    /** The icon of the full-screen button in full screen (0: the layout's own). */
    public void setShrinkImageRes(int res) {
        shrinkImageRes = res;
        if (res != 0 && isFullscreen && fullscreenButton != null) {
            fullscreenButton.setImageResource(res);
        }
    }

    /**
     * Alias for setEnlargeImageRes.
     */
    public void setEnlargeIcon(int res) {
        setEnlargeImageRes(res);
    }

    /**
     * Alias for setShrinkImageRes.
     */
    public void setShrinkIcon(int res) {
        setShrinkImageRes(res);
    }

    /** In a list the swipe gestures are off inline, so the list scrolls. */
    public void setListMode(boolean listMode) {
        setTouchControlEnabled(!listMode);
    }

    /** Whether the media is set up for this player, so the list may pause it now and resume it later. */
    public boolean isPausable() {
        return isCurrentListener() && (currentState == 2 || currentState == 3 || currentState == 5);
    }

    /** The host page is gone (finishing): a video that gets going then is stopped at once. */
    private boolean isHostFinishing() {
        // A context with no activity behind it counts as finishing.
        Activity host = PlayerUtil.getActivity(getContext());
        return host == null || host.isFinishing();
    }


}
