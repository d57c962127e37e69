/*
 * Implements every PlayerLogListener method as an empty body, so a subclass can override only the
 * events it needs. The logging methods discard their message and arguments. The interface's
 * default methods onRequestPlayUrl, onPlayStopped and onPlayInfo are not overridden here and keep
 * their empty defaults.
 */
package com.aldatro.bus.sns.ui.listener;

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

    public void onVideoStart() {
    }

    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    public void onVideoStop() {
    }

    public void onVideoRelease() {
    }

    /**
     * The tag-and-args callbacks from here on override interface methods and ignore both
     * arguments. A subclass that overrides one gets only that event.
     */
    @Override
    public void onPrepared(String tag, Object... args) {
    }

    @Override
    public void onClickStartIcon(String tag, Object... args) {
    }

    @Override
    public void onClickStartError(String tag, Object... args) {
    }

    @Override
    public void onClickStop(String tag, Object... args) {
    }

    @Override
    public void onClickStopFullscreen(String tag, Object... args) {
    }

    @Override
    public void onClickResume(String tag, Object... args) {
    }

    @Override
    public void onClickResumeFullscreen(String tag, Object... args) {
    }

    @Override
    public void onClickSeekbar(String tag, Object... args) {
    }

    @Override
    public void onClickSeekbarFullscreen(String tag, Object... args) {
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
    public void onQuitSmallWidget(String tag, Object... args) {
    }

    @Override
    public void onEnterSmallWidget(String tag, Object... args) {
    }

    @Override
    public void onTouchScreenSeekVolume(String tag, Object... args) {
    }

    @Override
    public void onTouchScreenSeekPosition(String tag, Object... args) {
    }

    @Override
    public void onTouchScreenSeekLight(String tag, Object... args) {
    }

    @Override
    public void onPlayError(String tag, Object... args) {
    }

    @Override
    public void onClickStartThumb(String tag, Object... args) {
    }

    @Override
    public void onClickBlank(String tag, Object... args) {
    }

    @Override
    public void onClickBlankFullscreen(String tag, Object... args) {
    }

    /**
     * The control show and hide events take no arguments and are also ignored.
     */
    @Override
    public void onControlsShown() {
    }

    @Override
    public void onControlsHidden() {
    }
}
