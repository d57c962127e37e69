package com.evvenix.glide.wrapper.core.effect;

/**
 * Rounds the corners of the loaded bitmap with the given radius in pixels.
 */
public class RoundedCornersEffect implements ImageEffect {
    private final int radius;

    public RoundedCornersEffect(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }
}
