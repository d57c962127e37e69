package com.evvenix.player.config;

/**
 * How every player lays its video in the box it is given (read by VideoTextureView when it
 * measures): the whole video inside the box keeping its ratio, or filling the box keeping its
 * ratio with the overflow cut off.
 */
public final class VideoDisplayType {

    /** The whole video inside the box, keeping its ratio (bars where the ratios differ). */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    /** The box filled, keeping the video's ratio; what overflows is cut off. */
    public static final int SCREEN_TYPE_FULL = 4;

    private static int showType = SCREEN_TYPE_DEFAULT;

    private VideoDisplayType() {
    }

    /** The display type of the videos laid out from now on; unknown values show as the default. */
    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }
}
