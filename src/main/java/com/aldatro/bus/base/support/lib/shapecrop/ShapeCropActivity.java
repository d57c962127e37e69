/*
 * Decodes the intent's uri once into a downsampled, upright bitmap kept for the activity's life,
 * and shows it in a ShapeCropView that is its own base matrix provider, so the image starts out
 * covering the crop box while a TouchHandler drives moves and zooms. On Done, sourceRect maps the
 * box back through the inverse of the view's image matrix into bitmap pixels on the main thread.
 * An AsyncTask then copies that region and writes it as JPEG into a TempFileManager file. The
 * cropping flag, shared by submitCrop, the task and onDestroy, blocks a second submit and keeps
 * the bitmap alive while the task reads it.
 */
package com.aldatro.bus.base.support.lib.shapecrop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aldatro.bus.base.R;
import com.aldatro.bus.base.support.component.cache.TempFileManager;
import com.aldatro.bus.base.support.component.imagecrop.PhotoCropActivity;
import com.aldatro.bus.base.support.component.imagecrop.TouchHandler;
import com.aldatro.bus.base.support.component.imagecrop.TransformImageView;
import com.evvenix.base.BitmapCodec;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Crops an image to a box of a given aspect ratio. The image (extra {@link #EXTRA_IMAGE_URI}, a
 * file or content uri) covers the box and can be moved, and zoomed when extra {@link #EXTRA_SCALE}
 * is true; with aspectX and aspectY the box has that shape, without them it takes the whole
 * screen. "Done" writes the part inside the box to a temporary JPEG file and returns its uri as
 * {@link #EXTRA_CROP_IMAGE_URI} with RESULT_OK.
 */
public class ShapeCropActivity extends BaseActivity {
    /**
     * The image uri is read as a Parcelable Uri, the aspect extras as ints where 0 means no ratio,
     * and the scale extra as a boolean that defaults to false.
     */
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_CROP_IMAGE_URI = "crop_image_uri";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_SCALE = "scale";

    private static final String TAG = "ShapeCropActivity";
    /** Longest side the image is decoded at. */
    private static final int MAX_DECODE_SIDE = 1280;
    /**
     * Upper end of the user zoom range when EXTRA_SCALE is true; otherwise the range is pinned to
     * 1..1.
     */
    private static final int MAX_ZOOM = 4;
    /**
     * Quality on compress's 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    private ShapeCropView cropView;
    private TouchHandler touchHandler;
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    /**
     * True from the start of a save task until its onPostExecute.
     */
    private boolean cropping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_crop);
        setActionBar();
        setTitle("");

        Uri uri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        // A missing or zero value on either side leaves the box as the whole margin-inset view.
        aspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        aspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
        boolean scale = getIntent().getBooleanExtra(EXTRA_SCALE, false);

        // A null bitmap ends the activity with RESULT_CANCELED, so the caller gets no result uri.
        bitmap = decode(uri);
        if (bitmap == null) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.load_local_photo_error));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        touchHandler = new TouchHandler(this, 1);
        cropView = new ShapeCropView(this);
        // Without adjustable every zoom and move is ignored; the view supplies its own base matrix
        // so the image is placed to cover the box rather than fit the view.
        cropView.setAdjustable(true);
        cropView.setScaleRange(1f, scale ? MAX_ZOOM : 1f);
        cropView.setBaseMatrixProvider(cropView);
        // The view has no size yet, so the base matrix and crop box are first computed when layout
        // gives it one.
        cropView.setImageBitmap(bitmap);
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchHandler.onTouch((TransformImageView) v, event);
            }
        });
        // The handler gets the same Rect object that layoutCropRect later fills in place, so it
        // sees the box once layout has run.
        touchHandler.setCropRect(cropView.cropRect);
        FrameLayout root = (FrameLayout) findViewById(R.id.shape_crop_root);
        root.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While a save task runs, saveCrop still reads this bitmap on a background thread, so it
        // is not recycled then.
        if (!cropping && bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes without setting a result, which leaves the default RESULT_CANCELED.
        if (id == R.id.crop_done) {
            submitCrop();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes the image at most MAX_DECODE_SIDE on its longer side, turned upright by its EXIF
     * orientation. Null when it cannot be read.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = getContentResolver();
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the stream is then closed and reopened
            // because decoding consumed it.
            options.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // The sample doubles until both sides fit, e.g. 4000x3000 tries 1 and 2 (2000 is still
            // over 1280) and stops at 4, giving about 1000x750.
            int sample = 1;
            while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                return null;
            }
            int rotation = PhotoCropActivity.readExifRotation(BitmapCodec.getPathFromUri(this, uri));
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix,
                        true);
                // Only recycle the unrotated bitmap when createBitmap made a new one, so the
                // bitmap returned is never a recycled one.
                if (rotated != decoded) {
                    decoded.recycle();
                }
                decoded = rotated;
            }
            return decoded;
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + uri, e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory decoding " + uri);
        } finally {
            // Closes whichever stream is still open, whether the try ended early or after the
            // second decode.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The box mapped back into the bitmap's pixels, clipped to the bitmap.
     */
    private Rect sourceRect() {
        // The image matrix is the base matrix followed by the user transform, mapping bitmap
        // pixels to view coordinates; its inverse takes the box back to pixels.
        Matrix inverse = new Matrix();
        if (!cropView.getImageMatrix().invert(inverse)) {
            return null;
        }
        RectF region = new RectF(cropView.cropRect);
        inverse.mapRect(region);
        // E.g. base scale 0.5 with no translation or user transform: box (100,200)-(500,600) maps
        // to pixels (200,400)-(1000,1200). After a rotation mapRect gives the axis-aligned bounds
        // of the mapped box, so the cut is that bounding rectangle.
        Rect source = new Rect(Math.round(region.left), Math.round(region.top), Math.round(region.right),
                Math.round(region.bottom));
        // intersect clips the region to the bitmap, e.g. a right edge of 1300 on a 1000-wide
        // bitmap becomes 1000, and returns false when they do not overlap at all.
        if (!source.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || source.isEmpty()) {
            return null;
        }
        return source;
    }

    private void submitCrop() {
        // Ignored while a save is running, when the view was never built because decoding failed,
        // or before layout has sized the box.
        if (cropping || cropView == null || cropView.cropRect.isEmpty()) {
            return;
        }
        // Computed here on the main thread because it reads the view's live matrix; the task
        // receives only the finished Rect.
        final Rect source = sourceRect();
        if (source == null) {
            ToastUtils.showShortToast(this, "裁剪失败，请重试!");
            return;
        }
        cropping = true;
        new AsyncTask<Object, Integer, File>() {
            @Override
            protected File doInBackground(Object... params) {
                return saveCrop(source);
            }

            @Override
            protected void onPostExecute(File file) {
                // A finished file returns its file uri and closes the activity; a failure only
                // toasts, and not at all if the activity is already finishing.
                cropping = false;
                if (file != null) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_CROP_IMAGE_URI, Uri.fromFile(file));
                    setResult(RESULT_OK, data);
                    finish();
                } else if (!isFinishing()) {
                    ToastUtils.showShortToast(ShapeCropActivity.this, "裁剪失败，请重试!");
                }
            }
        }.execute();
    }

    private File saveCrop(Rect source) {
        // A random name with replace true gives each crop a fresh empty file instead of reusing an
        // earlier one.
        File file = TempFileManager.getInstance(getApplicationContext()).createFile(
                UUID.randomUUID().toString() + ".jpg", true);
        if (file == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            // The source rect is already clipped to the bitmap, so these bounds stay inside it.
            Bitmap cropped = Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
            out = new FileOutputStream(file);
            boolean written = cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            // createBitmap can hand back the source bitmap itself, so recycling is limited to a
            // new copy.
            if (cropped != bitmap) {
                cropped.recycle();
            }
            return written ? file : null;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory cropping");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The image under a dimmed frame with the crop box cut out. Its base matrix makes the image
     * cover the box, centred on it.
     */
    private class ShapeCropView extends TransformImageView implements TransformImageView.BaseMatrixProvider {
        /**
         * Package visible so the activity and touch handler share this one object; empty until the
         * first layout fills it.
         */
        final Rect cropRect = new Rect();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int margin;

        ShapeCropView(Context context) {
            super(context);
            // Converts dp to pixels, e.g. density 3 gives a 48 px margin and a 6 px stroke.
            margin = Math.round(16 * context.getResources().getDisplayMetrics().density);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(0xFFFFFFFF);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * The largest box of the aspect ratio inside the view less its margin, centred; without a
         * ratio, all of that space.
         */
        private void layoutCropRect(int width, int height) {
            // E.g. a 1080x1920 view, margin 48, ratio 1:1: available 984x1824; since 984 <= 1824
            // the box is 984x984 at left 48, top (1920-984)/2 = 468.
            int availableWidth = Math.max(0, width - 2 * margin);
            int availableHeight = Math.max(0, height - 2 * margin);
            int boxWidth = availableWidth;
            int boxHeight = availableHeight;
            if (aspectX > 0 && aspectY > 0) {
                // Cross-multiplying in long keeps large aspect values from overflowing int.
                if ((long) availableWidth * aspectY <= (long) availableHeight * aspectX) {
                    boxHeight = (int) ((long) availableWidth * aspectY / aspectX);
                } else {
                    boxWidth = (int) ((long) availableHeight * aspectX / aspectY);
                }
            }
            int left = (width - boxWidth) / 2;
            int top = (height - boxHeight) / 2;
            cropRect.set(left, top, left + boxWidth, top + boxHeight);
        }

        @Override
        public Matrix getBaseMatrix(TransformImageView view, int imageWidth, int imageHeight, int clipWidth,
                                    int clipHeight, Matrix baseMatrix) {
            // The box is recomputed on every base matrix update, which is where cropRect gets its
            // value.
            layoutCropRect(clipWidth, clipHeight);
            // The larger ratio makes the image cover the box, e.g. 1000x750 into 984x984 takes
            // max(0.984, 1.312) = 1.312, giving 1312x984 with the extra 328 px width split evenly
            // past both sides.
            float scale = Math.max(cropRect.width() / (float) imageWidth, cropRect.height() / (float) imageHeight);
            baseMatrix.reset();
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(cropRect.exactCenterX() - imageWidth * scale / 2f,
                    cropRect.exactCenterY() - imageHeight * scale / 2f);
            return baseMatrix;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Before the first layout the box is empty, so only the image is drawn.
            if (cropRect.isEmpty()) {
                return;
            }
            int saveCount = canvas.save();
            // Clipping out the box dims everything except it; 0x66 alpha is about 40% black.
            canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
            canvas.drawColor(0x66000000);
            canvas.restoreToCount(saveCount);
            // Drawn after the restore so the frame is not clipped away with the box.
            canvas.drawRect(cropRect, framePaint);
        }
    }
}
