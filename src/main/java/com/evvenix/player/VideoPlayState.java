package com.evvenix.player;

/**
 * Whether inline list playback is on: the feed turns it off while a video is in full screen and
 * on again when it is back inline or prepared inline.
 */
public class VideoPlayState {

    private static VideoPlayState instance;

    private boolean enabled = true;

    public static synchronized VideoPlayState getInstance() {
        if (instance == null) {
            instance = new VideoPlayState();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
