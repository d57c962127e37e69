/*
 * Drawable that forwards drawing, bounds, state, level, alpha, color filter, padding and sizes to
 * an inner drawable kept in a WrapperState, and passes the inner drawable's invalidate and
 * schedule requests on as its own. Subclasses supply the state through setState before any
 * forwarding method runs, since those read mState without a null check. getConstantState hands out
 * the WrapperState only when the inner drawable has a constant state of its own, and mutate
 * mutates the inner drawable once. The base setImageView only passes the view on to an inner
 * drawable that is itself a wrapper.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evvenix.utils.Priority2;

/**
 * 对 Drawable 进行包装的类
 */
@Priority2(level = 4)
public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
	/**
	 * Keeps the inner drawable and a saved configuration mask; as a ConstantState, concrete
	 * subclasses must provide newDrawable.
	 */
	static abstract class WrapperState extends Drawable.ConstantState {
		int changingConfigurations;

		Drawable drawable;

		private boolean constantStateAvailable;

		private boolean constantStateChecked;

		/**
		 * Registers the wrapper as callback so the inner drawable's invalidations reach the
		 * wrapper.
		 */
		WrapperState(Drawable drawable, DrawableWrapper callback) {
			this.drawable = drawable;
			this.drawable.setCallback(callback);
		}

        /**
         * Builds a fresh inner drawable from the source state's constant state, through res when
         * one is given, and marks constant-state support as known because the source drawable had
         * one; with a null source nothing is set.
         */
        WrapperState(DrawableWrapper.WrapperState state, DrawableWrapper callback, Resources res) {
            if (state != null) {
                if (res != null) {
                    this.drawable = state.drawable.getConstantState().newDrawable(res);
                } else {
                    this.drawable = state.drawable.getConstantState().newDrawable();
                }
                this.drawable.setCallback(callback);
                this.constantStateAvailable = true;
                this.constantStateChecked = true;
            }
        }

		@Override
		public int getChangingConfigurations() {
			return this.changingConfigurations;
		}

		/**
		 * Asks the inner drawable only once and caches the answer; later calls return the cached
		 * value.
		 */
		boolean canConstantState() {
			if (!this.constantStateChecked) {
				this.constantStateAvailable = (this.drawable.getConstantState() != null);
				this.constantStateChecked = true;
			}
			return this.constantStateAvailable;
		}
	}

	private DrawableWrapper.WrapperState mState;

	private boolean mMutated;

	/**
	 * Whichever drawable asks, the request goes up through this wrapper's own callback.
	 */
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
	}

	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}

	@Override
	public void draw(Canvas canvas) {
		this.mState.drawable.draw(canvas);
	}

	@Override
	public int getChangingConfigurations() {
		// ORs this wrapper's, the saved state's and the inner drawable's masks, so a change
		// relevant to any of them is reported.
		return super.getChangingConfigurations() | this.mState.changingConfigurations
				| this.mState.drawable.getChangingConfigurations();
	}

	@Override
	public boolean getPadding(Rect padding) {
		return this.mState.drawable.getPadding(padding);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		// Returns only whether this wrapper's own visibility changed; the inner drawable's result
		// is ignored.
		boolean changed = super.setVisible(visible, restart);
		this.mState.drawable.setVisible(visible, restart);
		return changed;
	}

	@Override
	public void setAlpha(int alpha) {
		this.mState.drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.mState.drawable.setColorFilter(cf);
	}

	@Override
	public void setDither(boolean dither) {
		this.mState.drawable.setDither(dither);
	}

	public int getOpacity() {
		return this.mState.drawable.getOpacity();
	}

	public boolean isStateful() {
		return this.mState.drawable.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// Pushes the wrapper's bounds to the inner drawable again after the state change so the
		// two stay in sync.
		boolean changed = this.mState.drawable.setState(state);
		onBoundsChange(getBounds());
		return changed;
	}

	@Override
	protected boolean onLevelChange(int level) {
		this.mState.drawable.setLevel(level);
		invalidateSelf();
		// Always reports a change, whatever the inner drawable returns.
		return true;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		this.mState.drawable.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return this.mState.drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return this.mState.drawable.getIntrinsicHeight();
	}

	@Override
	public int getMinimumWidth() {
		// Returns 0 when the state holds no inner drawable.
		return (this.mState.drawable != null) ? this.mState.drawable.getMinimumWidth() : 0;
	}

	@Override
	public int getMinimumHeight() {
		return (this.mState.drawable != null) ? this.mState.drawable.getMinimumHeight() : 0;
	}

	@Override
	public ConstantState getConstantState() {
		if (this.mState.canConstantState()) {
			// Refreshes the saved mask before handing out the state, so drawables built from it
			// carry the current configuration mask.
			this.mState.changingConfigurations = getChangingConfigurations();
			return this.mState;
		}
		return null;
	}

	@Override
	public Drawable mutate() {
		// super.mutate returns this, so the inner drawable is mutated on the first call only and
		// later calls do nothing.
		if (!this.mMutated && super.mutate() == this) {
			this.mState.drawable.mutate();
			this.mMutated = true;
		}
		return this;
	}

	public Drawable getDrawable() {
		return this.mState.drawable;
	}

	/**
	 * 递归调用 DrawableWrapper 中的方法，依次执行用户定义的具体方法
	 */
	public void setImageView(ImageView imageView) {
		// Recurses through nested wrappers until it reaches a drawable that is not a wrapper.
		Drawable d = getDrawable();
		if (d != null && d instanceof DrawableWrapper) {
			((DrawableWrapper) d).setImageView(imageView);
		}
	}

	protected void setState(DrawableWrapper.WrapperState state) {
		this.mState = state;
	}
}
