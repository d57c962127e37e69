package com.evvenix.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvenix.res.R;

/**
 * An ImageView that shows its image centre-cropped into a circle (the largest one that fits inside
 * the padding), with an optional ring around it (civ_border_width / civ_border_color).
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    private int borderWidth;
    private int borderColor = Color.BLACK;

    /** The bitmap the shader was built from, and a reused buffer for drawables that are not bitmaps. */
    private Bitmap shaderBitmap;
    private Bitmap renderBuffer;
    private int shaderWidth;
    private int shaderHeight;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        float outerRadius = Math.min(contentWidth, contentHeight) / 2f;
        float imageRadius = outerRadius - borderWidth;

        Bitmap bitmap = drawable == null ? null : toBitmap(drawable);
        if (bitmap != null && imageRadius > 0) {
            updateShader(bitmap, cx, cy, imageRadius);
            canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
        }
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (or the view's, when it has none) into a buffer that is reused between draws.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (renderBuffer == null || renderBuffer.getWidth() != width || renderBuffer.getHeight() != height) {
            renderBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        renderBuffer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(renderBuffer);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return renderBuffer;
    }

    /**
     * Scales the bitmap so that its shorter side covers the circle's diameter and centres it on
     * the circle (a centre crop).
     */
    private void updateShader(Bitmap bitmap, float cx, float cy, float radius) {
        if (bitmap != shaderBitmap || getWidth() != shaderWidth || getHeight() != shaderHeight) {
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            shaderBitmap = bitmap;
            shaderWidth = getWidth();
            shaderHeight = getHeight();
        }
        float diameter = radius * 2;
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
    }
}
