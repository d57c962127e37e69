package com.aldatro.bus.sns.ui.listener;

import com.evvenix.player.listener.PlayerListener;

/**
 * Player callback that adds varargs logging hooks.
 */
public interface PlayerLogListener extends PlayerListener {

    void logDebug(String msg, Object... args);

    void logInfo(String msg, Object... args);

    void logWarn(String msg, Object... args);

    void logError(String msg, Object... args);

    void logVerbose(String msg, Object... args);

    /** Play was asked for while the player has no url: the listener finds one and hands it over (setVideoUrl). */
    default void onRequestPlayUrl() {
    }

    /** The video stopped (released, or another one took the player over): url, then the list position. */
    default void onPlayStopped(String url, Object... args) {
    }

    /** A media info event: url, then what and extra. */
    default void onPlayInfo(String url, Object... args) {
    }
}
