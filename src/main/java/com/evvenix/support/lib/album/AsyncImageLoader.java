package com.evvenix.support.lib.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes grid images off the main thread: the media store thumbnail when there is one, else the
 * image itself scaled down. Results are kept in a memory cache by image path and delivered on the
 * main thread.
 */
public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";

    /** Shared by every loader: a quarter of the heap for decoded grid images. */
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 4)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls back with the bitmap for imagePath; the callback gets imagePath as its first param so
     * it can check that the view still shows that image.
     */
    public void loadImage(final ImageView view, final String thumbnailPath, final String imagePath,
                          final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Bitmap cached = cache.get(imagePath);
        if (cached != null) {
            if (callback != null) {
                callback.onImageLoaded(view, cached, imagePath);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(thumbnailPath, imagePath);
                if (bitmap != null) {
                    cache.put(imagePath, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onImageLoaded(view, bitmap, imagePath);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String thumbnailPath, String imagePath) {
        try {
            if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).isFile()) {
                Bitmap thumbnail = BitmapFactory.decodeFile(thumbnailPath);
                if (thumbnail != null) {
                    return thumbnail;
                }
            }
            return SampledBitmapDecoder.decodeSampled(imagePath);
        } catch (Exception e) {
            Log.e(TAG, "decode failed: " + imagePath, e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decode out of memory: " + imagePath);
        }
        return null;
    }

    public interface ImageLoadCallback {
        /**
         * params[0] is the image path the load was started for.
         */
        void onImageLoaded(ImageView view, Bitmap bitmap, Object... params);
    }
}
