package com.evvenix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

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

    /** Width of the context's display in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the context's display in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Height of the system status bar in pixels, or 0 where the system has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The colour resource with its alpha replaced (0 transparent to 255 opaque). */
    public static int getColorWithAlpha(Context context, int colorRes, int alpha) {
        int color = ContextCompat.getColor(context, colorRes);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The view with the id in the activity's content, or null. */
    public static View findView(Activity activity, int id) {
        return activity == null ? null : activity.findViewById(id);
    }

    /** The view with the id under root, or null. */
    public static View findView(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }
}
