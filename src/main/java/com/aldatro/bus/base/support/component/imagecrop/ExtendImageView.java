package com.aldatro.bus.base.support.component.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can draw a mask drawable over its image, such as a pressed-state selector for
 * image buttons. The mask follows the view's drawable state and is laid inside its padding.
 */
public class ExtendImageView extends ImageView {

    private DrawableHolder maskHolder;

    public ExtendImageView(Context context) {
        super(context);
    }

    public ExtendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the drawable with this resource id over the image.
     */
    public void setMaskDrawable(int drawableId) {
        if (maskHolder == null) {
            maskHolder = new DrawableHolder(this);
        }
        maskHolder.setDrawable(drawableId);
        maskHolder.invalidateBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (maskHolder != null) {
            maskHolder.invalidateBounds();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Called from the super constructor too, before the holder exists.
        if (maskHolder != null) {
            maskHolder.refreshState();
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (maskHolder != null && who == maskHolder.getDrawable());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskHolder != null) {
            maskHolder.draw(canvas);
        }
    }
}
