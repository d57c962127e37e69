package com.evvenix.utils;

import android.content.Context;

/**
 * Conversions between density-independent pixels and pixels.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp to the nearest whole pixel on this context's display.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
