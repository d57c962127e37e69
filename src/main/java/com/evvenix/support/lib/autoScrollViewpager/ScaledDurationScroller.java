/*
 * Scroller that stretches or shrinks a requested scroll duration by durationScale.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 可以根据时长进行缩放
 */
public class ScaledDurationScroller extends Scroller {
    private double durationScale = 1.0D;

    public ScaledDurationScroller(Context context) {
        super(context);
    }

    public ScaledDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        this.durationScale = scale;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: 250 ms at scale 2.0 gives 500 ms; the cast truncates, so scale 0.5 on 251 ms
        // gives 125.
        super.startScroll(startX, startY, dx, dy, (int)((double)duration * this.durationScale));
    }
}
