/*
 * Turns raw touch events on a TransformImageView into drag, pinch zoom, tap, double tap, long
 * press and post-drag motion. onTouch is the entry point; it keeps gesture flags across calls,
 * stores copies of the current down and previous up events, and posts delayed messages to
 * GestureHandler so that a single tap is confirmed, or a long press fires, only if no later event
 * removes them. After a drag, mode 0 starts a Scroller fling that FlingRunner replays through
 * panBy, while mode 1 eases the image toward the crop rectangle with SmoothMoveRunner through
 * moveBy. Both runners repost themselves with view.post, and cancelFling, called on each new down,
 * stops them.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.evvenix.utils.VersionUtils;

/**
 * 处理图片控件的触摸手势：拖动、缩放、单击、双击、长按与惯性滑动
 */
public class TouchHandler {

	/**
	 * Scroller positions count from the fling start at 0,0; each frame turns them into the change
	 * since the last frame, so positions 0, 12, 30 hand panBy 12 and then 18.
	 */
	class FlingRunner implements Runnable {

		TransformImageView mView;

		float mLastX = 0;

		float mLastY = 0;

		public FlingRunner(TransformImageView v) {
			this.mView = v;
		}

		/**
		 * Needed before reusing the runner, because each new fling restarts the Scroller at 0,0.
		 */
		public void reset() {
			this.mLastX = this.mLastY = 0;
		}

		@Override
		public void run() {
			if (TouchHandler.this.mScroller.computeScrollOffset()) {
				final int x = TouchHandler.this.mScroller.getCurrX();
				final int y = TouchHandler.this.mScroller.getCurrY();
				final float dx = x - this.mLastX;
				final float dy = y - this.mLastY;
				this.mLastX = x;
				this.mLastY = y;
				this.mView.panBy(dx, dy);
				this.mView.post(this);
			} else {
				// The end callback fires only when the Scroller finishes by itself; cancelFling
				// removes the runner, so a cancelled fling does not report its end.
				if (TouchHandler.this.mFlingListener != null) {
					TouchHandler.this.mFlingListener.onFlingEnd();
				}
			}
		}
	}

	/**
	 * 处理自定义的消息
	 */
	private class GestureHandler extends Handler {

		GestureHandler() {
		}

		/**
		 * 实现的 Handler 类方法
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LONG_PRESS:
					dispatchLongPress();
					break;

				case MSG_SINGLE_TAP_CONFIRMED:
					if (TouchHandler.this.mDoubleTapListener != null) {
						// A confirmed single tap is reported only once the finger is up; if it is
						// still down the message is dropped.
						if (!TouchHandler.this.mIsTouching) {
							TouchHandler.this.mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent);
						}
					}
					break;

				default:
					throw new RuntimeException("Unknown message " + msg);
			}
		}
	}

	/**
	 * Moves the view by a fixed total offset over duration milliseconds along an accelerating
	 * curve, giving moveBy per-frame deltas. For a target of 100 over 150 ms, at t 0.5 the default
	 * AccelerateInterpolator gives 0.25, so x is 25.
	 */
	class SmoothMoveRunner implements Runnable {

		TransformImageView mView;

		long mStartTime;

		float mTargetX;

		float mTargetY;

		int mDuration;

		float mLastX = 0;

		float mLastY = 0;

		public SmoothMoveRunner(TransformImageView view) {
			this.mView = view;
		}

		public void start(float targetX, float targetY, int duration) {
			this.mStartTime = System.currentTimeMillis();
			this.mTargetX = targetX;
			this.mTargetY = targetY;

			this.mLastX = 0;
			this.mLastY = 0;

			this.mDuration = duration;
			this.mView.post(this);
		}

		@Override
		public void run() {
			final long now = System.currentTimeMillis();

			// more is decided before clamping, so the frame that reaches or passes the end applies
			// the exact remaining delta to the target and stops reposting.
			float t = (now - this.mStartTime) / (float) this.mDuration;
			final boolean more = t < 1;
			t = Math.max(Math.min(t, 1), 0);

			// Created on first use and then shared by every bounce from this handler.
			if (TouchHandler.this.mInterpolator == null) {
				TouchHandler.this.mInterpolator = new AccelerateInterpolator();
			}
			final float interpT = TouchHandler.this.mInterpolator.getInterpolation(t);
			final float x = this.mTargetX * interpT;
			final float y = this.mTargetY * interpT;
			final float dx = x - this.mLastX;
			final float dy = y - this.mLastY;
			this.mLastX = x;
			this.mLastY = y;
			this.mView.moveBy(dx, dy);
			if (more) {
				this.mView.post(this);
			}
		}
	}

