package com.aldatro.bus.base.support.component.imagecrop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * Image view whose image can be zoomed, moved and rotated. The image is drawn through a base
 * matrix, which places it in the view (fit-center unless a {@link BaseMatrixProvider} is set), and
 * a user matrix on top of it holding the zoom, moves and rotations. The user transforms apply only
 * once the view is made adjustable.
 */
public class TransformImageView extends ExtendImageView {

    /** Zoom step of {@link #zoomIn()} and {@link #zoomOut()}. */
    private static final float ZOOM_STEP = 1.25f;

    private static final int ZOOM_DURATION = 200;

    /** Frame interval of the zoom animation. */
    private static final int FRAME_DELAY = 16;

    private Matrix baseMatrix;

    private Matrix userMatrix;

    private Matrix drawMatrix;

    private final float[] matrixValues = new float[9];

    private float minScale = 1f;

    private float maxScale = 3f;

    private boolean adjustable = false;

    private BaseMatrixProvider baseMatrixProvider;

    private ZoomRunner zoomRunner;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        baseMatrix = new Matrix();
        userMatrix = new Matrix();
        drawMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        updateBaseMatrix();
    }

    /**
     * Whether zoom, moves and rotations change the image; while false it stays at its base matrix.
     */
    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
    }

    public void setBaseMatrixProvider(BaseMatrixProvider provider) {
        this.baseMatrixProvider = provider;
        updateBaseMatrix();
    }

    /**
     * The range that pinch zooms settle back into, and that zoomIn/zoomOut stay within.
     */
    public void setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets its src before this class's fields exist.
        if (userMatrix != null) {
            userMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    /**
     * The user zoom: 1 at the base matrix.
     */
    public float getScale() {
        userMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Zooms to the given user scale around the point (px, py) of the view.
     */
    public void setScale(float scale, float px, float py) {
        float current = getScale();
        if (!adjustable || getDrawable() == null || current <= 0 || scale <= 0) {
            return;
        }
        float factor = scale / current;
        userMatrix.postScale(factor, factor, px, py);
        applyMatrix();
    }

    /**
     * Animates the user scale to the given one around (cx, cy) over duration milliseconds.
     */
    public void zoomTo(float scale, float cx, float cy, float duration) {
        if (!adjustable || getDrawable() == null) {
            return;
        }
        if (zoomRunner != null) {
            removeCallbacks(zoomRunner);
        }
        zoomRunner = new ZoomRunner(getScale(), scale, cx, cy, duration);
        zoomRunner.run();
    }

    public void zoomIn() {
        zoomTo(Math.min(getScale() * ZOOM_STEP, maxScale), getWidth() / 2f, getHeight() / 2f, ZOOM_DURATION);
    }

    public void zoomOut() {
        zoomTo(Math.max(getScale() / ZOOM_STEP, minScale), getWidth() / 2f, getHeight() / 2f, ZOOM_DURATION);
    }

    /**
     * Rotates the image clockwise by the given degrees around the view centre.
     */
    public void rotate(float degrees) {
        if (!adjustable || getDrawable() == null) {
            return;
        }
        userMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    /**
     * Moves the image freely.
     */
    public void moveBy(float dx, float dy) {
        if (!adjustable || getDrawable() == null) {
            return;
        }
        userMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * Moves the image without letting an edge come inside the view; a side smaller than the view
     * stays centred.
     */
    public void panBy(float dx, float dy) {
        if (!adjustable || getDrawable() == null) {
            return;
        }
        userMatrix.postTranslate(dx, dy);
        RectF rect = displayRect();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float fixX = 0;
        float fixY = 0;
        if (rect.width() <= width) {
            fixX = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            fixX = -rect.left;
        } else if (rect.right < width) {
            fixX = width - rect.right;
        }
        if (rect.height() <= height) {
            fixY = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            fixY = -rect.top;
        } else if (rect.bottom < height) {
            fixY = height - rect.bottom;
        }
        userMatrix.postTranslate(fixX, fixY);
        applyMatrix();
    }

    /**
     * Where the image is drawn, in view coordinates; null without an image.
     */
    public RectF getDisplayRect() {
        if (getDrawable() == null) {
            return null;
        }
        return displayRect();
    }

    private RectF displayRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        baseMatrix.reset();
        if (baseMatrixProvider != null) {
            Matrix provided = baseMatrixProvider.getBaseMatrix(this, imageWidth, imageHeight, viewWidth, viewHeight,
                    baseMatrix);
            if (provided != null && provided != baseMatrix) {
                baseMatrix.set(provided);
            }
        } else {
            float scale = Math.min(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f, (viewHeight - imageHeight * scale) / 2f);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
        invalidate();
    }

    private class ZoomRunner implements Runnable {
        private final long startTime = SystemClock.uptimeMillis();
        private final float fromScale;
        private final float toScale;
        private final float cx;
        private final float cy;
        private final float duration;

        ZoomRunner(float fromScale, float toScale, float cx, float cy, float duration) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.cx = cx;
            this.cy = cy;
            this.duration = duration;
        }

        @Override
        public void run() {
            float t = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / duration);
            setScale(fromScale + (toScale - fromScale) * t, cx, cy);
            if (t < 1f) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    }

    /**
     * Places the image in the view before any user transform.
     */
    public interface BaseMatrixProvider {
        /**
         * @param clipWidth  the width the image is placed in (the view's, inside its padding)
         * @param clipHeight the height the image is placed in
         * @param baseMatrix a reset matrix to fill and return
         */
        Matrix getBaseMatrix(TransformImageView view, int imageWidth, int imageHeight, int clipWidth,
                             int clipHeight, Matrix baseMatrix);
    }
}
