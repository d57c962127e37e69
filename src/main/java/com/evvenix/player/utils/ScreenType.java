package com.evvenix.player.utils;

import com.evvenix.player.config.VideoDisplayType;

/** The video display type under the name the feed uses: the same setting as VideoDisplayType. */
public final class ScreenType {

    private ScreenType() {
    }

    public static void setType(int type) {
        VideoDisplayType.setShowType(type);
    }
}
