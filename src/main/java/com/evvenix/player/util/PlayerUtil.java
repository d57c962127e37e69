/*
 * Time text, network and system-bar helpers of the player, each standing alone. hideNavKey and
 * showNavKey find the window through getActivity and do nothing when it returns null.
 */
package com.evvenix.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.Locale;

/** Time text, network and system-bar helpers of the player. */
public class PlayerUtil {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour; "00:00" for none. */
    public static String formatTime(int timeMs) {
        // Zero, negative and any time from 24 hours up show as "00:00".
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        // Example: 3,725,000 ms is 3725 s, so 1 hour, 2 minutes and 5 seconds, giving "1:02:05".
        // 65,000 ms has no hours and gives "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as not on wifi.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The activity behind a (wrapped) context, or null. */
    public static Activity getActivity(Context context) {
        // Unwraps wrapper contexts until an Activity is found. A null context, or a chain ending
        // in a non-wrapper, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Hides the navigation keys (immersive) in the activity of the context. */
    public static void hideNavKey(Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /** Shows the navigation keys again. */
    public static void showNavKey(Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            // SYSTEM_UI_FLAG_VISIBLE replaces all three flags set by hideNavKey, so the status bar
            // returns too.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
