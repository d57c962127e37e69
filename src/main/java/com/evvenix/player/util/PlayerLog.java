package com.evvenix.player.util;

import com.evvenix.utils.Logger;

/** Debug log of the player's UI states and events. */
public class PlayerLog {
    private static final String TAG = "WQVideoPlayer";

    public static void log(String message) {
        Logger.debug(TAG, message);
    }
}
