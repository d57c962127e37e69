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
}
