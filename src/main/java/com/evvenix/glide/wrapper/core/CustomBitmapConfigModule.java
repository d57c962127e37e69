/*
 * Glide module that applies the decode format given at construction to the builder during setup,
 * and registers no extra components.
 */
package com.evvenix.glide.wrapper.core;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class CustomBitmapConfigModule implements GlideModule {
    /**
     * Set once by the constructor and read in applyOptions.
     */
    private DecodeFormat decodeFormat;

    public CustomBitmapConfigModule(DecodeFormat decodeFormat) {
        this.decodeFormat = decodeFormat;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(decodeFormat);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
