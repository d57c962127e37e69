/*
 * Carries per-request settings that ImageLoader reads to shape a Glide request: cache use,
 * placeholder and error drawables, request type, priority, target size, bitmap transformations, an
 * effect and a fade flag. Instances come only from Builder, whose fields begin at Java defaults,
 * so options built with no setter calls turn off both the memory and the disk cache, set no
 * drawables and leave size to Glide. The constructor copies each builder field through the public
 * setters, which also let a built instance be changed later.
 */
package com.evvenix.glide.wrapper.core;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import com.evvenix.glide.wrapper.core.effect.ImageEffect;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;

public class ImageOptions {
    /**
     * False unless set: ImageLoader then skips the memory cache or uses DiskCacheStrategy.NONE.
     */
    private boolean useDiskCache;
    private boolean useMemoryCache;

    /**
     * Only values above zero are applied, so 0 means no placeholder; the same holds for
     * errorResId.
     */
    @DrawableRes
    private int placeholderResId;
    @DrawableRes
    private int errorResId;
    /**
     * Read by ImageLoader.loadInto only to pick a drawable request over a bitmap request.
     */
    private boolean centerCrop;
    private Priority priority;
    /**
     * Applied as a Glide override only when both width and height are above zero.
     */
    private int overrideWidth;
    private int overrideHeight;
    /**
     * When non-empty, these take precedence over the effect; an empty array counts the same as
     * null.
     */
    private Transformation<Bitmap>[] transformations;

    /**
     * ImageLoader acts only on a RoundedCornersEffect here, and only when no transformations are
     * set.
     */
    private ImageEffect effect;
    /**
     * With the disk cache on, picks DiskCacheStrategy.SOURCE when true and ALL when false.
     */
    private boolean fadeEnabled;

    /**
     * The transformations array is copied by reference, so the built object and the builder share
     * it.
     */
    private ImageOptions(Builder builder) {
        setUseDiskCache(builder.useDiskCache);
        setUseMemoryCache(builder.useMemoryCache);
        setPlaceholderResId(builder.placeholderResId);
        setErrorResId(builder.errorResId);
        setCenterCrop(builder.centerCrop);
        setPriority(builder.priority);
        setOverrideWidth(builder.overrideWidth);
        setOverrideHeight(builder.overrideHeight);
        setTransformations(builder.transformations);
        setEffect(builder.effect);
        setFadeEnabled(builder.fadeEnabled);
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }


    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public boolean isUseDiskCache() {
        return useDiskCache;
    }

    public void setUseDiskCache(boolean useDiskCache) {
        this.useDiskCache = useDiskCache;
    }

    public boolean isUseMemoryCache() {
        return useMemoryCache;
    }

    public void setUseMemoryCache(boolean useMemoryCache) {
        this.useMemoryCache = useMemoryCache;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public void setErrorResId(int errorResId) {
        this.errorResId = errorResId;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public void setOverrideWidth(int overrideWidth) {
        this.overrideWidth = overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public void setOverrideHeight(int overrideHeight) {
        this.overrideHeight = overrideHeight;
    }

    public Transformation<Bitmap>[] getTransformations() {
        return transformations;
    }

    public void setTransformations(Transformation<Bitmap>[] transformations) {
        this.transformations = transformations;
    }

    public ImageEffect getEffect() {
        return effect;
    }

    public void setEffect(ImageEffect effect) {
        this.effect = effect;
    }

    public static final class Builder {
        private boolean useDiskCache;
        private boolean useMemoryCache;

        private int placeholderResId;
        private int errorResId;
        private boolean centerCrop;
        private Priority priority;
        private int overrideWidth;
        private int overrideHeight;
        private Transformation<Bitmap>[] transformations;

        private ImageEffect effect;
        private boolean fadeEnabled;

        public Builder() {
        }

        public Builder setUseDiskCache(boolean useDiskCache) {
            this.useDiskCache = useDiskCache;
            return this;
        }

        public Builder setUseMemoryCache(boolean useMemoryCache) {
            this.useMemoryCache = useMemoryCache;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            return this;
        }

        public Builder setPlaceholderResId(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }

        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Builder setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setOverrideWidth(int overrideWidth) {
            this.overrideWidth = overrideWidth;
            return this;
        }

        public Builder setOverrideHeight(int overrideHeight) {
            this.overrideHeight = overrideHeight;
            return this;
        }

        public Builder setFadeEnabled(boolean fadeEnabled) {
            this.fadeEnabled = fadeEnabled;
            return this;
        }

        public Builder setDeprecatedFlag(boolean flag) {
            return this;
        }

        @SafeVarargs
        public final Builder setTransformations(Transformation<Bitmap> ...transformations) {
            this.transformations = transformations;
            return this;
        }

        public final Builder setEffect(ImageEffect effect) {
            this.effect = effect;
            return this;
        }

        public final Builder setDeprecatedValue(int value) {
            return this;
        }

        /**
         * Each call makes a new ImageOptions from the builder's current values, so one builder can
         * produce several option sets.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
