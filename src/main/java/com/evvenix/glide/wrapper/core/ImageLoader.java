/*
 * Process-wide entry point over Glide: callers give a url, a destination (an ImageView or a Glide
 * target) and optional options, callback and bitmap transformations, and each public load funnels
 * into loadInto or loadIntoTarget. Those resolve a RequestManager from the loader object, build a
 * drawable or bitmap request, attach the callback through ImageLoadListener, stack
 * transformations, apply cache, placeholder, priority and size options, and start the load.
 * Methods without a loader argument use the context stored by registerAppContext, which must come
 * first; checkRegistered enforces this for the display methods only.
 */
package com.evvenix.glide.wrapper.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.evvenix.glide.wrapper.core.assist.ImageLoadException;
import com.evvenix.glide.wrapper.core.assist.ImageSize;
import com.evvenix.glide.wrapper.core.ImageLoadCallback;
import com.evvenix.glide.wrapper.core.ImageLoadStateListener;
import com.evvenix.glide.wrapper.core.effect.RoundedCornersEffect;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {
    /**
     * Also used by ImageLogger as the tag for every line it writes.
     */
    public static final String LOG_TAG = "ImageLoader";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ImageLoader INSTANCE = null;

    /**
     * Set only by registerAppContext and stored exactly as passed; every method without a loader
     * argument loads through it, and it stays null until registration.
     */
    private Context appContext;

    private ImageLoader() {
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static ImageLoader getInstance() {
        if (INSTANCE == null) {
            synchronized (ImageLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ImageLoader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Calling again replaces the stored context for all later loads.
     */
    public void registerAppContext(Context context) {
        this.appContext = context;
    }

    public File getPhotoCacheDir() {
        return Glide.getPhotoCacheDir(appContext);
    }

    public void clearDiskCache() {
        Glide.get(appContext).clearDiskCache();
    }

    /**
     * load a 500x500 bitmap synchronously, null on failure
     */
    public Bitmap loadBitmap(String url) {
        // Requests a 500 by 500 target and blocks on get() until Glide delivers; any exception,
        // including a failed load or an interruption, is swallowed and leaves the null return.
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(appContext)
                    .load(url).asBitmap().into(500, 500).get();
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Deprecated
    public final void displayImage(@NonNull String imageUrl, @NonNull ImageView imageView, @Nullable ImageLoadCallback loadCallback) {
        checkRegistered();

        // Null options send the load down the plain bitmap path with no cache, placeholder or size
        // settings.
        loadImageWithCallback(appContext, imageUrl, imageView, null, loadCallback);
    }

    @Deprecated
    public final void displayImageWithOptions(@NonNull String imageUrl, @NonNull ImageView imageView, @Nullable ImageOptions options, @Nullable ImageLoadCallback loadCallback) {
        checkRegistered();

        loadImageWithCallback(appContext, imageUrl, imageView, options, loadCallback);
    }

    public final void displayThumbnail(@NonNull String thumbnailUrl,
                                       @NonNull ImageView imageView,
                                       @Nullable ImageOptions options, @Nullable ImageLoadCallback loadCallback) {
        checkRegistered();

        // The only caller that passes true, so thumbnails load through ImageRequest rather than
        // the plain url loader.
        loadInto(appContext, thumbnailUrl, imageView, options, loadCallback, true);
    }

    @Deprecated
    public final void displayImageWithListener(@NonNull String imageUrl, @NonNull ImageView imageView,
                                               @Nullable ImageOptions imageOptions,
                                               @Nullable ImageLoadCallback loadCallback, ImageLoadStateListener stateListener) {
        checkRegistered();
        loadImageWithCallback(appContext, imageUrl, imageView, imageOptions, loadCallback);
    }

    @Deprecated
    public void displayImage(@NonNull String imageUrl, @NonNull ImageView imageView, ImageOptions... options) {
        checkRegistered();

        // Only the first options object is used; any further ones are ignored, and none at all
        // means a plain load.
        if (options.length > 0) {
            loadImageWithOptions(appContext, imageUrl, imageView, options[0]);
        } else {
            loadImage(appContext, imageUrl, imageView);
        }
    }

    /**
     * Guards the methods that rely on the stored context, failing fast before any request is
     * built.
     */
    private void checkRegistered() {
        if (appContext == null)
            throw new IllegalStateException("Please call registerAppContext() before using without context!");
    }

    // region load with context
    @SafeVarargs
    public final void loadImage(@NonNull Object loader, @NonNull String imageUrl, @NonNull ImageView imageView, Transformation<Bitmap>... transformations) {
        // Like loadImageWithOptions and loadImageWithCallback, this only fills nulls for the
        // missing arguments and forwards to loadInto with the plain loader.
        loadImageWithCallback(loader, imageUrl, imageView, null, null, transformations);
    }

    @SafeVarargs
    public final void loadImageWithOptions(@NonNull Object loader, @NonNull String imageUrl, @NonNull ImageView imageView, @Nullable ImageOptions imageOptions,
                                           Transformation<Bitmap>... transformations) {
        loadImageWithCallback(loader, imageUrl, imageView, imageOptions, null, transformations);
    }

    @SafeVarargs
    public final void loadImageWithCallback(@NonNull Object loader, @NonNull String imageUrl, @NonNull ImageView imageView,
                                            @Nullable ImageOptions imageOptions,
                                            @Nullable ImageLoadCallback loadCallback, Transformation<Bitmap>... transformations) {
        loadInto(loader, imageUrl, imageView, imageOptions, loadCallback, false, transformations);
    }

    // endregion

    // actually load into methods

    /**
     * load into imageView implementation
     *
     * @param useCustomRequest true: load through {@link ImageRequest}, otherwise requestManager.load();
     */
    private void loadInto(@NonNull Object loader, @NonNull String imageUrl, @NonNull ImageView imageView, @Nullable ImageOptions imageOptions,
                          @Nullable ImageLoadCallback loadCallback, boolean useCustomRequest, Transformation<Bitmap>... transformations) {
        // Resolved before onLoadingStarted, so an unsupported loader throws without the callback ever
        // being told.
        RequestManager requestManager = getRequestManager(loader);
        // Fires before the request is built, so onLoadingStarted comes ahead of the listener's
        // completion or failure call.
        if (loadCallback != null) {
            loadCallback.onLoadingStarted(imageUrl, imageView);
        }

        // A true center-crop flag routes the load through a drawable request; null options or a
        // false flag use the bitmap request in the else branch.
        if (imageOptions != null && imageOptions.isCenterCrop()) {
            DrawableTypeRequest dcRequestBuilder = requestManager.load(imageUrl);

            if (useCustomRequest) {
                // The plain request built just above is discarded and replaced by one through the
                // ImageRequest loader.
                dcRequestBuilder = requestManager.using(new ImageRequest()).load(imageUrl);
            }

            if (loadCallback != null) {
                // The target here is the ImageView, so ImageLoadListener can extract a view when
                // it reports.
                dcRequestBuilder.listener(new ImageLoadListener(loadCallback));
            }

            // transformations
            if (transformations.length > 0) {
                dcRequestBuilder.transform(transformations);
            }
            // Option transformations are applied in a second transform() call after the caller's,
            // so they are the latest setting on the builder.
            Transformation<Bitmap>[] transformations2 = imageOptions.getTransformations();
            if (transformations2 != null && transformations2.length > 0) {
                dcRequestBuilder.transform(transformations2);
            } else if (imageOptions.getEffect() != null && imageOptions.getEffect() instanceof RoundedCornersEffect) {
                // rounded corners effect:
                int radius = ((RoundedCornersEffect) imageOptions.getEffect()).getRadius();

                // The rounded-corner effect is consulted only when the options carry no
                // transformations; for a radius of 8 this adds a RoundedCornersTransformation with
                // radius 8 and margin 0.
                dcRequestBuilder.transform(
                        new RoundedCornersTransformation(imageView.getContext(), radius, 0));
            }

            // Options go on after the transformations and into() comes last, because into() starts
            // the load with whatever the builder holds then.
            applyOptions(imageOptions, dcRequestBuilder);

            dcRequestBuilder.into(imageView);
        } else {
            // Chosen when options are null or center crop is off; asBitmap makes the resource a
            // Bitmap, which ImageLoadListener passes to onLoadingComplete.
            BitmapTypeRequest requestBuilder = requestManager.load(imageUrl).asBitmap();
            if (useCustomRequest)
                requestBuilder = requestManager.using(new ImageRequest()).load(imageUrl).asBitmap();

            // request loadCallback
            if (loadCallback != null) {
                requestBuilder.listener(new ImageLoadListener(loadCallback));
            }

            // transformations
            if (transformations.length > 0) {
                requestBuilder.transform(transformations);
            }
            // Unlike the center-crop branch, options may be null here, so they are checked before
            // reading transformations or effect.
            if (imageOptions != null) {
                Transformation<Bitmap>[] transformations2 = imageOptions.getTransformations();
                if (transformations2 != null && transformations2.length > 0) {
                    requestBuilder.transform(transformations2);
                } else if (imageOptions.getEffect() != null && imageOptions.getEffect() instanceof RoundedCornersEffect) {
                    // rounded corners effect:
                    int radius = ((RoundedCornersEffect) imageOptions.getEffect()).getRadius();

                    requestBuilder.transform(
                            new RoundedCornersTransformation(imageView.getContext(), radius, 0));
                }
            }


            // Tolerates null options by leaving the builder unchanged.
            applyOptions(imageOptions, requestBuilder);

            requestBuilder.into(imageView);
        }
    }

    /**
     * Throws on every call; it never returns normally.
     */
    public static void unimplemented() {
        throw new UnsupportedOperationException("This method isn't implemented yet!");
    }

    /**
     * Maps options onto Glide settings: memory cache off sets skipMemoryCache; disk cache off
     * gives DiskCacheStrategy.NONE, otherwise fade on gives SOURCE and fade off gives ALL. Zero or
     * negative resource ids leave placeholder and error unset, and override applies only when both
     * sizes are positive, so 300 by 0 keeps Glide's own sizing.
     */
    private void applyOptions(@Nullable ImageOptions imageOptions, GenericRequestBuilder requestBuilder) {
        if (imageOptions != null) {
            if (!imageOptions.isUseMemoryCache())
                requestBuilder.skipMemoryCache(true);
            if (!imageOptions.isUseDiskCache())
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            else {
                if (imageOptions.isFadeEnabled())
                {
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                } else
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            }
            if (imageOptions.getPlaceholderResId() > 0) {
                requestBuilder.placeholder(imageOptions.getPlaceholderResId());
            }

            if (imageOptions.getErrorResId() > 0) {
                requestBuilder.error(imageOptions.getErrorResId());
            }

            if (imageOptions.getPriority() != null) {
                requestBuilder.priority(imageOptions.getPriority());
            }

            if (imageOptions.getOverrideWidth() > 0 && imageOptions.getOverrideHeight() > 0) {
                requestBuilder.override(imageOptions.getOverrideWidth(), imageOptions.getOverrideHeight());
            }
        }
    }

    /**
     * Tests run from most to least specific and the first match wins: FragmentActivity must
     * precede Activity and Activity must precede Context, since each is a subclass of the next. A
     * null or any other object matches nothing and throws IllegalArgumentException.
     */
    private RequestManager getRequestManager(@NonNull Object loader) {
        RequestManager requestManager = null;
        if (loader instanceof Fragment) {
            requestManager = Glide.with((Fragment) loader);
        } else if (loader instanceof android.app.Fragment) {
            requestManager = Glide.with((android.app.Fragment) loader);
        } else if (loader instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) loader);
        } else if (loader instanceof Activity) {
            requestManager = Glide.with((Activity) loader);
        } else if (loader instanceof Context) {
            requestManager = Glide.with((Context) loader);
        } else {
            throw new IllegalArgumentException("Pls use a valid context/fragment object!");
        }
        return requestManager;
    }

    @Deprecated
    public final void displayImageSized(@NonNull String imageUrl, @Nullable ImageOptions imageOptions,
                                        @Nullable ImageLoadCallback loadCallback) {
        checkRegistered();
        // Fixed 500 by 500 size; results reach the callback with a null view.
        loadWithSize(appContext, imageUrl, new ImageSize(500, 500), imageOptions, loadCallback);
    }

    public void loadWithSize(@NonNull final Context context,
                             @NonNull final String imageUrl,
                             @NonNull final ImageSize imageSize,
                             @Nullable final ImageOptions imageOptions,
                             @NonNull final ImageLoadCallback loadCallback) {
        // Reports through the callback with a null view, because a SimpleTarget has no view to
        // hand back.
        SimpleTarget multiBitmapTarget = new SimpleTarget<Bitmap>(imageSize.getWidth(), imageSize.getHeight()) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (loadCallback != null) {
                    loadCallback.onLoadingFailed(imageUrl, null, new ImageLoadException(e));
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                if (loadCallback != null) {
                    loadCallback.onLoadingComplete(imageUrl, null, resource);
                }
            }
        };

        // loadIntoTarget is given a null callback, so no ImageLoadListener is attached, whose
        // extractView would throw for this non-view target; the start is reported here instead.
        if (loadCallback != null) {
            loadCallback.onLoadingStarted(imageUrl, null);
        }

        // actually load image
        loadIntoTarget(context, imageUrl, multiBitmapTarget, imageOptions, null);
    }

    @SafeVarargs
    public final void loadIntoTarget(@NonNull Context context, @NonNull String imageUrl,
                                     @NonNull Target<Bitmap> target,
                                     @Nullable ImageOptions imageOptions,
                                     @Nullable ImageLoadCallback loadCallback,
                                     Transformation<Bitmap>... transformations) {
        // Always a bitmap request from the given context; unlike loadInto it ignores the
        // center-crop flag and the effect, and uses only the options' transformations.
        BitmapTypeRequest requestBuilder = Glide.with(context).load(imageUrl).asBitmap();

        // request loadCallback
        if (loadCallback != null) {
            // A non-null callback needs a ViewTarget, since ImageLoadListener's extractView throws
            // IllegalArgumentException for any other target when a result arrives.
            requestBuilder.listener(new ImageLoadListener(loadCallback));
        }

        // transformations
        if (transformations.length > 0) {
            requestBuilder.transform(transformations);
        }
        if (imageOptions != null) {
            Transformation<Bitmap>[] transformations2 = imageOptions.getTransformations();
            if (transformations2 != null && transformations2.length > 0) {
                requestBuilder.transform(transformations2);
            }
        }

        applyOptions(imageOptions, requestBuilder);

        requestBuilder.into(target);
    }
}
