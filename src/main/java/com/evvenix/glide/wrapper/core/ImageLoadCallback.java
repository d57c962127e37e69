package com.evvenix.glide.wrapper.core;

import android.graphics.Bitmap;
import android.view.View;

import com.evvenix.glide.wrapper.core.assist.ImageLoadException;

/**
 * Told about one image load: when it starts, when the bitmap is ready, when it fails and when it
 * is cancelled. The view is null for loads that have no target view. Start and cancel have empty
 * bodies, so a callback only writes the events it cares about.
 */
public interface ImageLoadCallback {

    default void onLoadingStarted(String imageUri, View view) {
    }

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingFailed(String imageUri, View view, ImageLoadException failReason);

    default void onLoadingCancelled(String imageUri, View view) {
    }
}
