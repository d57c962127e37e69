/*
 * Lets the user pan, zoom and rotate an image behind a fixed rectangular or circular frame, then
 * writes the framed part to a temporary JPEG and returns its path as the activity result.
 * parseIntent reads the intent extras that set the frame size, mask shape and optional min/max
 * output size, and it must run before the CropOverlayView is built because the view reads those
 * fields. The bitmap is decoded on a background task and handed to the view, and the view's
 * touches go to a TouchHandler that receives the frame rectangle from onLayout. On submit, a
 * second background task runs cropImage and saveCroppedBitmap, then finishes with RESULT_OK or
 * shows a toast.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.BitmapCodec;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.LoadingDialog;
import com.evvenix.utils.Logger;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.VersionUtils;
import com.aldatro.bus.base.R;
import com.aldatro.bus.base.support.component.cache.ExceptionManager;
import com.aldatro.bus.base.support.component.cache.TempFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片裁剪页面，可指定裁剪后的图片尺寸
 */
public class PhotoCropActivity extends BaseActivity {

    /**
     * Key used both ways: on input it holds the source image path when the intent carries no data
     * Uri, and in the result it holds the saved JPEG path.
     */
    public static final String EXTRA_IMAGE_URL = "CROP_IMAGE_URL";

    public static final String EXTRA_UPLOAD_RSP_DATA = "upload_rsp_data";

    /**
     * Requested frame width in pixels; zero or negative means a square frame of the largest size
     * that fits the screen.
     */
    public static final String EXTRA_IMAGE_WIDTH = "CROP_IMAGE_WIDTH";

    public static final String EXTRA_IMAGE_HEIGHT = "CROP_IMAGE_HEIGHT";

    /**
     * Min and max are read only when no frame width is given; both nonzero enables
     * FitCenterTransform, and either nonzero makes cropImage produce a square output clamped
     * between them.
     */
    public static final String EXTRA_IMAGE_MIN_SIZE = "CROP_IMAGE_MIN_SIZE";

    public static final String EXTRA_IMAGE_MAX_SIZE = "CROP_IMAGE_MAX_SIZE";

    /**
     * Pixels subtracted from the screen width when computing the largest frame; defaults to 40dp.
     */
    public static final String EXTRA_MASK_HORIZONTAL_PADDING = "CLIP_MASK_HORIZATAL_PADDING";

    public static final String EXTRA_MASK_VERTICAL_PADDING = "CLIP_MASK_VERTICAL_PADDING";

    /**
     * Takes MASK_TYPE_RECT or MASK_TYPE_CIRCLE; any other value leaves the rectangle mask.
     */
    public static final String EXTRA_MASK_TYPE = "clip_mask_type";

    public static final int MASK_TYPE_RECT = 1;

    public static final int MASK_TYPE_CIRCLE = 2;

    /**
     * Opaque caller value that is passed back unchanged in the result intent.
     */
    public static final String EXTRA_FROM_WHERE = "FROM_WHERE";

    /**
     * Initial value only; parseIntent always overwrites both frame dimensions.
     */
    public static final int DEFAULT_CLIP_SIZE = 240;

    private static final String TAG = "PhotoCropActivity";

    /**
     * Bound to the main looper, so dismissProgress can be called from onStop or onPostExecute and
     * the dismiss still runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Pixels the frame is lifted above the view's center; onLayout and cropImage both subtract it,
     * so the saved area matches the drawn frame only while both use this value.
     */
    private static final int VERTICAL_OFFSET = 36;

    private String sourcePath;

    /**
     * Assigned on the background thread in loadImage and read in onPostExecute and onDestroy.
     */
    private Bitmap bitmap;

    protected String outputPath;

    private CropOverlayView cropView;

    protected LoadingDialog progressDialog;

    private TouchHandler touchHandler;

    /**
     * Copied into cropView by initCropView, so parseIntent has to set it first.
     */
    private MaskType maskType = MaskType.RECT;

    private int clipWidth = DEFAULT_CLIP_SIZE;

    private int clipHeight = DEFAULT_CLIP_SIZE;

    /**
     * Zero means no limit was requested; parseIntent clamps negative extras to zero.
     */
    private int minSize = 0;

    private int maxSize = 0;

    /**
     * True while cropImage renders on the background thread; onDestroy skips recycling the bitmap
     * during that time so the render never reads a recycled bitmap.
     */
    private boolean drawing = false;

