package com.aldatro.bus.sns.ui.listener;

/**
 * Hears what a feed video player does with its current url and list position: the log hooks
 * (info and debug while playing, verbose and error) and a tap on the start button over the
 * thumbnail.
 */
public interface VideoPlayerListener {

    void logDebug(String msg, Object... args);

    void logInfo(String msg, Object... args);

    void logWarn(String msg, Object... args);

    void logError(String msg, Object... args);

    void logVerbose(String msg, Object... args);

    void onStartThumbClick(String url, Object... args);
}
