package com.evvenix.player;

/** The shared media player as the feed screens name it: the same PlayerManager. */
public final class VideoPlayerManager {

    private VideoPlayerManager() {
    }

    public static PlayerManager getInstance() {
        return PlayerManager.getInstance();
    }
}