	public static final int TYPE_NONE = 0;

	public static final int TYPE_DRAG = 1;

	public static final int TYPE_ZOOM = 2;

	public static final String TAG = "PositionController";

	/** 是否喷吐 log */
	private static final boolean DEBUG = false;

	private static final int MSG_SHOW_PRESS = 1;

	private static final int MSG_LONG_PRESS = 2;

	private static final int MSG_SINGLE_TAP_CONFIRMED = 3;

	/**
	 * Read once when the class loads, through the static ViewConfiguration getters rather than
	 * from a context.
	 */
	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	/** 自定义的处理消息类 */
	GestureHandler mHandler;

	/** 是否启用长按 */
	boolean mLongPressEnabled;

	/** 普通的手势 */
	private GestureListener mGestureListener;

	/** 双击手势 */
	private DoubleTapListener mDoubleTapListener;

	/** 滑翔手势 */
	private FlingListener mFlingListener;

	/** 判断是否支持放大后还原 */
	boolean mZoomBackEnabled = true;

	/** 是否手按住了屏幕 */
	private boolean mIsTouching;

	/** 是否仍可能构成双击 */
	private boolean mMaybeDoubleTap;

	/** 是否双击 */
	private boolean mIsDoubleTap;

	/** 是否单击 */
	private boolean mIsSingleTap;

	/** 是否长按 */
	private boolean mIsLongPress;

	/**
	 * None until the finger moves past the touch slop (drag) or a second finger lands (zoom); set
	 * back to none on up.
	 */
	private static final int STATE_NONE = 0;

	private static final int STATE_DRAG = 1;

	private static final int STATE_ZOOM = 2;

	private static final int MODE_SCROLL = 1;

	private static final int MODE_SCALE = 2;

	/** 当前的触摸状态 */
	int mState = STATE_NONE;

	/** 当前的手势模式 */
	private int mMode = 0;

	/** 缩放时两指的中点位置 */
	private PointF mMidPoint = new PointF();

	/** 当前按下事件 */
	private MotionEvent mCurrentDownEvent;

	/** 上一次抬起事件 */
	private MotionEvent mPreviousUpEvent;

	/** 手势的阈值 */
	private int mTouchSlopSquare;

	/**
	 * Squared limit on the distance between two downs for a double tap; comparing squares avoids a
	 * square root.
	 */
	private int mDoubleTapSlopSquare;

	/** 最小移动距离 */
	private int mTouchSlop;

	/**
	 * A fling is skipped when both axes are below the minimum; the tracked velocity is capped at
	 * the maximum.
	 */
	private int mMinFlingVelocity;

	private int mMaxFlingVelocity;

	/**
	 * Reference point for move deltas; during a drag it moves to each new point, so dx and dy are
	 * then per-event steps.
	 */
	private float mDownX;

	private float mDownY;

	/** 初始缩放比例 */
	private float mInitialScale;

	/** 初始间距 */
	private float mInitialDistance;

	/** 移动距离的平方超过该值后不再判定为双击 */
	private int mTapSlopSquare = 400;

	/**
	 * Obtained lazily for each gesture and recycled on up and on cancel.
	 */
	private VelocityTracker mVelocityTracker;

	private Scroller mScroller;

	/**
	 * Crop rectangle that moveIntoBounds aims for; when it is null no bounce runs.
	 */
	private Rect mBounds;

	/** 惯性滑动 */
	private FlingRunner mFlingRunner;

	/** 触摸回弹 */
	private SmoothMoveRunner mSmoothMoveRunner;

	/** 动画的操作 */
	private Interpolator mInterpolator;

	public TouchHandler(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		this.mTouchSlop = configuration.getScaledTouchSlop();
		this.mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		this.mScroller = new Scroller(context);

		// The no-argument Handler binds to the constructing thread's Looper, so this object must
		// be built on a thread that has one, normally the UI thread.
		this.mHandler = new GestureHandler();

		final int doubleTapSlop = configuration.getScaledDoubleTapSlop();

		this.mTouchSlopSquare = this.mTouchSlop * this.mTouchSlop;
		this.mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}

