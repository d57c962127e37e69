package com.effects.animation.core;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Fragment transitions that slide the page in or out by its own size.
 */
public class MoveAnimations {

    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;
    public static final int LEFT = 4;

    /**
     * Entering, the page slides from the side the direction comes from to its place; leaving, it
     * slides on out that way. Directions: 1 up, 2 right, 3 down, 4 left.
     */
    public static Animation move(int direction, boolean enter, long duration) {
        float dx = direction == RIGHT ? 1f : direction == LEFT ? -1f : 0f;
        float dy = direction == DOWN ? 1f : direction == UP ? -1f : 0f;
        TranslateAnimation animation = enter
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, -dx, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -dy, Animation.RELATIVE_TO_SELF, 0f)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, dx,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, dy);
        animation.setDuration(duration);
        return animation;
    }
}
