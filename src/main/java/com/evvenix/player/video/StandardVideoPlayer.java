/*
 * A full video player widget on top of WQVideoPlayer. It turns player state changes into which
 * overlay controls are visible and hides those controls after a delay. It also handles taps,
 * double taps, screen lock, quality switching and a settings panel for brightness, volume and
 * hardware decoding. onStateChanged routes each state value to one changeUiTo… method and starts
 * or cancels the hide timer, whose task later calls hideControlsNow on the UI thread. Surface
 * touches pass through onTouch, which delays the single-tap toggle so that a quick second tap can
 * turn into a double tap instead. Seek, volume and brightness gestures share one overlay dialog.
 * Fullscreen and window copies come from the superclass and then receive this player's listener,
 * lock settings and drawables.
 */
package com.evvenix.player.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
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

import com.evvenix.anzoplayer.R;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.bean.WQVideoModel;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.dialogs.AnzoUiDialog3Fragment;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.manager.AnzoDialogManager;
import com.evvenix.player.WQVideoPlayer;
import com.evvenix.player.PlayerManager;
import com.evvenix.player.listener.LockStateListener;
import com.evvenix.player.listener.PlayerCallback;
import com.evvenix.player.listener.PlayerListener;
import com.evvenix.player.model.QualityLine;
import com.evvenix.player.util.PanelAnimator;
import com.evvenix.player.util.PlayerLog;
import com.evvenix.player.util.PlayerUtil;
import com.evvenix.player.quality.QualityAdapter;
import com.evvenix.utils.PlaySettingStore;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.TimeUtil;
import com.evvenix.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 标准播放器 */
public class StandardVideoPlayer extends WQVideoPlayer {

	/**
	 * Set through setListener; every use in this class checks it for null first, so a player with
	 * no listener just skips those callbacks.
	 */
	protected PlayerListener listener;

	/** 底部底控进度 */
	protected ProgressBar bottomProgressBar;
	/** 标题View */
	protected TextView titleView;
	/** 缩略图 */
	protected RelativeLayout thumbContainer;
	/**
	 * Shown only in fullscreen, as refreshLockView decides. Its click flips locked, and the hide
	 * task and most clear methods set it GONE.
	 */
	protected ImageView lockButton;
	protected ImageView statusBarPlayButton;
	protected TextView qualityView;
	/**
	 * Slide-in panels opened by showSettingsPanel and showQualityPanel; PanelAnimator hides them
	 * and runs their auto-hide schedules.
	 */
	protected View settingsPanel;
	protected View qualityPanel;
	protected View placeholderView;

	/** 锁屏状态监听 */
	protected LockStateListener lockListener;

	/** 隐藏时间 */
	protected final static int HIDE_DELAY = 3000;
	/**
	 * Largest gap in milliseconds, by MotionEvent event time, between the last finger-up and a new
	 * finger-down for the two taps to count as a double tap.
	 */
	private final int swipeTimeLimit = 200;
	/**
	 * Delay in milliseconds before a single tap on the surface toggles the controls; a second tap
	 * inside this window removes the pending message and becomes a double tap instead.
	 */
	private final int touchDelay = 300;
	/**
	 * Replaced on every startHideTimer call, because a java.util.Timer cannot schedule again once
	 * it is cancelled; its task hides the controls HIDE_DELAY ms later.
	 */
	protected Timer hideTimer;
	protected HideTask hideTask;
	/**
	 * Copies made with MotionEvent.obtain, since the framework may recycle the event objects
	 * passed to onTouch; the next finger-down is compared against these.
	 */
	private MotionEvent lastUpEvent;
	private MotionEvent lastDownEvent;
	/** 锁屏 */
	protected boolean locked;

	/**
	 * Read only when the gesture dialog is built, so setting it later affects the next dialog that
	 * gets created.
	 */
	protected Drawable durationDrawable;

	protected ImageView gestureIcon;
	/** 进度 */
	protected ProgressBar durationProgressBar;
	protected TextView currentTimeView;
	protected TextView durationView;

	// 控件图片
	protected Drawable progressDrawable;
	protected Drawable seekBarProgressDrawable;
	protected Drawable seekBarThumbDrawable;
	protected Drawable fullscreenDrawable;

	/** 当前播放位置颜色，-11 表示默认 */
	private int currentTimeColor = -11;

	/** 播放时长颜色，-11 表示默认 */
	private int durationColor = -11;

	/**
	 * Kept so initView can put it back into thumbContainer after clearing it; this happens only
	 * for the inline player.
	 */
	private View customView;
	/**
	 * While false, which is the default until setThumbEnabled(true), taps on thumbContainer do
	 * nothing.
	 */
	private boolean thumbEnabled;

	protected Dialog tipDialog;
	/**
	 * Built by whichever of showSeekDialog, showVolumeGesture or showBrightnessGesture runs first,
	 * then shared by all three. hideGestureDialogs only hides it, while dismissProgressDialog sets
	 * it to null so the next gesture rebuilds it.
	 */
	protected Dialog progressDialog;// 滑动，声音等调整
	protected Dialog brightnessDialog;

	/**
	 * Play position captured on the first user drag of the seek bar while this is still 0;
	 * comparing it with the drag target picks the fast-forward or rewind icon.
	 */
	private int seekStartPosition;
	private AnzoUiDialog3Fragment hardwareDialog;
	/**
	 * Created once by showQualityPanel; while it is null, switchNextQuality has no adapter to
	 * update.
	 */
	private QualityAdapter qualityAdapter;

	/**
	 * Set on ACTION_MOVE over the surface and cleared on ACTION_UP.
	 */
	boolean moved;

	public StandardVideoPlayer(Context context) {
		super(context);
	}

	public StandardVideoPlayer(Context context, Boolean fullFlag) {
		super(context, fullFlag);
	}

	public StandardVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The same object is cast and passed to setPlayerCallback, so a non-null listener must also
	 * implement PlayerCallback or the cast throws ClassCastException; null passes through both.
	 */
	public void setListener(PlayerListener listener) {
		this.listener = listener;
		setPlayerCallback((PlayerCallback) listener);
	}

	@Override
	public int getLayoutId() {
		return R.layout.video_layout_standard;
	}

	/**
	 * Inline, both the quality view and the lock button are hidden. In fullscreen only the lock
	 * button is shown, and the quality view keeps its current visibility.
	 */
	public void refreshLockView() {

		if (isFullscreen) {
			lockButton.setVisibility(VISIBLE);
		} else {
			qualityView.setVisibility(GONE);
			lockButton.setVisibility(GONE);
		}
	}

