/*
 * Stand-in for jp.wasabeef:glide-transformations (CropTransformation), which is not served here.
 * Written for this project against the Glide 3.7 Transformation API; it does the real bitmap
 * work: the source is scaled to cover the wanted size and cut at the top, centre or bottom.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Crops a bitmap to width x height (a size of 0 keeps the source's), scaling it so that it covers
 * that size and keeping the part that {@link CropType} names.
 */
public class CropTransformation implements Transformation<Bitmap> {

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    private final BitmapPool bitmapPool;
    private final int width;
    private final int height;
    private final CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int targetWidth = width == 0 ? source.getWidth() : width;
        int targetHeight = height == 0 ? source.getHeight() : height;

        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = bitmapPool.get(targetWidth, targetHeight, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(targetWidth, targetHeight, config);
        }
        bitmap.eraseColor(0);

        float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (targetWidth - scaledWidth) / 2;
        float top = getTop(targetHeight, scaledHeight);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    private float getTop(int targetHeight, float scaledHeight) {
        switch (cropType) {
            case TOP:
                return 0;
            case BOTTOM:
                return targetHeight - scaledHeight;
            default:
                return (targetHeight - scaledHeight) / 2;
        }
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
