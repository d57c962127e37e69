package com.evvenix.player.listener;

/** Playback events plus the taps on the thumb and on the blank video area, and the controls showing or hiding. */
public interface PlayerListener extends PlayerCallback {
    void onClickStartThumb(String url, Object... objects);

    void onClickBlank(String url, Object... objects);

    void onClickBlankFullscreen(String url, Object... objects);

    void onControlsShown();

    void onControlsHidden();

    /** The first video frame was drawn. */
    default void onRenderingStart() {
    }
}
