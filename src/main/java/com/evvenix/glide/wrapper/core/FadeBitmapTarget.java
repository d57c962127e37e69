/*
 * Glide target that shows a loaded bitmap in its ImageView and fades it in with a decelerating
 * alpha animation only when its url is not yet in a process-wide static list, then records the
 * url. All instances share that list, so a url that has faded once appears without animation on
 * later loads.
 */
package com.evvenix.glide.wrapper.core;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades the bitmap in the first time a given url is shown.
 */
public class FadeBitmapTarget extends ViewTarget<ImageView, Bitmap> {
    /**
     * Entries are added by this class and never removed by it; a null url is recorded like any
     * other.
     */
    static final List<String> animatedUrls =
            Collections.synchronizedList(new LinkedList<String>());

    private final String imageUrl;
    private final int fadeDurationMs;

    public FadeBitmapTarget(ImageView view, String imageUrl) {
        // Defaults the fade to 500 ms.
        this(view, imageUrl, 500);
    }

    public FadeBitmapTarget(ImageView view, String imageUrl, int fadeDurationMs) {
        super(view);
        this.imageUrl = imageUrl;
        this.fadeDurationMs = fadeDurationMs;
    }


    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        view.setImageBitmap(resource);
        boolean animate = !animatedUrls.contains(imageUrl);
        if (animate) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(fadeDurationMs);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(alphaAnimation);
            animatedUrls.add(imageUrl);
        }
    }
}
