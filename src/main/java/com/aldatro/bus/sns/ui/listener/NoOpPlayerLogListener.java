package com.aldatro.bus.sns.ui.listener;

/**
 * Implementation where every callback does nothing, for use when the player needs a listener but
 * no logging or tracking is wanted.
 */
public class NoOpPlayerLogListener implements PlayerLogListener {
    @Override
    public void logWarn(String msg, Object... args) {
    }

    @Override
    public void logDebug(String msg, Object... args) {
    }

    @Override
    public void logInfo(String msg, Object... args) {
    }

    @Override
    public void logError(String msg, Object... args) {
    }

    @Override
    public void logVerbose(String msg, Object... args) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoResume() {
    }

    @Override
    public void onVideoStop() {
    }

    @Override
    public void onVideoRelease() {
    }

    @Override
    public void onPrepared(String tag, Object... args) {
    }

    @Override
    public void onStartClicked(String tag, Object... args) {
    }

    @Override
    public void onStartError(String tag, Object... args) {
    }

    @Override
    public void onStopClicked(String tag, Object... args) {
    }

    @Override
    public void onStopFullscreenClicked(String tag, Object... args) {
    }

    @Override
    public void onResumeClicked(String tag, Object... args) {
    }

    @Override
    public void onResumeFullscreenClicked(String tag, Object... args) {
    }

    @Override
    public void onSeekbarClicked(String tag, Object... args) {
    }

    @Override
    public void onSeekbarFullscreenClicked(String tag, Object... args) {
    }

    @Override
    public void onAutoComplete(String tag, Object... args) {
    }

    @Override
    public void onEnterFullscreen(String tag, Object... args) {
    }

    @Override
    public void onQuitFullscreen(String tag, Object... args) {
    }

    @Override
    public void onQuitSmallWindow(String tag, Object... args) {
    }

    @Override
    public void onEnterSmallWindow(String tag, Object... args) {
    }

    @Override
    public void onSeekVolume(String tag, Object... args) {
    }

    @Override
    public void onSeekPosition(String tag, Object... args) {
    }

    @Override
    public void onSeekBrightness(String tag, Object... args) {
    }

    @Override
    public void onPlayError(String tag, Object... args) {
    }

    @Override
    public void onThumbClicked(String tag, Object... args) {
    }

    @Override
    public void onBlankClicked(String tag, Object... args) {
    }
}
