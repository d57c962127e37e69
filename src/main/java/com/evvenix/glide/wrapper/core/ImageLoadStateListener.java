package com.evvenix.glide.wrapper.core;

/**
 * Accepted by {@link ImageLoader#displayImageWithListener}; the loader calls nothing on it.
 */
public interface ImageLoadStateListener {
}
