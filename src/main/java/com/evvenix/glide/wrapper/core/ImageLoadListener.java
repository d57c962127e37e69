/*
 * Glide request listener that relays each load failure or success to an optional
 * ImageLoadCallback, passing the model string as the url and the target's view. Both hooks return
 * false so Glide still does its own handling of the target, such as setting the resource or error
 * drawable.
 */
package com.evvenix.glide.wrapper.core;

import android.graphics.Bitmap;
import android.view.View;

import com.evvenix.glide.wrapper.core.assist.ImageLoadException;
import com.evvenix.glide.wrapper.core.ImageLoadCallback;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Forwards Glide request results to an {@link ImageLoadCallback}.
 */
public class ImageLoadListener<TransCodeType> implements RequestListener<String, TransCodeType> {
    private  ImageLoadCallback loadCallback;

    public ImageLoadListener(ImageLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public boolean onException(Exception e, String model, Target<TransCodeType> target, boolean isFirstResource) {
        if (loadCallback != null) {
            loadCallback.onLoadingFailed(model, extractView(target), new ImageLoadException(e));
        }
        return false;
    }

    @Override
    public boolean onResourceReady(TransCodeType resource, String model, Target<TransCodeType> target, boolean isFromMemoryCache, boolean isFirstResource) {
        if (loadCallback != null) {
            // Only Bitmap resources are passed on; any other resource type, such as a drawable
            // from a non-bitmap request, arrives as null.
            loadCallback.onLoadingComplete(model, extractView(target),
                    (resource != null && resource instanceof Bitmap) ? ((Bitmap) resource) : null);
        }
        return false;
    }

    /**
     * Runs only when a callback is set; a null or non-view target throws IllegalArgumentException
     * from inside the listener call.
     */
    private View extractView(Target<TransCodeType> target) {
        if (target != null && target instanceof ViewTarget) {
            ViewTarget viewTarget = ((ViewTarget) target);
            return viewTarget.getView();
        } else {
            throw new IllegalArgumentException(String.format("Target %s is not a view target!", target));
        }
    }
}
