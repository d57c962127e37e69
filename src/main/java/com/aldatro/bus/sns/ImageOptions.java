package com.aldatro.bus.sns;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.AppConstants;
import com.evvenix.glide.wrapper.core.ImageLoadCallback;
import com.evvenix.glide.wrapper.core.assist.ImageLoadException;

/**
 * Image-loading presets of the sns screens: pictures (album covers), thumbnails (feed images),
 * avatars and the video cover ("head"), and the load listeners they are used with.
 */
public class ImageOptions {
    public static final com.evvenix.glide.wrapper.core.ImageOptions pictureOptions = new com.evvenix.glide.wrapper.core.ImageOptions.Builder()
            .setUseDiskCache(true).setUseMemoryCache(true)
            .setPlaceholderResId(R.drawable.img_placeholder_large).setErrorResId(R.drawable.img_placeholder_large).build();
    public static final com.evvenix.glide.wrapper.core.ImageOptions thumbnailOptions = new com.evvenix.glide.wrapper.core.ImageOptions.Builder()
            .setUseDiskCache(true).setUseMemoryCache(true)
            .setPlaceholderResId(R.drawable.img_placeholder_small).setErrorResId(R.drawable.img_placeholder_small).build();
    public static final com.evvenix.glide.wrapper.core.ImageOptions avatarOptions = new com.evvenix.glide.wrapper.core.ImageOptions.Builder()
            .setUseDiskCache(true).setUseMemoryCache(true)
            .setPlaceholderResId(R.drawable.global_avatar).setErrorResId(R.drawable.global_avatar).build();
    /** Avatars of other users: the same settings as avatarOptions. */
    public static final com.evvenix.glide.wrapper.core.ImageOptions userAvatarOptions = new com.evvenix.glide.wrapper.core.ImageOptions.Builder()
            .setUseDiskCache(true).setUseMemoryCache(true)
            .setPlaceholderResId(R.drawable.global_avatar).setErrorResId(R.drawable.global_avatar).build();
    public static final com.evvenix.glide.wrapper.core.ImageOptions headOptions = new com.evvenix.glide.wrapper.core.ImageOptions.Builder()
            .setUseDiskCache(true).setUseMemoryCache(true)
            .setPlaceholderResId(R.drawable.bg_video_defalut_d).setErrorResId(R.drawable.bg_video_defalut_d).build();

    /** Marks the view loaded and drops its placeholder background, or shows the failure art. */
    public static ImageLoadCallback createLoadListener() {
        return AppConstants.createLoadListener();
    }

    /** Like createLoadListener, and shows the whole loaded picture inside the view (fit centre). */
    public static ImageLoadCallback createFitListener() {
        final ImageLoadCallback load = AppConstants.createLoadListener();
        return new ImageLoadCallback() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                load.onLoadingComplete(imageUri, view, loadedImage);
                if (view instanceof ImageView) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, ImageLoadException failReason) {
                load.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                load.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
