/*
 * A VideoView that takes the full size its parent offers instead of keeping the video's aspect
 * ratio, so the picture stretches to fill its container.
 */
package com.fenvaza;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass still measures first so VideoView's own logic runs, and then only the
        // final size is replaced. With a default of zero, getDefaultSize returns the spec size for
        // EXACTLY and AT_MOST specs, and zero for UNSPECIFIED.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fill the space given by the parent instead of keeping the video's aspect ratio
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

    }
}
