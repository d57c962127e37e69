/*
 * Loads remote images into ImageViews, choosing a thumbnail path or a full-image path based on
 * NetworkUtils.shouldLoadThumbnail. The first loadImage delegates to the ImageLoader wrapper. The
 * second drives Glide directly with a custom Target and uses view tags to track which url the view
 * should show, which url it shows now, and whether a load finished, so a result arriving for a url
 * the view no longer wants is dropped.
 */
package com.evvenix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.glide.wrapper.core.ImageCallbacks;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.glide.wrapper.core.ImageOptions;
import com.evvenix.glide.wrapper.core.ImageRequest;
import com.evvenix.res.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public class ImageLoaderUtil {

    public static String TAG="ImageLoaderUtil";

    public static void loadImage(int loadingResId, String imgUrl, ImageView imageView, ImageOptions options, ImageCallbacks.ImageLoadCallback imageLoadCallback) {


        // A non-zero loadingResId becomes the background while loading; with 0, any bitmap left
        // from an earlier use of the view is cleared instead.
        if (loadingResId != 0 ) {
            imageView.setBackgroundResource(loadingResId);
        } else {
            imageView.setImageBitmap(null);
        }
        // When shouldLoadThumbnail(true) returns true, the wrapper's displayThumbnail is used;
        // otherwise the full image is loaded with the same options and callback.
        if (NetworkUtils.shouldLoadThumbnail(true)) {
            ImageLoader.getInstance().displayThumbnail(imgUrl,imageView,options,imageLoadCallback);
        } else {
            ImageLoader.getInstance().displayImageWithOptions(imgUrl, imageView, options,imageLoadCallback);
        }
    }

    public static void loadImage(final Context context, final String url, final ImageView img, final int defImg, final int errorImg) {
        // The placeholder follows the theme, using the night variant in night mode. It serves as
        // the background, the initial image, and Glide's placeholder and error image.
        int resId = R.drawable.image_placeholder;
        if(ThemeHelper.isNightMode()){
            resId = R.drawable.image_placeholder_night;
        }
        img.setBackgroundResource(resId);
        // Records the latest url requested for this view, which the callbacks below compare
        // against: if a reused view is asked for url B before url A finishes, A's bitmap is
        // ignored.
        img.setTag(R.id.shoule_load_img_url,url);
        String urlBind= (String) img.getTag(R.id.img_url);

        // The placeholder image is set only when the view is not already showing this url, so
        // repeating a request for the displayed url keeps the current bitmap.
        if(TextUtils.isEmpty(urlBind)||!url.equals(urlBind)) {
            img.setImageResource(resId);
        }

        if(NetworkUtils.shouldLoadThumbnail(true)){
            // defImg and errorImg are passed to override() as the target width and height. This
            // branch differs from the one below only in using ImageRequest as the model loader.
            Glide.with(context).using(new ImageRequest()).load(url).asBitmap().placeholder(resId).diskCacheStrategy(DiskCacheStrategy.ALL).error(resId).override(defImg, errorImg).into(new Target<Bitmap>() {
                @Override
                public void getSize(SizeReadyCallback sizeCallback) {

                }

                @Override
                public Request getRequest() {
                    return null;
                }

                @Override
                public void setRequest(Request request) {

                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // Clearing the loaded flag and the displayed-url tag marks the view as showing
                    // no url while the load runs.
                    img.setTag(R.id.tag_image_loaded,false);
                    img.setTag(R.id.img_url,"");
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    // Applies the bitmap only if the view still wants this url, then records the
                    // url as loaded and displayed.
                    if(((String) img.getTag(R.id.shoule_load_img_url)).equals(url)) {
                        img.setImageBitmap(resource);
                        img.setTag(R.id.tag_image_loaded,true);
                        img.setTag(R.id.img_url,url);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onDestroy() {

                }
            });
        } else {
            Glide.with(context).load(url).asBitmap().placeholder(resId).diskCacheStrategy(DiskCacheStrategy.ALL).error(resId).override(defImg, errorImg).into(new Target<Bitmap>() {
                @Override
                public void getSize(SizeReadyCallback sizeCallback) {

                }

                @Override
                public Request getRequest() {
                    return null;
                }

                @Override
                public void setRequest(Request request) {

                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    img.setTag(R.id.tag_image_loaded,false);
                    img.setTag(R.id.img_url,"");
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    if(((String) img.getTag(R.id.shoule_load_img_url)).equals(url)) {
                        img.setImageBitmap(resource);
                        img.setTag(R.id.tag_image_loaded,true);
                        img.setTag(R.id.img_url,url);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onDestroy() {

                }
            });
        }
    }

}