	/**
	 * Binds the layout's views and routes their clicks to this player's onClick. Drawables given
	 * to the setters before this runs are applied here, because the setters only touch views that
	 * already exist.
	 */
	@Override
	protected void initView(Context context) {
		super.initView(context);
		bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
		titleView = (TextView) findViewById(R.id.title);
		thumbContainer = (RelativeLayout) findViewById(R.id.thumb);
		lockButton = (ImageView) findViewById(R.id.lock_screen);
		playButton = (ImageView) findViewById(R.id.right_play);
		statusBarPlayButton = (ImageView) findViewById(R.id.status_bar_play);
		qualityView = (TextView) findViewById(R.id.quality);
		qualityPanel = findViewById(R.id.quality_panel);
		settingsPanel = findViewById(R.id.setting_panel);
		qualityView.setOnClickListener(this);
		refreshLockView();
		thumbContainer.setVisibility(GONE);
		thumbContainer.setOnClickListener(this);
		playButton.setOnClickListener(this);
		statusBarPlayButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		// The custom view goes only into the inline player's thumbnail container; the fullscreen
		// copy does not get it here.
		if (customView != null && !isFullscreen) {
			thumbContainer.removeAllViews();
			addCustomView(customView);
		}

		if (progressDrawable != null) {
			bottomProgressBar.setProgressDrawable(progressDrawable);
		}
		
		if (seekBarProgressDrawable != null) {
			progressSeekBar.setProgressDrawable(seekBarProgressDrawable);
		}

		if (seekBarThumbDrawable != null) {
			progressSeekBar.setThumb(seekBarThumbDrawable);
		}

		if (isFullscreen) {
			lockButton.setVisibility(VISIBLE);
		} else {
			lockButton.setVisibility(GONE);
		}

		lockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放完成或出错时不响应锁屏
				if (currentState == 6 || currentState == 7) {
					return;
				}
				// The lock flips before the listener is told, so onLockChanged receives the new
				// value.
				toggleLock();
				if (lockListener != null) {
					lockListener.onLockChanged(v, locked);
				}
			}
		});

		// qualityLabel comes from the superclass; its text is the label for the current or saved
		// quality from getQualityText.
		qualityLabel.setText(getQualityText());
	}

	/** 重写setUp方法 */
	@Override
	public boolean setUp(String url, String cacheDir, HashMap qualities, Object... objects) {
		// The extra setup runs only when the superclass accepted the source; a false result is
		// returned unchanged.
		if (super.setUp(url, cacheDir, qualities, objects)) {
			if (objects != null && objects.length > 0) {
				// The first extra argument, if there is one, becomes the title through its
				// toString.
				titleView.setText(objects[0].toString());
			}

			// Live playback hides the quality label; otherwise the label shows the current or
			// saved quality.
			if (liveMode) {
				qualityLabel.setVisibility(GONE);
			} else {
				qualityLabel.setText(getQualityText());

				if(isTopContainerEnabled()){
				}
			}

			// Same choice as updateFullscreenIcon. Fullscreen gets the exit icon and the top bar;
			// inline hides the settings button, the fullscreen-only views and the top bar.
			if (isFullscreen) {
				fullscreenIcon.setImageResource(R.drawable.player_exit_fullscreen);
				topContainer.setVisibility(VISIBLE);
			} else {
				fullscreenIcon.setImageResource(R.drawable.player_icon_full_screen);
				settingButton.setVisibility(GONE);
				fullscreenOnlyView.setVisibility(GONE);
				topContainer.setVisibility(GONE);
			}
			return true;
		}
		return false;
	}

	/**
	 * Maps the new currentState to one UI layout. States 1 and 2 restart the hide timer so the
	 * controls fade after HIDE_DELAY. States 5 and 6 cancel it so the controls stay, and state 6
	 * also fills the bottom bar to 100. prevstate is used only by the lock check in state 2.
	 */
	@Override
	public void onStateChanged(int prevstate) {
		super.onStateChanged(prevstate);
		switch (currentState) {
		case 0:
			changeUiToNormal();
			break;
		case 1:
			changeUiToPreparingShow();
			startHideTimer();
			break;
		case 2:
			changeUiToPlayingShow();
			startHideTimer();
			// When locked, the playing layout just shown is hidden again at once, so a locked
			// screen stays bare; arriving from state 6 is the exception.
			if (locked && prevstate != 6) {
				loadingView.setVisibility(INVISIBLE);
				loadingTip.setVisibility(INVISIBLE);
				hideControlsNow();
			}
			break;
		case 5:
			changeUiToPauseShow();
			cancelHideTimer();
			break;
		case 7:
			changeUiToError();
			break;
		case 6:
			changeUiToCompleteShow();
			cancelHideTimer();
			bottomProgressBar.setProgress(100);
			break;
		case 3:
			changeUiToPlayingBufferingShow();
			break;
		}

	}

	private boolean touchHandled = false;
	/**
	 * Used as the message code for the delayed single-tap toggle, so a double tap can remove
	 * exactly that pending message.
	 */
	private final static int menuTime = 100;
	/**
	 * Created with no Looper argument, so it runs on the thread that built this view. Any message
	 * toggles the controls unless a seek, brightness or volume gesture is in progress.
	 */
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!changePosition && !changeBrightness && !changeVolume) {
				toggleControls();
			}
		}
	};

	/**
	 * Receives the bitmap loaded on loadCoverImage's worker thread and sets it on coverImage from
	 * this handler's thread, since views have to be changed on the thread that owns them.
	 */
	private Handler bitmapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			coverImage.setImageBitmap((Bitmap) msg.obj);
			coverImage.setVisibility(VISIBLE);
		}
	};

	/**
	 * Touches are ignored while isTouchBlocked is true, in states -1 and 1, and while coverLayout
	 * is visible; an open popup is closed before the coverLayout check. Seek bar touches pause the
	 * hide timer during the drag. In locked fullscreen with lockEnabled the event is consumed
	 * here, so the superclass gesture handling never sees it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (isTouchBlocked()) {
			return false;
		}
		if (currentState == -1 || currentState == 1) {
			return false;
		}
		if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
			popupLayout.setVisibility(GONE);
		}
		if (coverLayout != null && coverLayout.getVisibility() == View.VISIBLE) {
			return false;
		}

		if (id == R.id.progress) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelHideTimer();
				break;
			case MotionEvent.ACTION_UP:
				startHideTimer();
				break;
			}
		} else if (id == R.id.surface_container) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 双击
				if (!locked && lastUpEvent != null && lastDownEvent != null
						&& isClickEvent(lastDownEvent, lastUpEvent, event)) {
					if (hideHandler != null) {
						// 重置事件
						hideHandler.removeMessages(menuTime);
					}
					// Double tap: the first tap's pending toggle was removed just above, so only
					// onDoubleClick runs and the controls end up shown. Example: an up at
					// (500,300) and the next down at (540,330) 150 ms later give 40²+30² = 2500 <
					// 10000 within 200 ms, so it counts.
					onDoubleClick();
					showControlsNow();
					refreshPlayIcons();
				} else {
					// A single tap restarts the hide timer. If no gesture is active, it posts the
					// toggle touchDelay ms later, so a second tap can still cancel it.
					startHideTimer();
					if (changePosition) {
						int duration = getDuration();
						// Percent of the duration for the bottom bar; a zero duration is treated
						// as 1 to avoid dividing by zero. Example: 30000 of 120000 gives 25.
						int progress = seekTimePosition * 100 / (duration == 0 ? 1 : duration);
						bottomProgressBar.setProgress(progress);
					}
					if (!changePosition && !changeVolume && !changeBrightness) {
						if (hideHandler != null) {
							hideHandler.sendEmptyMessageDelayed(menuTime, touchDelay);
						}
					}
				}
				// Stored after the double-tap check, so each tap becomes the reference only for
				// the tap that follows it.
				lastDownEvent = MotionEvent.obtain(event);
				break;
			case MotionEvent.ACTION_UP:
				lastUpEvent = MotionEvent.obtain(event);
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				moved = true;
				break;
			}
		}
		if (isFullscreen && locked && lockEnabled) {
			return true;
		}
		return super.onTouch(v, event);
	}

	/**
	 * Judges whether the new down follows the last up closely in time and place: at most
	 * swipeTimeLimit ms apart and less than 100 pixels away, compared as squares to avoid a square
	 * root. The down argument's position is not read.
	 */
	private boolean isClickEvent(MotionEvent down, MotionEvent up, MotionEvent current) {
		long timeLimit = current.getEventTime() - up.getEventTime();
		if (timeLimit > swipeTimeLimit) {
			return false;
		}
		int dx = (int) up.getX() - (int) current.getX();
		int dy = (int) up.getY() - (int) current.getY();
		return dx * dx + dy * dy < 100 * 100;
	}
	
	/**
	 * Runs after the superclass click handling. The thumbnail starts playback only in state 0, and
	 * only for a local file, on Wi-Fi, or when the Wi-Fi prompt is off; in state 6 it toggles the
	 * controls. Taps on the blank surface notify the listener with the fullscreen or inline
	 * variant and restart the hide timer.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.thumb) {
			// Thumbnail taps do nothing until setThumbEnabled(true) and while there is no URL.
			if (!thumbEnabled || TextUtils.isEmpty(playUrl)) {
				return;
			}
			if (currentState == 0) {
				if (playUrl.startsWith("file")||PlayerUtil.isWifiConnected(getContext()) || !needShowWifiDialog) {
					startPlay();
				}
			} else if (currentState == 6) {
				toggleControls();
			}
		} else if (id == R.id.surface_container) {
			if (listener != null && isInPlayingState()) {
				if (isFullscreen) {
					PlayerLog.log("onClickBlankFullscreen");
					listener.onClickBlankFullscreen(playUrl, playObjects);
				} else {
					PlayerLog.log("onClickBlank");
					listener.onClickBlank(playUrl, playObjects);
				}
			}
			startHideTimer();
		} else if (id == R.id.right_play || id == R.id.status_bar_play) {
			userOperated = true;
			clickPlay();
		} else if (id == R.id.quality) {
		} else if (id == R.id.setting) {
		} else if (id == R.id.refresh) {
			// The refresh button restarts through the full startPlay path, which includes the
			// listener notice and the hide timer.
			startPlay();
		}
	}

	/**
	 * Clears resumeFlag after beforeStart and tells the listener about a start from the thumbnail,
	 * then calls clickPlay and restarts the hide timer. Quality picks and hardware-decoding
	 * changes also go through here.
	 */
	@Override
	public void startPlay() {
		beforeStart();
		resumeFlag = false;
		if (listener != null) {
			PlayerLog.log("onClickStartThumb");
			listener.onClickStartThumb(playUrl, playObjects);
		}
		clickPlay();
		startHideTimer();
	}

	/**
	 * In locked fullscreen only the lock button is shown. Otherwise, for states 1, 2, 3, 5 and 6,
	 * the bottom container decides the direction: if it is visible, that state's UI is cleared; if
	 * hidden, it is shown. Other states leave the UI as is. Live mode first swaps the bottom
	 * operate layout for the live bar.
	 */
	@Override
	protected void toggleControls() {
		if (isFullscreen && locked && lockEnabled) {
			lockButton.setVisibility(VISIBLE);
		} else {
			if (liveMode) {
				liveBar.setVisibility(VISIBLE);
				qualityLabel.setVisibility(GONE);
				findViewById(R.id.bottom_operate_layout).setVisibility(GONE);
			}
			if (currentState == 1) {
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					clearPreparingUi();
				} else {
					changeUiToPreparingShow();
				}
			} else if (currentState == 2) {
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					clearPlayingUi();
				} else {
					changeUiToPlayingShow();
				}
			} else if (currentState == 5) {
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					clearPauseUi();
				} else {
					changeUiToPauseShow();
				}
			} else if (currentState == 6) {
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					clearCompleteUi();
				} else {
					changeUiToCompleteShow();
				}
			} else if (currentState == 3) {
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					clearBufferingUi();
				} else {
					changeUiToPlayingBufferingShow();
				}
			}
		}
	}

	/**
	 * A zero value is skipped instead of written, so a report of 0 never wipes the bottom bar;
	 * resetProgress is the path that sets it back to 0.
	 */
	@Override
	protected void onProgressUpdate(int progress, int secProgress, int currentPosition, int duration) {
		super.onProgressUpdate(progress, secProgress, currentPosition, duration);
		if (progress != 0) {
			bottomProgressBar.setProgress(progress);
		}
		if (secProgress != 0) {
			bottomProgressBar.setSecondaryProgress(secProgress);
		}
	}

	@Override
	protected void resetProgress() {
		super.resetProgress();
		bottomProgressBar.setProgress(0);
		bottomProgressBar.setSecondaryProgress(0);
	}

	/** 常规 **/
	private void changeUiToNormal() {
		PlayerLog.log("changeUiToNormal");
		topContainer.setVisibility(INVISIBLE);
		bottomContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(INVISIBLE);
		coverLayout.setVisibility(GONE);
		loadingView.setVisibility(INVISIBLE);
		loadingTip.setVisibility(INVISIBLE);
		// State 0 shows the thumbnail and cover image with every control hidden; the lock button
		// stays only in fullscreen with lockEnabled.
		thumbContainer.setVisibility(VISIBLE);
		coverImage.setVisibility(VISIBLE);
		bottomProgressBar.setVisibility(INVISIBLE);
		lockButton.setVisibility((isFullscreen && lockEnabled) ? VISIBLE : GONE);
		refreshPlayIcons();
	}
	
	/**
	 * In live mode the thin bottom bar and the quality label are hidden; otherwise the bar is
	 * shown. The clear methods for states 2, 3, 5 and 6, plus hideControlsNow and showControlsNow,
	 * all end with this call.
	 */
	private void updateBottomProgress() {
		if (liveMode) {
			bottomProgressBar.setVisibility(GONE);
			qualityLabel.setVisibility(View.GONE);
		} else {
			bottomProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/** 加载封面 **/
	public void loadCoverImage(final String url) {
		// The cover layout image loads only for a non-empty URL, while the worker thread below
		// runs in every case, loading a bitmap for the same URL and handing it to bitmapHandler.
		if (coverLayout != null && !TextUtils.isEmpty(url)) {
			ImageView imageView = (ImageView) coverLayout.findViewById(R.id.conver);
			ImageLoader.getInstance().loadImageWithOptions(hostContext, url, imageView, coverOptions);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url);
				// Message.obtain attaches the bitmap as msg.obj; the handler shows coverImage when
				// the message arrives.
				bitmapHandler.sendMessage(Message.obtain(bitmapHandler, 100, bitmap));
			}
		}).start();
	}

	/** 准备 **/
	private void changeUiToPreparingShow() {
		PlayerLog.log("changeUiToPrepareingShow");
		bottomContainer.setVisibility(GONE);
		playButton.setVisibility(GONE);
		topContainer.setVisibility(GONE);
		loadingView.setVisibility(VISIBLE);
		loadingTip.setVisibility(VISIBLE);
		// The loading tip stays hidden when a player exists and PlayerManager reports the tip as
		// not shown.
		if (PlayerManager.getInstance().getPlayer() != null && !PlayerManager.getInstance().isLoadingTipShown()) {
			loadingTip.setVisibility(GONE);
		}
		thumbContainer.setVisibility(INVISIBLE);
		bottomProgressBar.setVisibility(INVISIBLE);
		updateFullscreenIcon();
		if (!isFullscreen) {
			lockButton.setVisibility(GONE);
		}
	}

	/** 准备 **/
	private void clearPreparingUi() {
		// Unlike the other clear methods, this one hides the thin bottom bar as well and keeps the
		// cover image up.
		PlayerLog.log("changeUiToPrepareingClear");
		topContainer.setVisibility(INVISIBLE);
		bottomContainer.setVisibility(INVISIBLE);
		thumbContainer.setVisibility(INVISIBLE);
		bottomProgressBar.setVisibility(INVISIBLE);
		coverImage.setVisibility(VISIBLE);
		lockButton.setVisibility(GONE);
	}

	/** 播放 **/
	private void changeUiToPlayingShow() {
		PlayerLog.log("changeUiToPlayingShow");
		// During a drag seek only the loading indicators are hidden; the rest of the layout is
		// left as it is.
		if (changePosition) {
			loadingView.setVisibility(INVISIBLE);
			loadingTip.setVisibility(INVISIBLE);
		} else {
			bottomContainer.setVisibility(VISIBLE);
			loadingView.setVisibility(INVISIBLE);
			loadingTip.setVisibility(INVISIBLE);
			thumbContainer.setVisibility(INVISIBLE);
			coverImage.setVisibility(INVISIBLE);
			bottomProgressBar.setVisibility(INVISIBLE);
			lockButton.setVisibility((isFullscreen && lockEnabled) ? VISIBLE : GONE);
			if (clockText != null) {
				// The clock text is refreshed each time the playing controls appear.
				clockText.setText(TimeUtil.formatTime(new Date().getTime()));
			}
			refreshPlayIcons();
			updateFullscreenIcon();
			if (listener != null) {
				listener.onControlsShown();
			}
		}
	}

	/**
	 * clearAllUi tells the listener the controls are hidden, then updateBottomProgress brings the
	 * thin bar back for non-live playback.
	 */
	private void clearPlayingUi() {
		PlayerLog.log("changeUiToPlayingClear");
		clearAllUi();
		updateBottomProgress();
	}

	/** 暂停 **/
	private void changeUiToPauseShow() {
		PlayerLog.log("changeUiToPauseShow");
		// The top container appears on pause only when isTopContainerEnabled allows it.
		if(isTopContainerEnabled()){
			topContainer.setVisibility(VISIBLE);
		}
		bottomContainer.setVisibility(VISIBLE);
		playButton.setVisibility(VISIBLE);
		loadingView.setVisibility(INVISIBLE);
		loadingTip.setVisibility(INVISIBLE);
		thumbContainer.setVisibility(INVISIBLE);
		bottomProgressBar.setVisibility(INVISIBLE);
		lockButton.setVisibility((isFullscreen && lockEnabled) ? VISIBLE : GONE);
		refreshPlayIcons();
		// Entering pause keeps a frame in pauseBitmap, captured from the texture view if none is
		// held.
		ensureCoverBitmap();
		updateFullscreenIcon();
		if (listener != null) {
			listener.onControlsShown();
		}
	}

	private void clearPauseUi() {
		PlayerLog.log("changeUiToPauseClear");
		clearAllUi();
		updateBottomProgress();
		ensureCoverBitmap();
	}

	/** 缓冲中 **/
	private void changeUiToPlayingBufferingShow() {
		PlayerLog.log("changeUiToPlayingBufferingShow");
		// While a seek drag is active only the spinner and tip are shown; otherwise the full
		// bottom controls appear along with the spinner.
		if (changePosition) {
			loadingView.setVisibility(VISIBLE);
			loadingTip.setVisibility(VISIBLE);
		} else {
			bottomContainer.setVisibility(VISIBLE);
			loadingView.setVisibility(VISIBLE);
			loadingTip.setVisibility(VISIBLE);
			thumbContainer.setVisibility(INVISIBLE);
			coverImage.setVisibility(INVISIBLE);
			bottomProgressBar.setVisibility(INVISIBLE);
			// Inline, the lock button is hidden; in fullscreen it keeps whatever state it had.
			if (!isFullscreen)
				lockButton.setVisibility(GONE);

			if (PlayerManager.getInstance().getPlayer() != null && !PlayerManager.getInstance().isLoadingTipShown()) {
				loadingTip.setVisibility(GONE);
			}

			updateFullscreenIcon();
			if (listener != null) {
				listener.onControlsShown();
			}
		}

	}

	/**
	 * Controls go away while the spinner and tip stay visible.
	 */
	private void clearBufferingUi() {
		PlayerLog.log("changeUiToPlayingBufferingClear");
		topContainer.setVisibility(INVISIBLE);
		bottomContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(INVISIBLE);
		loadingView.setVisibility(VISIBLE);
		loadingTip.setVisibility(VISIBLE);
		thumbContainer.setVisibility(INVISIBLE);
		coverImage.setVisibility(INVISIBLE);
		updateBottomProgress();
		lockButton.setVisibility(GONE);
		refreshPlayIcons();
	}

	/**
	 * Hides every overlay, including the thin bottom bar and the lock button, and tells the
	 * listener the controls are gone. Callers that want the thin bar back call
	 * updateBottomProgress afterwards.
	 */
	private void clearAllUi() {
		PlayerLog.log("changeUiToClear");
		topContainer.setVisibility(INVISIBLE);
		bottomContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(INVISIBLE);
		loadingView.setVisibility(INVISIBLE);
		loadingTip.setVisibility(INVISIBLE);
		thumbContainer.setVisibility(INVISIBLE);
		coverImage.setVisibility(INVISIBLE);
		bottomProgressBar.setVisibility(INVISIBLE);
		lockButton.setVisibility(GONE);

		if (listener != null) {
			listener.onControlsHidden();
		}

	}

	/** 完成 **/
	private void changeUiToCompleteShow() {
		PlayerLog.log("changeUiToCompleteShow");
		bottomContainer.setVisibility(VISIBLE);
		loadingView.setVisibility(INVISIBLE);
		loadingTip.setVisibility(INVISIBLE);
		thumbContainer.setVisibility(VISIBLE);
		coverImage.setVisibility(INVISIBLE);
		bottomProgressBar.setVisibility(INVISIBLE);
		lockButton.setVisibility((isFullscreen && lockEnabled) ? VISIBLE : GONE);
		// onPlayComplete is called from this UI change itself, so it runs every time
		// onStateChanged or toggleControls shows the complete layout.
		onPlayComplete();
		refreshPlayIcons();
		updateFullscreenIcon();
	}

	private void clearCompleteUi() {
		PlayerLog.log("changeUiToCompleteClear");
		topContainer.setVisibility(INVISIBLE);
		bottomContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(INVISIBLE);
		loadingView.setVisibility(INVISIBLE);
		loadingTip.setVisibility(INVISIBLE);
		thumbContainer.setVisibility(VISIBLE);
		coverImage.setVisibility(INVISIBLE);
		updateBottomProgress();
		lockButton.setVisibility((isFullscreen && lockEnabled) ? VISIBLE : GONE);
		refreshPlayIcons();
	}

	/** 错误状态 **/
	private void changeUiToError() {
		PlayerLog.log("changeUiToError");
		topContainer.setVisibility(INVISIBLE);
		bottomContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(INVISIBLE);
		loadingView.setVisibility(INVISIBLE);
		thumbContainer.setVisibility(INVISIBLE);
		coverImage.setVisibility(VISIBLE);
		bottomProgressBar.setVisibility(INVISIBLE);
		lockButton.setVisibility((isFullscreen && lockEnabled) ? VISIBLE : GONE);
		refreshPlayIcons();
		// The error layout is drawn before showErrorState stops playback and sets play state 0.
		showErrorState();
	}

	/**
	 * Only states 2 and 5 change the icons, and state 2 also makes the play button visible. Other
	 * states leave both icons and visibility unchanged.
	 */
	protected void refreshPlayIcons() {
		if (currentState == 2) {
			playButton.setImageResource(R.drawable.player_video_suspend);
			playButton.setVisibility(View.VISIBLE);
			statusBarPlayButton.setImageResource(R.drawable.player_status_bar_suspend);
		} else if (currentState == 5) {
			playButton.setImageResource(R.drawable.player_video_play);
			statusBarPlayButton.setImageResource(R.drawable.player_status_bar_play);
		}
	}

	@Override
	protected void updateStartImage() {
		refreshPlayIcons();
	}

	/**
	 * Also sets the top container: visible in fullscreen, gone inline. In fullscreen this turns
	 * the top bar back on even right after changeUiToPreparingShow hid it.
	 */
	protected void updateFullscreenIcon() {
		if (isFullscreen) {
			fullscreenIcon.setImageResource(R.drawable.player_exit_fullscreen);
			topContainer.setVisibility(VISIBLE);
		} else {
			fullscreenIcon.setImageResource(R.drawable.player_icon_full_screen);
			settingButton.setVisibility(GONE);
			fullscreenOnlyView.setVisibility(GONE);
			topContainer.setVisibility(GONE);
		}
	}

	/**
	 * Captures a frame at the video's own size only when no usable bitmap is held. If the capture
	 * throws, pauseBitmap is left null, so the next pause tries again.
	 */
	private void ensureCoverBitmap() {
		if (pauseBitmap == null || pauseBitmap.isRecycled()) {
			try {
				pauseBitmap = textureView.getBitmap(textureView.getVideoWidth(), textureView.getVideoHeight());
			} catch (Exception e) {
				e.printStackTrace();
				pauseBitmap = null;
			}
		}
	}

	/**
	 * Builds the shared gesture dialog on first use with the time row visible, then updates the
	 * time texts, the bar and the forward or rewind icon. The window is made non-focusable and
	 * non-touchable and placed exactly over this view using its screen position, so touches keep
	 * reaching the player while it shows.
	 */
	@Override
	protected void showSeekDialog(float percent, final String seekTime, int seekTimePosition,
			final String totalTime, int totalTimeDuration) {
		super.showSeekDialog(percent, seekTime, seekTimePosition, totalTime, totalTimeDuration);
		if (progressDialog == null) {

			final View gestureView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
			durationProgressBar = (ProgressBar) gestureView.findViewById(R.id.duration_progressbar);
			gestureView.findViewById(R.id.time_layout).setVisibility(VISIBLE);
			if (durationDrawable != null) {
				durationProgressBar.setProgressDrawable(durationDrawable);
			}
			// For seeks the bar is hidden, and only the time row shows the position.
			durationProgressBar.setVisibility(GONE);
			currentTimeView = (TextView) gestureView.findViewById(R.id.tv_current);
			durationView = (TextView) gestureView.findViewById(R.id.tv_duration);
			gestureIcon = (ImageView) gestureView.findViewById(R.id.duration_image_tip);
			progressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
			progressDialog.setContentView(gestureView);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progressDialog.getWindow().setLayout(getWidth(), getHeight());

			// A value other than -11 is a color resource id, looked up through
			// getResources().getColor.
			if (durationColor != -11) {
				durationView.setTextColor(getResources().getColor(durationColor));
			}

			if (currentTimeColor != -11) {
				currentTimeView.setTextColor(getResources().getColor(currentTimeColor));
			}
			WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
			localLayoutParams.gravity = Gravity.TOP;
			localLayoutParams.width = getWidth();
			localLayoutParams.height = getHeight();
			int location[] = new int[2];
			getLocationOnScreen(location);
			localLayoutParams.x = location[0];
			localLayoutParams.y = location[1];
			progressDialog.getWindow().setAttributes(localLayoutParams);

		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		if (currentTimeView != null) {
			currentTimeView.setText(seekTime);
		}

		if (durationView != null) {
			durationView.setText(" / " + totalTime);
		}

		// The check on totalTimeDuration > 0 avoids dividing by zero. Example: 45000 of 180000
		// gives 25.
		if (totalTimeDuration > 0 && durationProgressBar != null)
			durationProgressBar.setProgress(seekTimePosition * 100 / totalTimeDuration);

		// onProgressChanged passes +1 or -1 here, so forward drags get the fast-forward icon and
		// backward drags get rewind; 0 also shows rewind.
		if (percent > 0) {
			gestureIcon.setBackgroundResource(R.drawable.player_fast_forward);
		} else {
			gestureIcon.setBackgroundResource(R.drawable.player_rewind);
		}

	}

	/** 第一次显示手势引导 */
	private void showGuideDialog() {
		// Any touch on the guide view, and any dismissal, stores that the guide was seen, so
		// createFullscreenPlayer will not show it again.
		final View gestureView = LayoutInflater.from(getContext()).inflate(R.layout.video_guid, null);
		tipDialog = new Dialog(getContext(), R.style.video_style_dialog_guid);
		tipDialog.setContentView(gestureView);
		tipDialog.setCancelable(true);
		tipDialog.setCanceledOnTouchOutside(true);
		gestureView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				PlaySettingStore.setVideoGuide(true);
				if (tipDialog != null) {
					tipDialog.dismiss();
				}
				return false;
			}
		});
		tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				PlaySettingStore.setVideoGuide(true);
			}
		});
		if (!tipDialog.isShowing()) {
			tipDialog.show();
		}
	}

	/** 关闭滑动进度条 */
	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
		if (progressDialog != null) {
			// Setting the field to null makes the next gesture build a fresh dialog, with
			// time_layout set for that gesture.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** 显示清晰度的Panel */
	protected void showQualityPanel() {
		// The close button and the panel touch listener are rewired on every call, while the
		// adapter and its list listeners are made only once. When the slide-in ends, PanelAnimator
		// schedules the auto-hide; touches cancel it and schedule it again.
		hideControlsNow();
		hideLockButton();
		Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
		qualityPanel.findViewById(R.id.setting_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelAnimator.hideQualityPanel(qualityPanel);
				PanelAnimator.cancelQualityHide();
			}
		});
		qualityPanel.setOnTouchListener(createPanelTouchListener());
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				qualityPanel.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		qualityPanel.startAnimation(slideInAnimation);
		RecyclerView linesLayout = (RecyclerView) qualityPanel.findViewById(R.id.quality_recyclerView);
		// A new layout manager is set each time the panel opens, even when the adapter is reused.
		linesLayout.setLayoutManager(new WrapLinearLayoutManager(hostContext));
		if (qualityAdapter == null) {
			// Before the first adapter is built, playUrl is replaced by the source saved for this
			// video and quality, and the saved key is passed to the adapter.
			playUrl = PlaySettingStore.getSavedSource(videoId, playUrl, currentQuality);
			qualityAdapter = new QualityAdapter(hostContext, qualities, playUrl, PlaySettingStore.getSavedSourceKey(videoId, currentQuality));
			qualityAdapter.setListener((holder, clarityIndex, qualityIndex) -> {
				// A pick resolves to qualities[qualityIndex].getVideoLineUrls()[clarityIndex]. The
				// URL, quality and current play position are stored before startPlay, then the
				// panel slides away and the label is updated.
				playUrl = qualities.get(qualityIndex).getVideoLineUrls().get(clarityIndex).getUrl();
				currentQuality = qualities.get(qualityIndex).getQuality();
                PlaySettingStore.saveSource(videoId, playUrl, qualities.get(qualityIndex).getQuality());
                PlaySettingStore.setPlayPosition(videoId, getPlayPosition());
                startPlay();
                changeUiToPlayingShow();
                PanelAnimator.hideQualityPanel(qualityPanel);
				qualityLabel.setText(PlaySettingStore.toQualityLabel(currentQuality));
			});
			linesLayout.setAdapter(qualityAdapter);
			linesLayout.setOnClickListener(v -> {
				PanelAnimator.cancelQualityHide();
				PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
			});
            // Returns false so the list still scrolls and its rows still get the touch, while down
            // and up pause and restart the auto-hide.
            linesLayout.setOnTouchListener((v, event) -> {
                switch ((event.getAction())) {
                    case MotionEvent.ACTION_DOWN:
                        PanelAnimator.cancelQualityHide();
                        break;
                    case MotionEvent.ACTION_UP:
                        PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
                        break;
                }
                return false;
            });
		}

	}

	/**
	 * Consumes every action except ACTION_UP, which returns false after scheduling the hide again.
	 * A down cancels the pending hide, so the panel stays while a finger is on it.
	 */
	@NonNull
	private OnTouchListener createPanelTouchListener() {
		return (view, event) -> {
			boolean consumed = true;
			switch ((event.getAction())) {
			case MotionEvent.ACTION_DOWN:
				PanelAnimator.cancelQualityHide();
				break;
			case MotionEvent.ACTION_UP:
				PanelAnimator.scheduleQualityHide(hostContext, qualityPanel);
				consumed = false;
				break;
			}
			return consumed;
		};
	}

	/**
	 * Replaces any dialog already shown. Its button records that the tip was seen, restarts play
	 * from state 5, and in fullscreen reports a resume to playerCallback. The dialog cannot be
	 * cancelled, so the button is the only way out; hostContext must be a FragmentActivity for the
	 * cast in show.
	 */
	private void showHardwareDialog() {
		if (hardwareDialog != null) {
			hardwareDialog.dismiss();
		}

		String tip = getResources().getString(R.string.hardware_know);
		hardwareDialog = AnzoDialogManager.newDialog3();
		hardwareDialog.setMessage(getResources().getString(R.string.hardware_tip));
		hardwareDialog.setButtonText(tip);
		hardwareDialog.setButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlaySettingStore.setHardwareTip(true);
				hardwareDialog.dismiss();
				if (currentState == 5) {
					startPlay();
				}
				if (isFullscreen) {
					PlayerLog.log("onClickResumeFullscreen");
					playerCallback.onClickResumeFullscreen(playUrl, playObjects);
				}

			}
		});
		hardwareDialog.setCancelable(false);
		hardwareDialog.show((FragmentActivity) hostContext);
	}

	/** 播放设置Panel */
	protected void showSettingsPanel() {
		// Same slide-in and auto-hide pattern as the quality panel. Every call rebuilds all
		// listeners and reloads the brightness, volume and hardware-decoding values, so the panel
		// shows the current settings each time it opens.
		hideControlsNow();
		hideLockButton();
		Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
		settingsPanel.findViewById(R.id.setting_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelAnimator.hideSettingsPanel(settingsPanel);
				PanelAnimator.cancelSettingsHide();
			}
		});
		settingsPanel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				switch ((ev.getAction())) {
				case MotionEvent.ACTION_DOWN:
					PanelAnimator.cancelSettingsHide();
					break;
				case MotionEvent.ACTION_UP:
					PanelAnimator.scheduleSettingsHide(hostContext, settingsPanel);
					break;
				}
				// Returning true marks every touch as handled, unlike the quality panel listener,
				// which lets ACTION_UP through.
				return true;
			}
		});
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				settingsPanel.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PanelAnimator.scheduleSettingsHide(hostContext, settingsPanel);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		settingsPanel.startAnimation(slideInAnimation);
		SeekBar brightnessSeekBar = (SeekBar) settingsPanel.findViewById(R.id.setting_brightness_seekbar);
		CheckBox isHardware = (CheckBox) settingsPanel.findViewById(R.id.hard_ware_cb);
		final TextView brightnessPercent = (TextView) settingsPanel.findViewById(R.id.brightness_percent);
		SeekBar volumeSeekBar = (SeekBar)settingsPanel.findViewById(R.id.volume_volume_seekbar);
		final TextView volumePercent = (TextView)settingsPanel.findViewById(R.id.volume_percent);
		// The setting is stored as the strings true and false; any other value reads as off.
		if (PlaySettingStore.getHardware().equals("true")) {
			isHardware.setChecked(true);
		} else {
			isHardware.setChecked(false);
		}
		isHardware.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The first time decoding is switched on, before the tip was acknowledged, the tip
				// dialog opens and state 2 calls clickPlay; the dialog's button calls startPlay
				// when the state is 5. Other changes restart playback at once, with a toast when
				// turning it on.
				if (!PlaySettingStore.getHardwareTip() && isChecked) {
					showHardwareDialog();
					if (currentState == 2) {
						clickPlay();
					}
				} else {
					if (isChecked) {
						ToastUtils.showToast(hostContext, "如出现卡顿，请关闭硬解码", 1);
					}
					startPlay();
				}
				if (isChecked) {
					PlaySettingStore.setHardware("true");
				} else {
					PlaySettingStore.setHardware("false");
				}
				PanelAnimator.cancelSettingsHide();
				PanelAnimator.scheduleSettingsHide(hostContext, settingsPanel);
			}
		});
		initBrightness(brightnessSeekBar, brightnessPercent);
		initVolume(volumeSeekBar, volumePercent);
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setBrightness(progress, brightnessPercent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				PanelAnimator.cancelSettingsHide();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				PanelAnimator.scheduleSettingsHide(hostContext, settingsPanel);
			}
		});
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setVolume(progress, volumePercent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				PanelAnimator.cancelSettingsHide();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PanelAnimator.scheduleSettingsHide(hostContext, settingsPanel);
			}
		});

	}

	/**
	 * Maps the percent to a stream volume index by integer division. Example: a maximum of 15 and
	 * progress 40 give 15*40/100 = 6. Flags 0 means no system volume UI is shown.
	 */
	private void setVolume(int progress, final TextView progressText) {
		Logger.error("WQVideoPlayer", "progress=" + progress);
		int volumePercent = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100;
		Logger.error("WQVideoPlayer", "progress=" + progress + ",volumePercent=" + volumePercent);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumePercent, 0);
		progressText.setText(String.valueOf(progress) + "%");
	}

	/**
	 * Applies the percent to this window and to the system brightness setting. Window brightness
	 * is clamped to 0.01..1, so progress 0 becomes 0.01 and writes 2 (0.01*255 truncated);
	 * progress 50 gives 0.5 and writes 127. The label shows 0% for progress 0 and 1. hostContext
	 * must be an Activity for the casts.
	 */
	private void setBrightness(int progress, final TextView progressText) {
		float brightness = (float) (progress / 100.0);
		if (progress <= 1) {
			progress = 0;
		}
		progressText.setText(progress + "%");
		float oldBrightness = ((Activity) hostContext).getWindow().getAttributes().screenBrightness;
		WindowManager.LayoutParams lp = ((Activity) hostContext).getWindow().getAttributes();
		lp.screenBrightness = brightness; 
		if (lp.screenBrightness > 1) {
			lp.screenBrightness = 1;
		} else if (lp.screenBrightness < 0.01f) {
			lp.screenBrightness = 0.01f;
		}

		((Activity) hostContext).getWindow().setAttributes(lp);
		float mBrightnessData = lp.screenBrightness;
		android.provider.Settings.System.putInt(hostContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,
				Math.abs((int) (mBrightnessData * 255)));
	}

	/**
	 * Shows the current music stream volume as a truncated percent of its maximum. Example: 6 of
	 * 15 gives 600/15 = 40.
	 */
	private void initVolume(SeekBar volumeSeekBar, TextView volumePercent) {
		int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float mGestureDownVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Logger.error("WQVideoPlayer", "initVolume mGestureDownVolume" + mGestureDownVolume);
		int progress = (int) ((mGestureDownVolume * 100) / streamMaxVolume);
		volumeSeekBar.setProgress(progress);
		volumePercent.setText(progress + "%");

	}

	/**
	 * Reads the system brightness, 0 to 255, divides it by 255 into brightnessData and shows it as
	 * a percent; values under 0.01 show as 0. If the setting is missing, brightnessData keeps its
	 * earlier value.
	 */
	private void initBrightness(SeekBar brightnessSeekBar, TextView brightnessPercent) {
		try {
			brightnessData = android.provider.Settings.System
					.getInt(hostContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			brightnessData = brightnessData / 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		Logger.error("WQVideoPlayer", "initBrightnessData mBrightnessData" + brightnessData);
		if (brightnessData < 0.01f) {
			brightnessData = 0.0f;
		}
		brightnessSeekBar.setProgress((int) (brightnessData * 100));
		brightnessPercent.setText((int) (brightnessData * 100) + "%");
	}

	/** 隐藏手势对话框 */
	@Override
	protected void hideGestureDialogs() {
		// Only hides the shared gesture dialog, keeping it for reuse, and also slides both panels
		// away.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hide();
		}
		PanelAnimator.hideSettingsPanel(settingsPanel);
		PanelAnimator.hideQualityPanel(qualityPanel);
	}

	/** 重置状态 */
	@Override
	public void reset() {
		// After the superclass reset, removes the cover, stops the hide timer and cancels both
		// panel auto-hide schedules, so none of them fires against the reset player.
		super.reset();
		coverLayout.setVisibility(GONE);
		cancelHideTimer();
		resetDisplay();
		PanelAnimator.cancelQualityHide();
		PanelAnimator.cancelSettingsHide();
	}

	/**
	 * Shares the gesture dialog with seek and brightness. When the dialog is built here the time
	 * row is hidden, and the bar shows the volume percent.
	 */
	@Override
	protected void showVolumeGesture(float deltaX, int volumePercent) {
		super.showVolumeGesture(deltaX, volumePercent);
		if (progressDialog == null) {
			final View gestureView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
			durationProgressBar = (ProgressBar) gestureView.findViewById(R.id.duration_progressbar);
			if (durationDrawable != null) {
				durationProgressBar.setProgressDrawable(durationDrawable);
			}
			gestureView.findViewById(R.id.time_layout).setVisibility(GONE);
			currentTimeView = (TextView) gestureView.findViewById(R.id.tv_current);
			durationView = (TextView) gestureView.findViewById(R.id.tv_duration);
			gestureIcon = (ImageView) gestureView.findViewById(R.id.duration_image_tip);

			progressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
			progressDialog.setContentView(gestureView);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progressDialog.getWindow().setLayout(getWidth(), getHeight());

			if (durationColor != -11) {
				durationView.setTextColor(getResources().getColor(durationColor));
			}

			if (currentTimeColor != -11) {
				currentTimeView.setTextColor(getResources().getColor(currentTimeColor));
			}
			WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
			localLayoutParams.gravity = Gravity.TOP;
			localLayoutParams.width = getWidth();
			localLayoutParams.height = getHeight();
			int location[] = new int[2];
			getLocationOnScreen(location);
			localLayoutParams.x = location[0];
			localLayoutParams.y = location[1];
			progressDialog.getWindow().setAttributes(localLayoutParams);

		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		if (gestureIcon != null) {
			gestureIcon.setBackgroundResource(R.drawable.player_icon_volume);
		}

		if (durationProgressBar != null) {
			durationProgressBar.setProgress(volumePercent);
		}

	}

	@Override
	protected void dismissGuideDialog() {
		super.dismissGuideDialog();
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}
	}

	/**
	 * Uses the same shared dialog. percent is a 0..1 fraction shown on the bar as a whole percent,
	 * so 0.37 gives 37.
	 */
	@Override
	protected void showBrightnessGesture(float percent) {
		if (progressDialog == null) {

			final View gestureView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_dialog, null);
			durationProgressBar = (ProgressBar) gestureView.findViewById(R.id.duration_progressbar);
			if (durationDrawable != null) {
				durationProgressBar.setProgressDrawable(durationDrawable);
			}
			gestureView.findViewById(R.id.time_layout).setVisibility(GONE);
			currentTimeView = (TextView) gestureView.findViewById(R.id.tv_current);
			durationView = (TextView) gestureView.findViewById(R.id.tv_duration);
			gestureIcon = (ImageView) gestureView.findViewById(R.id.duration_image_tip);
			progressDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
			progressDialog.setContentView(gestureView);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progressDialog.getWindow().setLayout(getWidth(), getHeight());

			if (durationColor != -11) {
				durationView.setTextColor(getResources().getColor(durationColor));
			}

			if (currentTimeColor != -11) {
				currentTimeView.setTextColor(getResources().getColor(currentTimeColor));
			}
			WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
			localLayoutParams.gravity = Gravity.TOP;
			localLayoutParams.width = getWidth();
			localLayoutParams.height = getHeight();
			int location[] = new int[2];
			getLocationOnScreen(location);
			localLayoutParams.x = location[0];
			localLayoutParams.y = location[1];
			progressDialog.getWindow().setAttributes(localLayoutParams);

		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		gestureIcon.setBackgroundResource(R.drawable.player_icon_brightness);
		if (durationProgressBar != null) {
			durationProgressBar.setProgress((int) (percent * 100));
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

	/** 重置进度条 **/
	@Override
	protected void resetSeekBar() {
		super.resetSeekBar();
		bottomProgressBar.setProgress(0);
	}

	/**
	 * Back only leaves fullscreen here.
	 */
	@Override
	public void onBack() {
		exitFullscreen();
	}

	@Override
	public void onAudioChange(int audioChannel) {
	}

	@Override
	public void onBufferChange() {
	}

	/**
	 * Always false for this player.
	 */
	@Override
	public boolean isSeekEnabled() {
		return false;
	}

	/**
	 * Ignored in live mode. Otherwise, after the superclass pause, a locked player hides the lock
	 * button, and when the top container is enabled, the top bar and play button are hidden.
	 */
	@Override
	public void onVideoPaused() {
		if (!liveMode) {
			super.onVideoPaused();
			if (locked) {
				lockButton.setVisibility(GONE);
			}
			if(isTopContainerEnabled()){
				topContainer.setVisibility(GONE);
				playButton.setVisibility(GONE);
			}
		}
	}

	/**
	 * A seek request releases the lock through toggleLock and then hides the lock button.
	 */
	@Override
	public void onSeekRequest(int percent, int videoWidth) {
		super.onSeekRequest(percent, videoWidth);
		if (locked) {
			toggleLock();
			lockButton.setVisibility(GONE);
		}
	}

	/**
	 * Finds the line playing now, moves playUrl to the next line, wrapping to the first, and
	 * removes the old line from qualityLines. Example: [A, B, C] playing B gives playUrl C and
	 * list [A, C]; playing C wraps to A and leaves [A, B]. With no match, playUrl and the list
	 * stay the same, and the adapter is still told the URL with an empty quality.
	 */
	@Override
	protected void switchNextQuality() {
		ArrayList<QualityLine> msLine = new ArrayList<>();
		if(qualityLines!= null && qualityLines.size() >0 && !TextUtils.isEmpty(playUrl)) {
			String quality = "";
			for (int i = 0; i < qualityLines.size(); i++) {
				QualityLine qualityLine = qualityLines.get(i);
				if (playUrl.equals(qualityLine.url)) {
					msLine.add(qualityLine);
					if ((i + 1) < qualityLines.size()) {
						qualityLine = qualityLines.get(i + 1);
						if (qualityLine != null) {
							playUrl = qualityLine.url;
							quality = qualityLine.quality;
						}
					} else {
						qualityLine = qualityLines.get(0);
						if (qualityLine != null) {
							playUrl = qualityLine.url;
							quality = qualityLine.quality;
						}
					}
					break;
				}
			}
			qualityLines.removeAll(msLine);
			if (qualityAdapter != null) {
				qualityAdapter.switchLines(playUrl, quality);
			}
		}
	}

	/**
	 * Flattens every quality's line URLs into qualityLines in order. Example: HD with u1, u2 and
	 * SD with u3 give (HD,u1), (HD,u2), (SD,u3). An exception ends the loop, and the lines added
	 * so far are kept.
	 */
	@Override
	public void setQualities(List<VideoQualityModel> bitrates) {
		qualities = bitrates;
		try {
			qualityLines = new ArrayList<>();
			if (qualities != null) {
				for (int i = 0; i < qualities.size(); i++) {
					ArrayList<WQVideoModel> videoLineUrls = qualities.get(i).getVideoLineUrls();
					for (int j = 0; j < videoLineUrls.size(); j++) {
						QualityLine qualityLine = new QualityLine();
						qualityLine.quality = qualities.get(i).getQuality();
						qualityLine.url = videoLineUrls.get(j).getUrl();
						qualityLines.add(qualityLine);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The fullscreen button shows only when screenType equals fullscreenType. An open gesture
	 * dialog is hidden before playback stops and play state 0 is set.
	 */
	@Override
	public void showErrorState() {
		if (screenType == fullscreenType) {
			getFullscreenButton().setVisibility(View.VISIBLE);
		} else {
			getFullscreenButton().setVisibility(View.GONE);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hide();
		}
		stopOnError();
		setPlayState(0);
	}

	/**
	 * Hides the cover and the controls and shows the spinner; the lock button and loading tip keep
	 * their current state.
	 */
	public void showLoadingState() {
		coverLayout.setVisibility(GONE);
		loadingView.setVisibility(VISIBLE);
		hideControlsNow();
	}

	/**
	 * Uses the label for currentQuality; when that is null or empty, falls back to the stored
	 * quality label.
	 */
	public String getQualityText() {
		return !TextUtils.isEmpty(currentQuality) ? PlaySettingStore.toQualityLabel(currentQuality)
				: PlaySettingStore.getQualityLabel();
	}

	/**
	 * Locking hides the controls and disables orientationHelper. Unlocking shows the controls,
	 * sets orientationHelper back to rotateAuto and hides the thin bottom bar. The icon follows
	 * the new state.
	 */
	private void toggleLock() {
		if (locked) {
			lockButton.setImageResource(R.drawable.player_lock_open);
			locked = false;
			showControlsNow();
			if (orientationHelper != null) {
				orientationHelper.setEnabled(rotateAuto);
			}
			bottomProgressBar.setVisibility(GONE);
		} else {
			hideControlsNow();
			lockButton.setImageResource(R.drawable.player_lock_up);
			locked = true;
			if (orientationHelper != null) {
				orientationHelper.setEnabled(false);
			}
		}
	}

	/**
	 * Runs the state mapping again for the current state; the 0 passed as prevstate matters only
	 * for the lock check in state 2.
	 */
	public void refreshState() {
		onStateChanged(0);
	}

	/**
	 * Passes this player's listener, lock listener, lock setting, resume flag and styling to the
	 * new fullscreen player. Then it refreshes this player's lock view and shows the gesture guide
	 * once, except in live mode.
	 */
	@Override
	public WQBaseVideoPlayer createFullscreenPlayer(Context context, boolean QualityFlag, boolean autoPauseFlag) {
		WQBaseVideoPlayer player = super.createFullscreenPlayer(context, QualityFlag, autoPauseFlag);
		if (player != null) {
			// The cast expects the superclass to have built a StandardVideoPlayer; any other type
			// throws ClassCastException.
			StandardVideoPlayer standardPlayer = (StandardVideoPlayer) player;
			standardPlayer.setListener( listener);
			standardPlayer.setLockStateListener(lockListener);
			standardPlayer.setLockEnabled(isLockEnabled());
			standardPlayer.setResumeFlag(resumeFlag);
			copyStateTo(standardPlayer);
		}
		refreshLockView();

		if (!PlaySettingStore.getVideoGuide() && !liveMode) {
			showGuideDialog();
		}
		return player;
	}

	/**
	 * Only the listener is passed on; lock settings and styling are not copied to the window
	 * player.
	 */
	@Override
	public WQBaseVideoPlayer createWindowPlayer(Point location, boolean QualityFlag, boolean autoPauseFlag) {
		WQBaseVideoPlayer player = super.createWindowPlayer(location, QualityFlag, autoPauseFlag);
		if (player != null) {
			((StandardVideoPlayer) player).setListener(listener);
		}
		refreshLockView();
		return player;
	}

	/**
	 * Copies only what was set. The seek bar drawables go only as a pair when both exist, and the
	 * text colors only when both are 0 or above, so the -11 default is never passed.
	 */
	private void copyStateTo(StandardVideoPlayer player) {
		if (progressDrawable != null) {
			player.setProgressDrawable(progressDrawable);
		}
		if (seekBarProgressDrawable != null && seekBarThumbDrawable != null) {
			player.setSeekBarDrawables(seekBarProgressDrawable, seekBarThumbDrawable);
		}
		if (fullscreenDrawable != null) {
			player.setFullscreenDrawable(fullscreenDrawable);
		}
		if (durationDrawable != null) {
			player.setDurationDrawable(durationDrawable);
		}
		if (currentTimeColor >= 0 && durationColor >= 0) {
			player.setTextColors(currentTimeColor, durationColor);
		}
	}

	/**
	 * Cancels any pending hide first, so only one is scheduled at a time, then starts a fresh
	 * Timer because a cancelled one cannot be reused.
	 */
	private void startHideTimer() {
		cancelHideTimer();
		hideTimer = new Timer();
		hideTask = new HideTask();
		hideTimer.schedule(hideTask, HIDE_DELAY);
	}

	private void cancelHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		if (hideTask != null) {
			hideTask.cancel();
		}

	}

	/**
	 * Runs on the Timer's thread, so the view work is posted to the UI thread through the
	 * Activity. States 0, 6 and 7 skip the hide, and so does a context that is not an Activity.
	 * Along with the controls it hides the lock button and, when enabled in fullscreen, the
	 * navigation keys.
	 */
	protected class HideTask extends TimerTask {
		@Override
		public void run() {
			if (currentState != 0 && currentState != 7 && currentState != 6) {
				if (getContext() != null) {
					if (getContext() instanceof Activity) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideControlsNow();
								lockButton.setVisibility(GONE);
								if (hideNavKeyEnabled && isFullscreen && navKeyShown) {
									PlayerUtil.hideNavKey(hostContext);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Hides the top and bottom controls and the play button, restores the thin bar through
	 * updateBottomProgress and tells the listener; the lock button and loading views are left
	 * alone.
	 */
	protected void hideControlsNow() {
		bottomContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(INVISIBLE);
		topContainer.setVisibility(INVISIBLE);
		updateBottomProgress();
		if (listener != null) {
			listener.onControlsHidden();
		}
	}

	protected void hideLockButton() {
		lockButton.setVisibility(INVISIBLE);
	}

	/**
	 * Shows the top bar, bottom bar and play button without touching the hide timer or notifying
	 * the listener.
	 */
	protected void showControlsNow() {
		bottomContainer.setVisibility(VISIBLE);
		playButton.setVisibility(VISIBLE);
		topContainer.setVisibility(VISIBLE);
		updateBottomProgress();
	}

	/**
	 * Stretches the view to fill thumbContainer; addView assigns default layout params when the
	 * view has none, so the params read back are non-null.
	 */
	private void addCustomView(View customView) {
		thumbContainer.addView(customView);
		ViewGroup.LayoutParams params = customView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		customView.setLayoutParams(params);
	}

	/**
	 * Handles user drags only, turning the bar percent into a time and showing the seek dialog.
	 * Example: progress 25 of 200000 ms gives 50000; with a start position of 80000 the direction
	 * is -1, so the rewind icon shows.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		if (fromUser) {
			if (seekStartPosition == 0) {
				seekStartPosition = getPlayPosition();
			}
			int totalDuration = getDuration();
			int seekTimePosition = (progress * totalDuration) / 100;
			int direction = (seekStartPosition > seekTimePosition) ? -1 : 1;
			String seekTimeText = PlayerUtil.formatTime(seekTimePosition);
			String totalDurationText = PlayerUtil.formatTime(totalDuration);
			showSeekDialog(direction, seekTimeText, seekTimePosition, totalDurationText, totalDuration);
			userOperated = true;
		}
	}

	/**
	 * Closes the seek dialog and sets it to null, so the next gesture rebuilds it.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		super.onStopTrackingTouch(seekBar);
		dismissProgressDialog();
		userOperated = true;
	}

	/**
	 * The view is stored and added only when thumbContainer already exists; calls made before that
	 * are dropped.
	 */
	public void setCustomView(View view) {
		if (thumbContainer != null) {
			this.customView = view;
			addCustomView(view);
		}
	}

	/**
	 * Clears the container but keeps customView, so initView would add it again.
	 */
	public void removeCustomView() {
		if (thumbContainer != null) {
			thumbContainer.removeAllViews();
		}
	}

	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * Stored so initView applies them if the seek bar does not exist yet, and applied now if it
	 * does.
	 */
	public void setSeekBarDrawables(Drawable progress, Drawable thumb) {
		seekBarProgressDrawable = progress;
		seekBarThumbDrawable = thumb;
		if (progressSeekBar != null) {
			progressSeekBar.setProgressDrawable(progress);
			progressSeekBar.setThumb(thumb);
		}
	}

	/**
	 * Stored for initView and copyStateTo, and applied at once when the bottom bar already exists.
	 */
	public void setProgressDrawable(Drawable progress) {
		progressDrawable = progress;

		if (bottomProgressBar != null) {
			bottomProgressBar.setProgressDrawable(progress);
		}

	}

	/**
	 * Only stored here and handed on by copyStateTo.
	 */
	public void setFullscreenDrawable(Drawable fullscreen) {
		this.fullscreenDrawable = fullscreen;
	}

	public void setDurationDrawable(Drawable duration) {
		durationDrawable = duration;
	}

	public void setTextColors(int currentTimeColor, int durationColor) {
		this.currentTimeColor = currentTimeColor;
		this.durationColor = durationColor;
	}

	public void setThumbEnabled(boolean enable) {
		thumbEnabled = enable;
	}

	public RelativeLayout getThumbContainer() {
		return thumbContainer;
	}

	public boolean isLockEnabled() {
		return lockEnabled;
	}

	public void setLockEnabled(boolean enabled) {
		lockEnabled = enabled;
	}

	public void setLockStateListener(LockStateListener lockStateListener) {
		lockListener = lockStateListener;
	}

	public ImageView getFullscreenButton() {
		return fullscreenButton;
	}

	/**
	 * Also stores the current playUrl paired with this quality for the video.
	 */
	public void setQuality(String quality) {
		currentQuality = quality;
		PlaySettingStore.saveSource(videoId, playUrl, quality);
	}
}