    /**
     * Total rotation applied to the view, kept in 0..270 by the rotate methods; cropImage uses it
     * to rotate the output in min/max mode.
     */
    private int rotationDegrees = 0;

    protected int fromWhere = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        setActionBar();
        setTitle("上传头像");

        fromWhere = getIntent().getIntExtra(EXTRA_FROM_WHERE, 0);
        bindControlButtons();

        initCropView();

        Logger.debug(TAG, "onCreatePhotoCropActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reference is dropped so the next submitCrop builds a fresh dialog instead of reusing
        // one from a stopped activity.
        dismissProgress(progressDialog);

        progressDialog = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When a crop is still drawing, the bitmap is left for the garbage collector instead of
        // being recycled under it.
        if (!drawing && bitmap != null) {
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

        // The menu's done item and the banner's operate button both lead to the same submitCrop
        // path.
        if (id == R.id.crop_done) {
            submitCrop();
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the rotate and zoom buttons; each action checks for a loaded drawable, so presses
     * before the image loads do nothing.
     */
    private void bindControlButtons() {
        ExtendImageView rotateButtonRight = (ExtendImageView) findViewById(R.id.rotateBtnRight);
        rotateButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateRight();
            }
        });
        rotateButtonRight.setMaskDrawable(R.drawable.selector_crop_btn_mask);


        ExtendImageView zoomInButton = (ExtendImageView) findViewById(R.id.zoominButton);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });
        zoomInButton.setMaskDrawable(R.drawable.selector_crop_btn_mask);


        ExtendImageView zoomOutButton = (ExtendImageView) findViewById(R.id.zoomoutButton);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        zoomOutButton.setMaskDrawable(R.drawable.selector_crop_btn_mask);
    }


    /**
     * Decodes the bitmap off the main thread and returns its EXIF rotation, which onPostExecute
     * applies. An empty path or a missing file returns 0 and leaves bitmap null, so no image is
     * shown.
     */
    public void loadImage(final String path) {

        new AsyncTask<Object, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {

                int exifRotation = 0;
                if (TextUtils.isEmpty(path)) {
                    return exifRotation;
                }
                File file = new File(path);
                if (!file.exists()) {
                    return 0;
                }
                // The initial rotation for the loaded bitmap
                try {
                    bitmap = ImageCropHelper.decodeBitmap(path);
                    if (null != bitmap) {
                        exifRotation = readExifRotation(path);
                    }
                } catch (OutOfMemoryError e) {
                    ExceptionManager.getInstance().forceGc(e);
                    try {
                        Bitmap.Config config = Bitmap.Config.RGB_565;
                        bitmap = ImageCropHelper.decodeBitmap(path, config);
                        if (null != bitmap) {
                            exifRotation = readExifRotation(path);
                        }
                    } catch (OutOfMemoryError e2) {
                        ExceptionManager.getInstance().forceGc(e);
                    } catch (Exception e3) {
                    }
                } catch (Exception e1) {
                }
                return exifRotation;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Does nothing when the decode failed or the activity is closing, so no image is
                // set on a view that is going away.
                if (bitmap == null || isFinishing()) {
                    return;
                }
                cropView.setImageBitmap(bitmap);
                // Turns the view so the photo shows upright, and records the angle so later
                // rotations and cropImage start from it.
                if (result != 0) {
                    cropView.rotate(result);
                    rotationDegrees = result;
                }
            }

        }.execute();


    }


    /**
     * Maps the EXIF orientation tag to clockwise degrees: 3 gives 180, 6 gives 90, 8 gives 270. A
     * missing tag (read as 0), any other value, or a failure to open the EXIF data gives 0.
     */
    public static int readExifRotation(String imagePath) {
        int rotation = 0;
        if (imagePath == null) {
            return rotation;
        }
        if (VersionUtils.getSdkInt() >= 5) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imagePath);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            if (exif != null) {
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                    case 3:
                        rotation = 180;
                        break;
                    case 6:
                        rotation = 90;
                        break;
                    case 8:
                        rotation = 270;
                        break;
                    default:
                        break;
                }
            }
        }
        return rotation;
    }


    /**
     * Sets up the banner's title, back button and operate button; operate starts the same
     * submitCrop flow as the menu item.
     */
    private void initBanner() {
        ((TextView) findViewById(R.id.banner_title)).setText("编辑图片");
        findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button operate = (Button) findViewById(R.id.operate);
        operate.setText("使用");
        operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCrop();
            }
        });
    }


    /**
     * Shows the loading dialog and saves the crop on a background task. On success it returns the
     * output path and fromWhere as RESULT_OK and finishes; on failure it shows a toast unless the
     * activity is already closing.
     */
    private void submitCrop() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show();
        new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return saveCroppedBitmap();
            }

            @Override
            protected void onPostExecute(Boolean result) {

                dismissProgress(progressDialog);

                progressDialog = null;
                if (result) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_IMAGE_URL, outputPath);
                    data.putExtra(EXTRA_FROM_WHERE, fromWhere);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (!isFinishing()) {
                    ToastUtils.showShortToast(PhotoCropActivity.this, "裁剪失败，请重试!");
                }
            }
        }.execute();
    }


    /**
     * Builds the crop view from the values parseIntent sets, so that call has to come first. The
     * view goes in at index 0, behind the other children of rootLayout, and fills the whole
     * container.
     */
    public void initCropView() {
        parseIntent();

        touchHandler = new TouchHandler(this, 2);
        FrameLayout container = (FrameLayout) findViewById(R.id.rootLayout);
        RelativeLayout crop_btn_layout = (RelativeLayout) findViewById(R.id.btn_layout);
        cropView = new CropOverlayView(this);

        int color = getResources().getColor(R.color.l_10);
        // Passing the same color three times gives the frame stroke a single solid color.
        cropView.setGradientColors(color, color, color);
        container.addView(cropView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        cropView.setAdjustable(true);
        cropView.maskType = maskType;
        // The fit-center base matrix is used only when both a minimum and a maximum output size
        // were given.
        if (minSize != 0 && maxSize != 0) {
            cropView.setBaseMatrixProvider(new FitCenterTransform());
        }

        loadImage(sourcePath);
        // Every touch on the image goes to touchHandler, which works against the crop rectangle
        // set in onLayout.
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchHandler.onTouch((TransformImageView) v, event);
            }
        });

    }

    /**
     * Resolves the source path, first from the data Uri and otherwise from EXTRA_IMAGE_URL, then
     * sizes the frame. The largest frame is min(screenWidth - hPad, screenHeight - vPad); for
     * example, a 1080x1920 screen with 120px padding gives min(960, 1800) = 960.
     */
    private void parseIntent() {
        Uri sourceUri = getIntent().getData();
        Bundle extras = getIntent().getExtras();
        if (sourceUri != null) {
            sourcePath = BitmapCodec.getPathFromUri(this, sourceUri);
        } else if (extras != null) {
            sourcePath = extras.getString(EXTRA_IMAGE_URL);
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int horizonPadding = getIntent().getIntExtra(EXTRA_MASK_HORIZONTAL_PADDING, DensityUtils.dip2px(this, 40f));
        int verticalPadding = getIntent().getIntExtra(EXTRA_MASK_HORIZONTAL_PADDING, DensityUtils.dip2px(this, 40f));
        int MAX_CLIP_SIZE = Math.min(screenWidth - horizonPadding, screenHeight - verticalPadding);
        clipWidth = getIntent().getIntExtra(EXTRA_IMAGE_WIDTH, 0);
        clipHeight = getIntent().getIntExtra(EXTRA_IMAGE_HEIGHT, 0);
        // With no width, the frame becomes a square of the largest size. Otherwise only the width
        // is capped, for example 1200 becomes 960, and a missing height copies the width while a
        // positive height is kept as given.
        if (clipWidth <= 0) {
            clipWidth = clipHeight = MAX_CLIP_SIZE;
            minSize = getIntent().getIntExtra(EXTRA_IMAGE_MIN_SIZE, 0);
            minSize = Math.max(0, minSize);
            maxSize = getIntent().getIntExtra(EXTRA_IMAGE_MAX_SIZE, 0);
            maxSize = Math.max(0, maxSize);
        } else {
            clipWidth = Math.min(clipWidth, MAX_CLIP_SIZE);
            if (clipHeight <= 0) {
                clipHeight = clipWidth;
            }
        }
        // An unrecognized value falls through the switch and keeps the current maskType, which
        // starts as RECT.
        int type = getIntent().getIntExtra(EXTRA_MASK_TYPE, MASK_TYPE_RECT);
        switch (type) {
            case MASK_TYPE_RECT:
                maskType = MaskType.RECT;
                break;

            case MASK_TYPE_CIRCLE:
                maskType = MaskType.CIRCLE;
                break;
        }

    }

    /**
     * Scales the image so its shorter side equals clipWidth and centers it horizontally; it
     * centers vertically only when the scaled height fits clipHeight, and otherwise aligns the
     * top. For example, 1200x800 into 960x960 gives scale 1.2, size 1440x960 and translate (-240,
     * 0). It also limits user zoom to 1x to 4x.
     */
    public static class FitCenterTransform implements TransformImageView.BaseMatrixProvider {

        @Override
        public Matrix getBaseMatrix(TransformImageView view, int imageWidth, int imageHeight,
                                   int clipWidth, int clipHeight, Matrix baseMatrix) {
            view.setScaleRange(1f, 4f);
            float scale;
            if (imageHeight > imageWidth) {
                scale = clipWidth / (float) imageWidth;
            } else {
                scale = clipWidth / (float) imageHeight;
            }
            baseMatrix.reset();
            baseMatrix.postScale(scale, scale);
            if (imageHeight * scale > clipHeight) {
                baseMatrix.postTranslate((clipWidth - imageWidth * scale) / 2F, 0);
            } else {
                baseMatrix.postTranslate(
                        (clipWidth - imageWidth * scale) / 2F, (clipHeight - imageHeight * scale) / 2F);
            }
            return baseMatrix;
        }
    }

    private enum MaskType {
        RECT,
        CIRCLE
    }


    /**
     * Runs on the background thread started by submitCrop. It crops with drawing set, then writes
     * a JPEG at quality 95 to a temp file with a random UUID name. It returns false when cropping
     * yields null or runs out of memory, when no file can be created, or when the stream fails.
     * outputPath is set as soon as the file exists, so only a true return means it holds a
     * finished image.
     */
    public boolean saveCroppedBitmap() {
        boolean saved = false;
        drawing = true;
        Bitmap cropped = null;
        try {
            cropped = cropView.cropImage();
        } catch (OutOfMemoryError oom) {
            ExceptionManager.getInstance().forceGc(oom);
            Logger.error(TAG, oom.getMessage());
        }
        drawing = false;
        if (cropped == null) {
            return saved;
        }
        File file = TempFileManager.getInstance(getApplicationContext()).createFile(
                UUID.randomUUID().toString(), true);
        if (file != null) {
            outputPath = file.getPath();
        } else {
            return saved;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            cropped.recycle();
            saved = true;
        } catch (FileNotFoundException e) {
            Logger.debug(TAG, e.getMessage());
        } catch (OutOfMemoryError e3) {
            ExceptionManager.getInstance().forceGc(e3);
            Logger.debug(TAG, e3.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                }
            }
        }
        return saved;
    }

    /**
     * The drawable check makes zoom a no-op until the bitmap has been set.
     */
    private void zoomIn() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.zoomIn();
        }
    }

    private void zoomOut() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.zoomOut();
        }
    }

    /**
     * Keeps rotationDegrees in 0..270; for example, 270 + 90 reaches 360 and is reset to 0.
     */
    private void rotateRight() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.rotate(90f);
            rotationDegrees += 90;
            if (rotationDegrees == 360) {
                rotationDegrees = 0;
            }
        }

    }

    /**
     * Keeps rotationDegrees in 0..270; for example, 0 - 90 gives -90, which wraps to 270.
     */
    private void rotateLeft() {
        if (cropView != null && cropView.getDrawable() != null) {
            cropView.rotate(-90.0f);
            rotationDegrees -= 90;
            if (rotationDegrees < 0) {
                rotationDegrees += 360;
            }
        }
    }


    /**
     * Rotates the canvas about the center of a width x height area. It moves the origin to the
     * center, rotates, then moves back by half the size, with width and height swapped for odd
     * multiples of 90. For example, a 400x400 area at 90 degrees gives translate(200,200),
     * rotate(90), translate(-200,-200).
     */
    private static void rotateCanvas(Canvas canvas, int width, int height, int degrees) {
        canvas.translate(width / 2, height / 2);
        canvas.rotate((float) degrees);
        if (((degrees / 90) & 1) == 0) {
            canvas.translate((float) (-width / 2), (float) (-height / 2));
        } else {
            canvas.translate((float) (-height / 2), (float) (-width / 2));
        }
    }

    /**
     * Dismisses the dialog on the main thread only if the activity is not finishing and the dialog
     * is still showing; any exception thrown by dismiss is ignored.
     */
    protected void dismissProgress(final LoadingDialog dialog) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!PhotoCropActivity.this.isFinishing() && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Image view that dims everything outside the frame, strokes the frame edge, and produces the
     * cropped bitmap. It reads the activity's frame size, size limits, rotation and touchHandler.
     */
    private class CropOverlayView extends TransformImageView {
        final Rect cropRect = new Rect();
        final Paint overlayPaint = new Paint();
        /**
         * Cleared while cropImage renders the view, so the dimming and the stroke are not copied
         * into the output.
         */
        boolean drawOverlay = true;
        MaskType maskType = MaskType.RECT;
        private LinearGradient gradient;
        private int[] gradientColors;

        public CropOverlayView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @SuppressLint("NewApi")
        public CropOverlayView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public CropOverlayView(Context context) {
            this(context, null);
        }

        /**
         * The gradient runs horizontally from x=0 to clipWidth in view coordinates and clamps
         * beyond that range.
         */
        public void setGradientColors(int centerColor, int edgeColor, int centerColor2) {
            gradientColors = new int[]{centerColor, edgeColor, centerColor2};
            gradient = new LinearGradient(0f, 0f, clipWidth, 0f, gradientColors, null, Shader.TileMode.CLAMP);
        }

        /**
         * Centers the frame horizontally and lifts it by VERTICAL_OFFSET. For example, a 1080x1700
         * view with a 960 frame gives left 60, right 1020, top 334 and bottom 1294. The rectangle
         * is then handed to touchHandler so gestures use the current frame.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            Logger.debug(TAG, "WIDTH1: " + getWidth() + " getHeight()" + getHeight());
            Logger.debug(TAG, "mClipWidth: " + clipWidth + " mClipHeight" + clipHeight);
            cropRect.left = (getWidth() - clipWidth) / 2;
            cropRect.right = (getWidth() + clipWidth) / 2;
            cropRect.top = (getHeight() - clipHeight) / 2 - VERTICAL_OFFSET;
            cropRect.bottom = (getHeight() + clipHeight) / 2 - VERTICAL_OFFSET;
            touchHandler.setCropRect(cropRect);
        }

        /**
         * Draws the image first, then fills everything outside the frame with translucent black,
         * restores the clip, and strokes the frame edge with the gradient paint.
         */
        @TargetApi(11)
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (drawOverlay) {
                overlayPaint.setStyle(Paint.Style.STROKE);
                overlayPaint.setAntiAlias(true);

                overlayPaint.setStrokeWidth(DensityUtils.dip2px(getContext(), 1.5f));
                overlayPaint.setShader(gradient);

                switch (maskType) {
                    case CIRCLE:
                        int saveCount = canvas.save();
                        Path path = new Path();
                        path.addOval(new RectF(cropRect), Path.Direction.CCW);

                        // If clipping to the oval throws, on API 11 and above the view switches to
                        // a software layer and retries. If that also fails, or the API is below
                        // 11, the dimmed area falls back to the region outside the frame's
                        // bounding rectangle.
                        try {
                            canvas.clipPath(path, Region.Op.DIFFERENCE);
                        } catch (Exception e) {
                            if (Build.VERSION.SDK_INT >= 11) {
                                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                try {
                                    canvas.clipPath(path, Region.Op.DIFFERENCE);
                                } catch (Exception e1) {
                                    canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
                                }
                            } else {
                                canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
                            }
                        }

                        canvas.drawColor(0x66000000);
                        canvas.restoreToCount(saveCount);
                        canvas.drawOval(new RectF(cropRect), overlayPaint);
                        break;

                    case RECT:
                        saveCount = canvas.save();
                        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
                        canvas.drawColor(0x66000000);
                        canvas.restoreToCount(saveCount);
                        // The right edge of the stroke is drawn one pixel inside cropRect.right.
                        canvas.drawRect(cropRect.left, cropRect.top, cropRect.right - 1, cropRect.bottom, overlayPaint);
                        break;
                }
            }
        }

        /**
         * Without size limits, it renders the view itself into a clipWidth x clipHeight ARGB_8888
         * bitmap, shifting the frame's top-left corner to the origin with the overlay switched
         * off, so the output matches the frame pixel for pixel. With limits, it maps the frame
         * back through the inverted image matrix to get a source rectangle in bitmap pixels. It
         * then draws that rectangle into a square RGB_565 bitmap whose side is the source width
         * clamped between minSize and maxSize; for example, width 500 with limits 200..400 gives
         * 400. It returns null when there is no drawable or the bitmap is missing or recycled.
         */
        public Bitmap cropImage() {
            Bitmap croppedImage = null;
            if (getDrawable() == null) {
                return croppedImage;
            }
            if (minSize == 0 && maxSize == 0) {
                croppedImage = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(croppedImage);

                Logger.debug(TAG, "WIDTH2: " + getWidth() + " getHeight()" + getHeight());
                int x = (getWidth() - clipWidth) / 2;
                // Uses the same formula as cropRect in onLayout, so the rendered area lines up
                // with the visible frame.
                int y = (getHeight() - clipHeight) / 2 - VERTICAL_OFFSET;
                canvas.translate(-x, -y);
                this.drawOverlay = false;
                draw(canvas);
                this.drawOverlay = true;
                canvas.translate(x, y);
            } else {
                int drawableWidth = getDrawable().getIntrinsicWidth();
                int drawableHeight = getDrawable().getIntrinsicHeight();
                int minalignSize = minSize;
                Rect srcRect = new Rect(0, 0, drawableWidth, drawableHeight);
                //              坐标系变换，目标view中的坐标系转到imageview中
                RectF paintRegionInImage = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                Matrix matrix = new Matrix();
                getImageMatrix().invert(matrix);
                matrix.mapRect(paintRegionInImage);
                srcRect.set(Math.round(paintRegionInImage.left), Math.round(paintRegionInImage.top),
                        Math.round(paintRegionInImage.right), Math.round(paintRegionInImage.bottom));
                int cropSize = Math.min(Math.max(srcRect.width(), minSize), maxSize);

                Rect dstRect = new Rect(0, 0, cropSize, cropSize);

                BitmapDrawable drawable = (BitmapDrawable) getDrawable();
                Bitmap bitmap;
                if (drawable != null && (bitmap = drawable.getBitmap()) != null && !bitmap.isRecycled()) {
                    croppedImage = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(croppedImage);
                    // Rotates the output canvas by the view's total rotation before drawing the
                    // source rectangle.
                    if ((rotationDegrees + 360) % 360 != 0) {
                        rotateCanvas(canvas, cropSize, cropSize, rotationDegrees);
                    }
                    Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, p);
                } else {
                    croppedImage = null;
                }
            }
            return croppedImage;
        }

    }


    /**
     * Launches the cropper with request code 3 and does nothing for a null activity or an empty
     * path. The result carries EXTRA_IMAGE_URL and EXTRA_FROM_WHERE.
     */
    public static void start(Activity activity, String currentImg, int clipWidth, int clipHeight, int maskType, int fromWhere) {
        if (null == activity || TextUtils.isEmpty(currentImg)) {
            return;
        }
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, currentImg);
        intent.putExtra(EXTRA_IMAGE_WIDTH, clipWidth);
        intent.putExtra(EXTRA_IMAGE_HEIGHT, clipHeight);
        intent.putExtra(EXTRA_MASK_TYPE, maskType);
        intent.putExtra(EXTRA_FROM_WHERE, fromWhere);
        ActivityLauncher.startActivityForResult(activity, intent, 3);
    }


    /**
     * Builds the same extras as start but returns the intent without launching it, and makes no
     * null or empty check.
     */
    public static Intent createIntent(Activity activity, String currentImg, int clipWidth, int clipHeight, int maskType, int fromWhere) {
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, currentImg);
        intent.putExtra(EXTRA_IMAGE_WIDTH, clipWidth);
        intent.putExtra(EXTRA_IMAGE_HEIGHT, clipHeight);
        intent.putExtra(EXTRA_MASK_TYPE, maskType);
        intent.putExtra(EXTRA_FROM_WHERE, fromWhere);
        return intent;
    }


    /**
     * Uses the rectangle mask and a fromWhere of 0.
     */
    public static void start(Activity activity, String currentImg, int clipWidth, int clipHeight) {
        start(activity, currentImg, clipWidth, clipHeight, MASK_TYPE_RECT, 0);
    }

    /**
     * Square frame of clipSize, with the rectangle mask and a fromWhere of 0.
     */
    public static void start(Activity activity, String currentImg, int clipSize) {
        start(activity, currentImg, clipSize, clipSize, MASK_TYPE_RECT, 0);
    }

}
