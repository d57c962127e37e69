package com.aldatro.bus.sns.ui.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that groups a detail part with its ItemHolder (the holders are nested classes of its
 * subclasses).
 */
public class ItemWarpperView extends FrameLayout {
    public ItemWarpperView(Context context) {
        super(context);
    }

    public ItemWarpperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
