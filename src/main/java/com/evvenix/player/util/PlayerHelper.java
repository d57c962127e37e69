package com.evvenix.player.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window state while a video plays over a screen: full screen and keeping the screen on are set
 * by enable and cleared again by disable.
 */
public final class PlayerHelper {

    private PlayerHelper() {
    }

    public static void enable(Activity activity, boolean fullScreen, boolean keepScreenOn) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void disable(Activity activity, boolean fullScreen, boolean keepScreenOn) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (keepScreenOn) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
