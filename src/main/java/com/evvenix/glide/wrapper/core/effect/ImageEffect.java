package com.evvenix.glide.wrapper.core.effect;

/**
 * A drawing effect carried by {@link com.evvenix.glide.wrapper.core.ImageOptions}; the loader turns
 * it into a bitmap transformation.
 */
public interface ImageEffect {
}
