/*
 * Subclasses transform a drawable in decorate, while apply returns null for null input, sets the
 * stored alpha on the decorated result and falls back to the original when decorate returns null.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import android.graphics.drawable.Drawable;

import com.evvenix.utils.Priority2;

/**
 * 实现对于 drawable 的装饰器类
 */
@Priority2(level = 4)
public abstract class DrawableDecorator {

	/** 透明度 */
	private int mAlpha = -1;

	/**
	 * 装饰 Drawable，并在设置了透明度时应用透明度
	 * 
	 * @return 装饰后的 Drawable；装饰结果为空时返回原 Drawable
	 */
	@Priority2(level = 4)
	public final Drawable apply(Drawable original) {
		if (original == null) {
			return null;
		}
		Drawable d = decorate(original);
		// mAlpha starts at -1, so alpha is applied only after setAlpha with a value above 0; a
		// value of 0 is ignored as well.
		if (this.mAlpha > 0 && d != null) {
			d.setAlpha(this.mAlpha);
		}
		return d != null ? d : original;
	}

	public void setAlpha(int alpha) {
		this.mAlpha = alpha;
	}

	@Priority2(level = 4)
	public abstract Drawable decorate(Drawable original);
}
