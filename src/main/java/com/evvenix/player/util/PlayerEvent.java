package com.evvenix.player.util;

/**
 * EventBus event of a video starting or stopping to play on a screen; screens that show images
 * beside videos (the image pager) follow it to keep the screen on and refit their image.
 */
public class PlayerEvent {
    private final boolean playing;

    public PlayerEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
