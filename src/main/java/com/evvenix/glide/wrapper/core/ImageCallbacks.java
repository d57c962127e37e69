package com.evvenix.glide.wrapper.core;

import android.graphics.Bitmap;
import android.view.View;

import com.evvenix.glide.wrapper.core.assist.ImageLoadException;

/**
 * The names under which callers write an {@link com.evvenix.glide.wrapper.core.ImageLoadCallback};
 * each is that same callback.
 */
public final class ImageCallbacks {

    private ImageCallbacks() {
    }

    public interface ImageLoadCallback extends com.evvenix.glide.wrapper.core.ImageLoadCallback {
    }

    public interface ImageLoadingListener extends com.evvenix.glide.wrapper.core.ImageLoadCallback {
    }

    /**
     * Ignores every event; subclasses override the ones they need.
     */
    public static class SimpleCallback implements com.evvenix.glide.wrapper.core.ImageLoadCallback {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, ImageLoadException failReason) {
        }
    }
}