	/**
	 * Mode 0 (the default) pans and flings after a drag, mode 1 moves and eases back into the crop
	 * rectangle, and any other value moves but does nothing on release.
	 */
	public TouchHandler(Context context, int mode) {
		this(context);

		this.mMode = mode;
	}

	/**
	 * 设置移动的手势
	 */
	public void setGestureListener(GestureListener listener) {
		this.mGestureListener = listener;
	}

	/**
	 * 设置双击后的动作
	 */
	public void setDoubleTapListener(DoubleTapListener listener) {
		this.mDoubleTapListener = listener;
	}

	public void setFlingListener(FlingListener listener) {
		this.mFlingListener = listener;
	}

	public void setLongPressEnabled(boolean longPressEnabled) {
		this.mLongPressEnabled = longPressEnabled;
	}

	public boolean isLongPressEnabled() {
		return this.mLongPressEnabled;
	}

	public void setZoomBackEnabled(boolean zoomBackEnabled) {
		this.mZoomBackEnabled = zoomBackEnabled;
	}

	/** 计算两指间的距离 */
	private float getDistance(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers.
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 计算两指的中点位置
	 */
	private void calculateMidPoint(PointF point, MotionEvent event) {
		// Fingers at (100,200) and (300,400) give a midpoint of (200,300).
		if (event.getPointerCount() == 1) {
			point.set(event.getX(), event.getY());
		} else {
			final float x = event.getX(0) + event.getX(1);
			final float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

	/**
	 * 设置移动的边界
	 */
	public void setCropRect(Rect bounds) {
		this.mBounds = bounds;
	}

	/**
	 * 处理惯性滑动
	 */
	public void fling(TransformImageView v, int velocityX, int velocityY) {
		// One axis at or above the minimum is enough to fling.
		if (Math.abs(velocityY) < this.mMinFlingVelocity
				&& Math.abs(velocityX) < this.mMinFlingVelocity) {
			return;
		}

		final RectF rect = v.getDisplayRect();
		if (rect == null) {
			return;
		}
		final int startX = 0;
		final int startY = 0;

		final int minX;
		final int maxX;
		final int minY;
		final int maxY;
		// The travel range is how far the shown image exceeds the view: a 1500-wide image in a
		// 1000-wide view allows 0..500 for positive velocity and -500..0 for negative.
		final int overScrollX = (int) Math.max(0, rect.width() - v.getWidth());
		final int overScrollY = (int) Math.max(0, rect.height() - v.getHeight());
		if (velocityX > 0) {
			minX = 0;
			maxX = overScrollX;
		} else {
			maxX = 0;
			minX = -overScrollX;
		}
		if (velocityY > 0) {
			minY = 0;
			maxY = overScrollY;
		} else {
			maxY = 0;
			minY = -overScrollY;
		}
		// The runner is built with the first view passed in and reused afterwards.
		if (this.mFlingRunner == null) {
			this.mFlingRunner = new FlingRunner(v);
		} else {
			this.mFlingRunner.reset();
		}
		this.mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		v.post(this.mFlingRunner);

		if (this.mFlingListener != null) {
			this.mFlingListener.onFlingStart();
		}
	}

	public void cancelFling(TransformImageView v) {
		// forceFinished stops the Scroller, and removing the posted runners ends both the fling
		// and any bounce.
		this.mScroller.forceFinished(true);
		if (this.mFlingRunner != null) {
			v.removeCallbacks(this.mFlingRunner);
		}
		if (this.mSmoothMoveRunner != null) {
			v.removeCallbacks(this.mSmoothMoveRunner);
		}
	}

	/**
	 * 触摸回弹设置
	 */
	public void moveIntoBounds(TransformImageView v) {
		float dx = 0;
		float dy = 0;
		// Compares centres: for an image 600 wide and bounds from 100 to 500, leftMiddle is 400
		// and rightMiddle 200, so a centre at 450 moves by -50 and a centre at 150 moves by 50,
		// and the image then covers the bounds. When both tests hold, as for an image narrower
		// than the bounds, the second assignment wins.
		if (this.mBounds != null) {
			final RectF rect = v.getDisplayRect();
			final float leftMiddle = this.mBounds.left + rect.width() / 2;
			final float rightMiddle = this.mBounds.right - rect.width() / 2;
			final float topMiddle = this.mBounds.top + rect.height() / 2;
			final float bottomMiddle = this.mBounds.bottom - rect.height() / 2;

			final float left = rect.left;
			final float top = rect.top;
			final float x = left + rect.width() / 2;
			final float y = top + rect.height() / 2;
			if (x > leftMiddle) {
				dx = leftMiddle - x;
			}
			if (x <= rightMiddle) {
				dx = rightMiddle - x;
			}
			if (y > topMiddle) {
				dy = topMiddle - y;
			}
			if (y <= bottomMiddle) {
				dy = bottomMiddle - y;
			}
			if (this.mSmoothMoveRunner == null) {
				this.mSmoothMoveRunner = new SmoothMoveRunner(v);
			}
			// Starts even when dx and dy are both 0, which runs a bounce that does not move.
			this.mSmoothMoveRunner.start(dx, dy, 150);
		}
	}

	private void trackVelocity(MotionEvent event) {
		if (this.mVelocityTracker == null) {
			this.mVelocityTracker = VelocityTracker.obtain();
		}
		this.mVelocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (this.mVelocityTracker != null) {
			this.mVelocityTracker.recycle();
			this.mVelocityTracker = null;
		}
	}

	/**
	 * 对于手势的处理方法
	 * 
	 * @param v
	 *            控件
	 * @param event
	 *            事件
	 * @return 是否处理手势
	 */
	@SuppressLint("InlinedApi")
	public boolean onTouch(TransformImageView v, MotionEvent event) {
		// Every event reaches the tracker, even when there is no drawable and the event is left
		// unhandled.
		trackVelocity(event);
		if (v.getDrawable() == null) {
			return false;
		}
		boolean handled = false;
		// On API 5 and later the mask strips the pointer index, so POINTER_DOWN and POINTER_UP
		// match for any finger.
		final int action = VersionUtils.getSdkInt() >= 5 ?
				event.getAction() & MotionEvent.ACTION_MASK : event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (this.mDoubleTapListener != null) {
					// A pending confirmation means the previous tap is still inside the double-tap
					// timeout; removing it keeps that tap from being reported as a single tap.
					final boolean hasTapMessage = this.mHandler.hasMessages(MSG_SINGLE_TAP_CONFIRMED);
					if (hasTapMessage) {
						this.mHandler.removeMessages(MSG_SINGLE_TAP_CONFIRMED);
					}

					// mMaybeDoubleTap still holds the previous gesture's value here, because it is
					// reset for the new gesture only below.
					if (this.mCurrentDownEvent != null && this.mPreviousUpEvent != null
							&& hasTapMessage
							&& isDoubleTapCandidate(this.mCurrentDownEvent, this.mPreviousUpEvent, event)) {
						this.mIsDoubleTap = true;
						this.mDoubleTapListener.onDoubleTapEvent(event);
					} else {
						// If no second down comes within the timeout, the message confirms this
						// touch as a single tap.
						this.mHandler.sendEmptyMessageDelayed(MSG_SINGLE_TAP_CONFIRMED, DOUBLE_TAP_TIMEOUT);
					}
				}
				// Stores a copy because the event passed in is not kept after dispatch; the older
				// copy is recycled first.
				if (this.mCurrentDownEvent != null) {
					this.mCurrentDownEvent.recycle();
				}
				this.mCurrentDownEvent = MotionEvent.obtain(event);

				this.mIsSingleTap = true;
				this.mMaybeDoubleTap = true;
				this.mIsTouching = true;
				this.mIsLongPress = false;

				// The long press fires at the down time plus both system timeouts, unless a move
				// past the slop, a second finger or the up removes the message first.
				if (this.mLongPressEnabled) {
					this.mHandler.removeMessages(MSG_LONG_PRESS);
					this.mHandler.sendEmptyMessageAtTime(MSG_LONG_PRESS,
							this.mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
				}
				if (this.mGestureListener != null) {
					this.mGestureListener.onDown(event);
				}

				this.mDownX = event.getX();
				this.mDownY = event.getY();

				// A new touch stops any running fling or bounce so the finger takes over.
				cancelFling(v);
				handled = true;
				break;

			case MotionEvent.ACTION_UP:
				if (this.mGestureListener != null) {
					this.mGestureListener.onUp(event);
				}

				this.mIsTouching = false;

				final MotionEvent prePreUp = this.mPreviousUpEvent;
				MotionEvent curUp = MotionEvent.obtain(event);

				// mIsDoubleTap is set only when a double-tap listener exists. A double tap toggles
				// zoom about the view centre: any scale other than exactly 1 goes back to 1, and 1
				// goes to 2.
				if (this.mIsDoubleTap) {
					this.mDoubleTapListener.onDoubleTapEvent(event);
					if (this.mZoomBackEnabled && v.getDrawable() != null) {
						if (v.getScale() > 1.0f || v.getScale() < 1.0f) {
							v.zoomTo(1.0f, v.getWidth() / 2, v.getHeight() / 2, 200f);
						} else {
							v.zoomTo(2.0f, v.getWidth() / 2, v.getHeight() / 2, 200f);
						}
					}
				} else if (this.mIsLongPress) {
					// A long press ends the gesture with no tap, fling or bounce.
					this.mHandler.removeMessages(MSG_SINGLE_TAP_CONFIRMED);
					this.mIsLongPress = false;
				} else if (this.mIsSingleTap) {
					if (this.mGestureListener != null) {
						this.mGestureListener.onSingleTap(event);
					}
				} else if (this.mState == STATE_DRAG) {
					// 模式 0 惯性滑动，模式 1 回弹到边界内
					if (this.mMode == 0) {
						// Units of 1000 give pixels per second, capped at the maximum fling
						// velocity.
						this.mVelocityTracker.computeCurrentVelocity(1000, this.mMaxFlingVelocity);
						final int vX = (int) this.mVelocityTracker.getXVelocity();
						final int vY = (int) this.mVelocityTracker.getYVelocity();
						fling(v, vX, vY);
					} else if (this.mMode == 1) {
						moveIntoBounds(v);
					}
				}
				// This up becomes the previous up used for the next double-tap check; the one
				// before it is recycled.
				if (prePreUp != null) {
					prePreUp.recycle();
				}
				this.mPreviousUpEvent = curUp;
				this.mIsDoubleTap = false;
				this.mHandler.removeMessages(MSG_SHOW_PRESS);
				this.mHandler.removeMessages(MSG_LONG_PRESS);
				// Clearing the state and the tracker lets the next gesture start fresh.
				this.mState = STATE_NONE;
				recycleVelocityTracker();
				handled = true;
				break;

			case MotionEvent.ACTION_MOVE:
				// After a long press, moves change nothing until the finger lifts.
				if (this.mIsLongPress) {
					break;
				}

				final float curX = event.getX();
				final float curY = event.getY();
				final float dx = curX - this.mDownX;
				final float dy = curY - this.mDownY;
				final float movementX = Math.abs(dx);
				final float movementY = Math.abs(dy);
				// Squared distance from the reference point, truncated to int; dx 3 and dy 4 give
				// 25.
				final int touchSlopSquare = (int) (movementX * movementX + movementY * movementY);

				// Passing the touch slop ends the tap candidate, removes the pending tap and long
				// press messages and moves the reference point.
				if (this.mIsSingleTap) {
					if (touchSlopSquare > this.mTouchSlopSquare) {
						this.mDownX = curX;
						this.mDownY = curY;

						this.mIsSingleTap = false;
						this.mHandler.removeMessages(MSG_SINGLE_TAP_CONFIRMED);
						this.mHandler.removeMessages(MSG_LONG_PRESS);
					}

					// 400 is 20 pixels squared; moving farther rules this touch out as the first
					// half of a double tap.
					if (touchSlopSquare > this.mTapSlopSquare) {
						this.mMaybeDoubleTap = false;
					}
				}

				// Only a gesture in no state can become a drag; a zoom stays a zoom until the
				// finger lifts.
				if (this.mState == STATE_NONE && touchSlopSquare > this.mTouchSlopSquare) {
					this.mState = STATE_DRAG;
				}
				// Rebasing on each step makes the next dx and dy the movement since this event.
				if (this.mState == STATE_DRAG) {
					this.mDownX = curX;
					this.mDownY = curY;

					if (this.mMode == 0) {
						v.panBy(dx, dy);
					} else {
						v.moveBy(dx, dy);
					}
				} else if (this.mState == STATE_ZOOM && event.getPointerCount() == 2) {
					final float distance = getDistance(event);
					// Scale follows the finger spread from the start: starting at 1.5 with fingers
					// 200 apart, a spread of 300 gives 300 / 200 * 1.5 = 2.25, about the midpoint
					// fixed at pointer down. Limits are applied only when a finger lifts.
					final float scale = distance / this.mInitialDistance * this.mInitialScale;
					v.setScale(scale, this.mMidPoint.x, this.mMidPoint.y);
				}
				handled = true;
				break;

			case MotionEvent.ACTION_CANCEL:
				// Clears pending messages, tap flags and the tracker, and returns false.
				reset();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts a zoom; a third finger does not reset it.
				if (event.getPointerCount() == 2 && v.getDrawable() != null) {
					this.mState = STATE_ZOOM;
					this.mIsSingleTap = false;
					this.mHandler.removeMessages(MSG_SINGLE_TAP_CONFIRMED);
					this.mHandler.removeMessages(MSG_LONG_PRESS);
					this.mInitialDistance = getDistance(event);
					this.mInitialScale = v.getScale();
					calculateMidPoint(this.mMidPoint, event);
				}
				handled = true;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The event still counts both fingers as the second-to-last one lifts, and an
				// out-of-range scale animates back to the nearer limit. mState stays zoom, so the
				// remaining finger does not drag until a new down.
				if (event.getPointerCount() == 2 && this.mState == STATE_ZOOM) {
					if (v.getScale() < v.getMinScale()) {
						v.zoomTo(v.getMinScale(), v.getWidth() / 2, v.getHeight() / 2, 200f);
					} else if (v.getScale() > v.getMaxScale()) {
						v.zoomTo(v.getMaxScale(), v.getWidth() / 2, v.getHeight() / 2, 200f);
					}
				}
				handled = true;
				break;
		}

		return handled;
	}

	private void reset() {
		this.mHandler.removeMessages(MSG_SHOW_PRESS);
		this.mHandler.removeMessages(MSG_LONG_PRESS);
		this.mHandler.removeMessages(MSG_SINGLE_TAP_CONFIRMED);
		this.mIsDoubleTap = false;
		this.mIsTouching = false;
		this.mIsSingleTap = false;
		this.mMaybeDoubleTap = false;
		if (this.mIsLongPress) {
			this.mIsLongPress = false;
		}
		recycleVelocityTracker();
	}

	/**
	 * Requires the previous touch to have stayed within 20 pixels, the second down to come within
	 * the double-tap timeout of the first up, and the two downs to lie closer than the double-tap
	 * slop; coordinates are truncated to int before squaring.
	 */
	private boolean isDoubleTapCandidate(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		if (this.mMaybeDoubleTap &&
				(secondDown.getEventTime() - firstUp.getEventTime() <= DOUBLE_TAP_TIMEOUT)) {
			final int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
			final int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
			return (deltaX * deltaX + deltaY * deltaY < this.mDoubleTapSlopSquare);
		} else {
			return false;
		}
	}

	/** 处理长按事件 */
	private void dispatchLongPress() {
		// Removes any pending single-tap confirmation and flags the gesture so that later moves
		// and the up do nothing beyond clean-up; the listener gets the stored down event.
		this.mHandler.removeMessages(MSG_SINGLE_TAP_CONFIRMED);
		this.mIsLongPress = true;
		if (this.mGestureListener != null) {
			this.mGestureListener.onLongPress(this.mCurrentDownEvent);
		}
	}

	/**
	 * onDoubleTapEvent receives the second down and its up, and onSingleTapConfirmed arrives from
	 * the delayed message.
	 */
	public interface DoubleTapListener {

		boolean onSingleTapConfirmed(MotionEvent e);

		boolean onDoubleTap(MotionEvent e);

		boolean onDoubleTapEvent(MotionEvent e);
	}

	/**
	 * 定义手势接口
	 */
	public interface GestureListener {

		/**
		 * 实现按住屏幕事件
		 */
		boolean onDown(MotionEvent e);

		/**
		 * 实现抬起屏幕事件
		 */
		boolean onUp(MotionEvent e);

		/**
		 * 实现轻触事件
		 */
		boolean onSingleTap(MotionEvent e);

		/**
		 * 实现长按事件
		 */
		boolean onLongPress(MotionEvent e);
	}

	/**
	 * onFlingStart runs right after the fling is posted, and onFlingEnd when the Scroller finishes
	 * by itself.
	 */
	public interface FlingListener {

		void onFlingStart();

		void onFlingEnd();
	}
}
