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
import com.evvenix.player.video.BusBaseVideoPlayer;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;
import com.aldatro.bus.sns.ui.listener.VideoPlayerListener;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicBusVideoPlayer extends BusVideoPlayer {

    protected RelativeLayout thumbLayout;
    protected ImageView lockImage;
    private View loadingView;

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

    protected View completeLayout;
    protected View errorLayout;
    protected View maskLayout;

    protected View shareButton;
    protected View shareText;

    protected VideoPlayerListener actionListener;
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


    public void setActionListener(VideoPlayerListener actionListener) {
        this.actionListener = actionListener;
        setCallback(actionListener);
    }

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
    protected void initViews(Context context) {
        super.initViews(context);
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
        startButton.setOnClickListener(this);
        if (thumbView != null && !isFullscreen) {
            thumbLayout.removeAllViews();
            addThumbView(thumbView);
        }
        if (bottomProgressDrawable != null) {
            bottomProgressBar.setProgressDrawable(bottomProgressDrawable);
        }
        if (secondaryProgressDrawable != null) {
            mainSeekBar.setProgressDrawable(secondaryProgressDrawable);
        }
        if (secondaryThumbDrawable != null) {
            mainSeekBar.setThumb(secondaryThumbDrawable);
        }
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
                    lockListener.onLockClick(v, isLocked);
                }
            }
        });
        bottomStartImage.setOnClickListener(this);
    }

    private boolean showShareButton = true;

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, Object... objects) {
        return setUp(url, cacheWithPlay, null, objects);
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        boolean sR = super.setUp(url, cacheWithPlay, cachePath, objects);
        if (sR) {
            if (!isFullscreen) {
                startButton.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    public void setSourceWithHeaders(String videoUrl, Map<String, String> headers) {
        if ((PlayerManager.getInstance().getCurrentPlayer() != null
                && PlayerManager.getInstance().getCurrentPlayer() == this)
                || (PlayerManager.getInstance().getFullscreenPlayer() != null
                && PlayerManager.getInstance().getFullscreenPlayer() == this)) { //已经在播放中，替换播放地址
            currentUrl = videoUrl;
            if (headers != null) {
                this.headers.clear();
                this.headers.putAll(headers);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PlayerManager.getInstance().getCurrentPlayer() != null) {
                        ((DynamicBusVideoPlayer) PlayerManager.getInstance().getCurrentPlayer()).releasePlayer();
                    }
                    PlayerManager.getInstance().startPlayer(currentUrl, DynamicBusVideoPlayer.this.headers,
                            isLooping, useCache, false);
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
                if (canAutoPlay()) {
                    PlayerManager.getInstance().setActive(false);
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
                bottomProgressBar.setProgress(100);
                break;
            case 7:
                showErrorUi();
                break;
            default:
                break;
        }
    }

    private boolean playEnabled;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isSeeking) {
                        int duration = getDuration();
                        int progress = seekPosition * 100 / (duration == 0 ? 1 : duration);
                        bottomProgressBar.setProgress(progress);
                    }
                    if (!isSeeking && !isChanging && !isVolumeChanging) {
                    }
                    break;
            }
        } else if (id == R.id.progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
            }
        }
        if (isFullscreen && isLocked && lockEnabled) {
            return true;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        if (!clickable) {
            return;
        }
        int id = v.getId();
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
            if (!thumbClickable) {
                return;
            }
            if (currentState == 0) {
                if (((currentUrl != null && currentUrl.startsWith("file")) || !NetworkUtils.isNetworkAvailable(getContext())
                        || NetworkUtils.isWifi(getContext()) || !autoPlayEnabled || !BaseActivity.mNeedShowWifiTip)) {
                    onPlayClicked();
                } else {
                    showNetworkTip();
                }
            } else if (currentState == 6) {
                toggleControls();
            } else if (currentState == 1) {
                if (actionListener != null && isPlayingFlag()) {
                    if (isFullscreen) {
                        actionListener.logInfo(currentUrl, index);
                    } else {
                        actionListener.logDebug(currentUrl, index);
                    }
                }
            }
        } else if (id == R.id.surface_container) {
            if (actionListener != null && isPlayingFlag()) {
                if (isFullscreen) {
                    PlayerLog.logEvent("onClickBlankFullscreen");
                    actionListener.logInfo(currentUrl, index);
                } else {
                    PlayerLog.logEvent("onClickBlank");
                    actionListener.logDebug(currentUrl, index);
                }
            }
        } else if (id == R.id.start_bottom) {
            playButton.performClick();
            showControls();
        } else if (id == R.id.error_button) {
            onPlayClicked();
        } else if (id == R.id.web_button) {
            if (actionListener != null) {
                actionListener.logVerbose(currentUrl, index);
            }
        } else if (id == R.id.replay_button) {
            onPlayClicked();
        } else if (id == R.id.share_button) {
            if (actionListener != null) {
                actionListener.logError(currentUrl, index);
            }
        } else if (id == R.id.mask_layout) {
            if (isFullscreen) {
                getCenterButton().performClick();
            }
        }
    }

    @Override
    public void showNetworkTip() {
        super.showNetworkTip();
        showMobileDataDialog(null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });
    }

    @Override
    public void onPlayClicked() {
        if (playEnabled) {
            startPlayback();
            if (actionListener != null) {
                PlayerLog.logEvent("onClickStartThumb");
                actionListener.onStartThumbClick(currentUrl, index);
            }
        } else {
            ToastUtils.showShortToast(getContext(), "");
        }
    }

    @Override
    protected void toggleControls() {
        if (isFullscreen && isLocked && lockEnabled) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            if (currentState == 1) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    hidePreparingUi();
                } else {
                    showPreparingUi();
                }
            } else if (currentState == 2) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    hidePlayingUi();
                } else {
                    showPlayingUi();
                }
            } else if (currentState == 5) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    hidePauseUi();
                } else {
                    showPauseUi();
                }
            } else if (currentState == 6) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    hideCompleteUi();
                } else {
                    showCompleteUi();
                }
            } else if (currentState == 3) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    hideBufferingUi();
                } else {
                    showBufferingUi();
                }
            }
        }
    }

    @Override
    protected void onProgressChanged(int progress, int secProgress, int currentPosition, int duration) {
        super.onProgressChanged(progress, secProgress, currentPosition, duration);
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

    private void showNormalUi() {
        PlayerLog.logEvent("changeUiToNormal");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(VISIBLE);
        titleBar.setVisibility(VISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        maskLayout.setVisibility(GONE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        updatePlayButton();
    }

    private void showPreparingUi() {
        PlayerLog.logEvent("changeUiToPrepareingShow");
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        thumbLayout.setVisibility(VISIBLE);
        titleBar.setVisibility(VISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        maskLayout.setVisibility(GONE);
        lockImage.setVisibility(GONE);
    }

    private void hidePreparingUi() {
        PlayerLog.logEvent("changeUiToPrepareingClear");
        topBar.setVisibility(INVISIBLE);
        bottomBar.setVisibility(INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        titleBar.setVisibility(VISIBLE);
        maskLayout.setVisibility(GONE);
        lockImage.setVisibility(GONE);
    }

    private void showPlayingUi() {
        PlayerLog.logEvent("changeUiToPlayingShow");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleBar.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(isFullscreen ? INVISIBLE : VISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
    }

    private void hidePlayingUi() {
        PlayerLog.logEvent("changeUiToPlayingClear");
        hideAllUi();
        bottomProgressBar.setVisibility(View.VISIBLE);
    }

    private void showPauseUi() {
        PlayerLog.logEvent("changeUiToPauseShow");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleBar.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(isFullscreen ? INVISIBLE : VISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
        refreshCoverBitmap();
    }

    private void hidePauseUi() {
        PlayerLog.logEvent("changeUiToPauseClear");
        hideAllUi();
        bottomProgressBar.setVisibility(View.VISIBLE);
        refreshCoverBitmap();
    }

    private void showBufferingUi() {
        PlayerLog.logEvent("changeUiToPlayingBufferingShow");
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleBar.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(isFullscreen ? INVISIBLE : VISIBLE);
        lockImage.setVisibility(GONE);
        maskLayout.setVisibility(GONE);
    }

    private void hideBufferingUi() {
        PlayerLog.logEvent("changeUiToPlayingBufferingClear");
        topBar.setVisibility(INVISIBLE);
        bottomBar.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleBar.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(View.VISIBLE);
        lockImage.setVisibility(GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
    }

    private void hideAllUi() {
        PlayerLog.logEvent("changeUiToClear");
        topBar.setVisibility(INVISIBLE);
        bottomBar.setVisibility(INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleBar.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        lockImage.setVisibility(GONE);
        maskLayout.setVisibility(GONE);
    }

    private void showCompleteUi() {
        PlayerLog.logEvent("changeUiToCompleteShow");
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(INVISIBLE);
        titleBar.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(VISIBLE);
        completeLayout.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        if ("1".equals(RemoteConfig.getInstance().getConfig2("f_verify_thirdShare")) && showShareButton) {
            shareButton.setVisibility(isFullscreen ? VISIBLE : GONE);
            shareText.setVisibility(isFullscreen ? VISIBLE : GONE);
        } else {
            shareButton.setVisibility(GONE);
            shareText.setVisibility(GONE);
        }
        refreshCoverBitmap();
    }

    private void hideCompleteUi() {
        PlayerLog.logEvent("changeUiToCompleteClear");
        topBar.setVisibility(INVISIBLE);
        bottomBar.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        thumbLayout.setVisibility(VISIBLE);
        titleBar.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(View.VISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(GONE);
        updatePlayButton();
    }

    private void showErrorUi() {
        PlayerLog.logEvent("changeUiToError");
        loadingView.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(INVISIBLE);
        lockImage.setVisibility(isFullscreen && lockEnabled ? VISIBLE : GONE);
        maskLayout.setVisibility(VISIBLE);
        completeLayout.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        updatePlayButton();
    }

    protected void updatePlayButton() {
        ImageView imageView = (ImageView) playButton;
        if (currentState == 2) {
            imageView.setImageResource(R.drawable.ksc_home_video);
            bottomStartImage.setImageResource(R.drawable.ksc_video_zt);
        } else {
            imageView.setImageResource(R.drawable.ksc_home_video);
            bottomStartImage.setImageResource(R.drawable.ksc_video_bf);
        }
        if (isFullscreen) {
            imageView.setVisibility(currentState == 5 || currentState == 0 ? VISIBLE : GONE);
        } else {
            imageView.setVisibility(currentState == 0 || currentState == 6 ? VISIBLE : GONE);
        }
    }

    private void refreshCoverBitmap() {
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            try {
                coverBitmap = coverHelper.getBitmap(coverHelper.getWidth(), coverHelper.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
                coverBitmap = null;
            }
        }
        updateCoverImage();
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
        if (totalTime > 0) {
            seekBar.setProgress(seekTime * 100 / totalTime);
        }
        if (deltaX > 0) {
            seekTipImage.setBackgroundResource(R.drawable.player_fast_forward);
        } else {
            seekTipImage.setBackgroundResource(R.drawable.player_rewind);
        }
    }

    @Override
    protected void dismissSeekDialog() {
        super.dismissSeekDialog();
        if (seekDialog != null) {
            seekDialog.dismiss();
            seekDialog = null;
        }
    }

    @Override
    protected void showSeekProgressDialog(float deltaX, int totalTime) {
        super.showSeekProgressDialog(deltaX, totalTime);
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
    protected void dismissSeekProgressDialog() {
        super.dismissSeekProgressDialog();
        if (seekProgressDialog != null) {
            seekProgressDialog.dismiss();
            seekProgressDialog = null;
        }
    }

    @Override
    protected void showBrightnessDialog(float percent) {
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
        if (brightnessText != null) {
            brightnessText.setText((int) (percent * 100) + "%");
        }
    }

    @Override
    protected void dismissBrightnessDialog() {
        super.dismissSeekProgressDialog();
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
            brightnessDialog = null;
        }
    }

    @Override
    protected void resetSeekProgress() {
        super.resetSeekProgress();
        bottomProgressBar.setProgress(0);
    }

    @Override
    public void onBackPressed() {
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
    public void onBufferUpdate(int time, int percent) {
        super.onBufferUpdate(time, percent);
        if (isLocked) {
            toggleLock();
            lockImage.setVisibility(GONE);
        }
    }

    protected boolean isLocked;
    protected boolean lockEnabled;

    @Override
    public BusBaseVideoPlayer createPlayer(Context context, boolean actionBar, boolean statusBar) {
        BusBaseVideoPlayer player = super.createPlayer(context, actionBar, statusBar);
        if (player != null) {
            DynamicBusVideoPlayer videoPlayer = (DynamicBusVideoPlayer) player;
            videoPlayer.setActionListener(actionListener);
            videoPlayer.setLockListener(lockListener);
            videoPlayer.setLockEnabled(isLockEnabled());
            videoPlayer.setAutoRotate(isAutoRotate());
            videoPlayer.setCoverView(thumbView);
            videoPlayer.setThumbClickable(thumbClickable);
            videoPlayer.setVideoUrl(videoUrl);
            videoPlayer.setTitle(title);
            videoPlayer.setSourceType(sourceType);
            videoPlayer.setShowShareButton(showShareButton);
            copySettingsTo(videoPlayer);
            videoPlayer.setControlsVisible(false);
            if (!(Boolean) thumbView.getTag(R.id.tag_image_loaded)) {
                thumbView.setVisibility(GONE);
            }
            videoPlayer.getCenterButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusVideoPlayer.releaseAll();
                    exitFullscreen();
                }
            });
            videoPlayer.showControls();
        }
        PlayerManager.getInstance().release();
        return player;
    }

    @Override
    public BusBaseVideoPlayer createPlayer(Point position, boolean actionBar, boolean statusBar) {
        BusBaseVideoPlayer player = super.createPlayer(position, actionBar, statusBar);
        if (player != null) {
            DynamicBusVideoPlayer videoPlayer = (DynamicBusVideoPlayer) player;
            videoPlayer.setActionListener(actionListener);
        }
        return player;
    }

    @Override
    public void onNetworkChanged(int lastNetwork) {
        super.onNetworkChanged(lastNetwork);
        if (lastNetwork != 0 && lastNetwork != 4) {
            if (BaseActivity.mNeedShowWifiTip && (currentState == 2
                    || currentState == 3 || currentState == 1)) {
                pauseForNetwork();
                showMobileDataDialog(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFullscreen) {
                            getCenterButton().performClick();
                        } else {
                            BusVideoPlayer.releaseAll();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumeForNetwork();
                    }
                });
            }
        }
    }

    @Override
    public void checkMobileData() {
        if (isFullscreen && currentState == 5) {
            if (NetworkUtils.isMobileNetwork(activity)) {
                showMobileDataDialog(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFullscreen) {
                            getCenterButton().performClick();
                        } else {
                            BusVideoPlayer.releaseAll();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumeForNetwork();
                    }
                });
            } else {
                resumeForNetwork();
            }
        }
    }

    @Override
    public boolean isPlayingState() {
        return PlayerManager.getInstance().getPlayer().isPlaying()
                || currentState == 1 || currentState == 3;
    }

    private void showMobileDataDialog(final OnClickListener onClickStop, final OnClickListener onClickResume) {
        String networkType = NetworkUtils.getNetworkTypeName(activity);
        SpannableStringBuilder spb = new SpannableStringBuilder("" + networkType + "\u7f51\u7edc\uff0c\u7ee7\u7eed\u64ad\u653e\u5c06\u4ea7\u751f\u6d41\u91cf\u8d39\u7528");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(""));
        spb.setSpan(span, 4, 4 + networkType.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        final DeleteDialog deleteDialog = new DeleteDialog();
        deleteDialog.setTitle("");
        deleteDialog.setMessage(spb);
        deleteDialog.setLeftText("");
        deleteDialog.setRightText("");
        deleteDialog.setLeftTextColor(activity.getResources().getColor(R.color.t_6));
        deleteDialog.setRightTextColor(activity.getResources().getColor(R.color.t_6));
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
                BaseActivity.mNeedShowWifiTip = false;
                if (onClickResume != null) {
                    onClickResume.onClick(v);
                }
            }
        });
        deleteDialog.show((FragmentActivity) activity);
    }

    private void toggleLock() {
        if (isLocked) {
            lockImage.setImageResource(R.drawable.player_lock_open);
            isLocked = false;
            if (lockController != null) {
                lockController.setLocked(fullscreenLockState);
            }
        } else {
            lockImage.setImageResource(R.drawable.player_lock_up);
            isLocked = true;
            if (lockController != null) {
                lockController.setLocked(false);
            }
            onLockChanged();
        }
    }

    public void resetState() {
        onStateChanged(0);
    }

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

    protected ImageView bottomStartImage;
    protected ProgressBar bottomProgressBar;

    protected Timer hideTimer;
    protected HideControlsTask hideTask;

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
                            getCenterButton().setAlpha(0.3f);
                            bottomBar.setAlpha(0.3f);
                            lockImage.setVisibility(GONE);
                            if (hideOnStart && isFullscreen && hideOnPlay) {
                                PlayerUtil.showMobileTip(activity);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void showControls() {
        getCenterButton().setAlpha(1.0F);
        bottomBar.setAlpha(1.0f);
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

    @Override
    protected void setControlsVisible(boolean flag) {
        topBar.setVisibility(flag ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(
                currentState == 7 ? View.GONE : (flag ? View.VISIBLE : View.GONE));
    }

    protected void onLockChanged() {
    }

    private void addThumbView(View thumbView) {
        thumbLayout.addView(thumbView);
        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        thumbView.setLayoutParams(lp);
    }

    public void setCoverView(View thumbView) {
        if (thumbView != null && thumbView.getParent() != null) {
            ((ViewGroup) thumbView.getParent()).removeView(thumbView);
        }
        if (thumbLayout != null) {
            this.thumbView = thumbView;
            addThumbView(thumbView);
        }
    }

    public void clearThumbViews() {
        if (thumbLayout != null) {
            thumbLayout.removeAllViews();
        }
    }

    public void setSecondaryProgressDrawables(Drawable secondaryProgress, Drawable thumb) {
        this.secondaryProgressDrawable = secondaryProgress;
        this.secondaryThumbDrawable = thumb;
        if (mainSeekBar != null) {
            mainSeekBar.setProgressDrawable(secondaryProgress);
            mainSeekBar.setThumb(thumb);
        }
    }

    public void setBottomProgressDrawable(Drawable progressDrawable) {
        this.bottomProgressDrawable = progressDrawable;
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgressDrawable(progressDrawable);
        }
    }

    public void setSeekProgressDrawable(Drawable progressDrawable) {
        this.seekProgressDrawable = progressDrawable;
    }

    public void setDurationProgressDrawable(Drawable durationProgressDrawable) {
        this.durationProgressDrawable = durationProgressDrawable;
    }

    protected Drawable bottomProgressDrawable;
    protected Drawable secondaryProgressDrawable;
    protected Drawable secondaryThumbDrawable;
    protected Drawable seekProgressDrawable;
    protected Drawable durationProgressDrawable;

    private int currentTextColor = -11;
    private int durationTextColor = -11;

    public void setTextColors(int current, int duration) {
        currentTextColor = current;
        durationTextColor = duration;
    }


    private boolean thumbClickable;

    public void setThumbClickable(boolean clickable) {
        this.thumbClickable = clickable;
    }

    public void setPlayEnabled(boolean enabled) {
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

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


}
