package com.evvenix.base;

import android.app.Activity;

/**
 * Set-up each activity runs at creation.
 */
public class ActivityHelper {

    /**
     * Makes the application context reachable through {@link AppContext#context} (read by
     * dialogs, advert pages and {@link ThemeHelper}) once the first activity is created.
     */
    public static void init(Activity activity) {
        if (AppContext.context == null) {
            AppContext.context = activity.getApplicationContext();
        }
    }
}
