/*
 * Holds one drawable for a view and draws it onto that view's canvas. setDrawable swaps the
 * drawable, moves the callback from the old one to the new one, requests layout only when the
 * intrinsic size changes, and always invalidates. Bounds are recomputed lazily in draw, only after
 * invalidateBounds or setUsePadding marks them dirty, so the owner must call invalidateBounds when
 * the view's size or padding changes.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 对于 Drawable 封装的背景实现类
 */
public class DrawableHolder {

	/** 实际使用的背景图案 */
	private Drawable mDrawable;

	/** 加载图案的 View 对象 */
	private View mView;

	private Context mContext;

	/** 固有的背景宽 */
	private int mIntrinsicWidth;

	/** 固有的背景高 */
	private int mIntrinsicHeight;

	/** 是否需要重新设置 Drawable 的边界 */
	private boolean mDirty = false;

	/** 是否按 View 的内边距设置边界 */
	private boolean mUsePadding = true;

	/**
	 * 通过 View 对象实例化背景 Drawable 实例
	 * 
	 * @param view
	 *            装置背景的 View 对象
	 */
	public DrawableHolder(View view) {
		this.mContext = view.getContext();
		this.mView = view;
	}

	/**
	 * 通过实例化的 Drawable 进行实例化
	 */
	public DrawableHolder(View view, Drawable drawable) {
		this(view);
		setDrawable(drawable);
	}

	/**
	 * 通过 Drawable 资源 ID 进行实例化
	 */
	public DrawableHolder(View view, int drawableId) {
		this(view);
		setDrawable(drawableId);
	}

	/**
	 * 设置指定 ID 的背景
	 * 
	 * @see #setDrawable(Drawable drawable)
	 */
	public void setDrawable(int drawableId) {
		setDrawable(this.mContext.getResources().getDrawable(drawableId));
	}

	/**
	 * 设置背景
	 */
	public void setDrawable(Drawable drawable) {
		// Identity check: setting the same instance again requests neither layout nor redraw.
		if (this.mDrawable != drawable) {
			final View v = this.mView;

			final int oldWidth = this.mIntrinsicWidth;
			final int oldHeight = this.mIntrinsicHeight;

			updateDrawable(drawable);

			// Swapping a 48x48 image for another 48x48 one only invalidates; replacing it with
			// null changes the size to -1 and also requests layout.
			if (oldWidth != this.mIntrinsicWidth
					|| oldHeight != this.mIntrinsicHeight) {
				v.requestLayout();
			}
			v.invalidate();
		}
	}

	/**
	 * 获取当前背景
	 */
	public Drawable getDrawable() {
		return this.mDrawable;
	}

	/**
	 * 设置是否使用内边距
	 * 
	 * @param usePadding
	 *            是否使用
	 */
	public void setUsePadding(boolean usePadding) {
		if (this.mUsePadding != usePadding) {
			this.mUsePadding = usePadding;
			invalidateBounds();
		}
	}

	/**
	 * 刷新状态
	 */
	public void refreshState() {
		if (this.mDrawable != null && this.mDrawable.isStateful()) {
			this.mDrawable.setState(this.mView.getDrawableState());
		}
	}

	/**
	 * 标记需要重新计算边界
	 */
	public void invalidateBounds() {
		this.mDirty = true;
	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 *            画布
	 */
	public void draw(Canvas canvas) {
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		final Drawable drawable = this.mDrawable;
		if (drawable != null) {
			final View v = this.mView;
			final int width;
			final int height;

			if (this.mDirty) {
				this.mDirty = false;

				width = v.getWidth();
				height = v.getHeight();

				// In a 200x100 view with padding 10 on every side the bounds become
				// (10,10,190,90); without padding they are (0,0,200,100).
				if (this.mUsePadding) {
					left = v.getPaddingLeft();
					right = width - v.getPaddingRight();
					top = v.getPaddingTop();
					bottom = height - v.getPaddingBottom();
				} else {
					bottom = height;
					right = width;
				}
				drawable.setBounds(left, top, right, bottom);
			}
			drawable.draw(canvas);
		}
	}

	/**
	 * 更新背景变化
	 */
	private void updateDrawable(Drawable d) {
		final View view = this.mView;
		if (this.mDrawable != null) {
			// Detaches the old drawable so its invalidate requests no longer reach the view, and
			// drops any of its runnables still scheduled there.
			this.mDrawable.setCallback(null);
			view.unscheduleDrawable(this.mDrawable);
		}
		this.mDrawable = d;
		if (d != null) {
			d.setCallback(view);
			if (d.isStateful()) {
				d.setState(view.getDrawableState());
			}
			this.mIntrinsicWidth = d.getIntrinsicWidth();
			this.mIntrinsicHeight = d.getIntrinsicHeight();
		} else {
			// -1 stands for no drawable in the size comparison made by setDrawable.
			this.mIntrinsicWidth = this.mIntrinsicHeight = -1;
		}
	}
}
