package com.evvenix.player;

/** The shared media player under its other name: the same PlayerManager. */
public final class VideoManager {

    private VideoManager() {
    }

    public static PlayerManager instance() {
        return PlayerManager.getInstance();
    }
}
