/*
 * Draws the ImageView's normal content, clears it outside a rounded rectangle covering the whole
 * view, then strokes an optional border inside the same edge. With neither a radius nor a border
 * it draws as a plain ImageView. The bounds rectangle is reused on each draw: it is set to the
 * view's size for clipping and then inset for the border.
 */
package com.evvenix.custom.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvenix.res.R;

/**
 * An ImageView whose content (drawn with its own scale type) is cut to a rounded rectangle of
 * riv_corner_radius, with an optional border of riv_border_width / riv_border_color.
 */
public class RoundedImageView extends ImageView {
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outsidePath = new Path();
    private final RectF bounds = new RectF();

    private float cornerRadius;
    private float borderWidth;
    private int borderColor = Color.BLACK;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
            borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
            borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
            a.recycle();
        }
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A plain ImageView draw when neither rounding nor a border is set.
        if (cornerRadius <= 0 && borderWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Covers the full view, padding included, so the corners are cut at the view's edge.
        bounds.set(0, 0, getWidth(), getHeight());
        // The image is drawn into a layer, then everything outside the rounded rectangle is
        // cleared from that layer before it is put on the canvas.
        int save = canvas.saveLayer(bounds, null);
        super.onDraw(canvas);
        outsidePath.reset();
        outsidePath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Inverse winding fills everything outside the rounded rectangle, so the CLEAR paint
        // erases only the corners.
        outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(outsidePath, clearPaint);
        // Restoring puts the clipped layer onto the canvas; the border is then drawn outside the
        // layer so it is not cleared.
        canvas.restoreToCount(save);

        if (borderWidth > 0) {
            float half = borderWidth / 2f;
            // The stroke is centred on its path, so insetting by half keeps the whole border
            // inside the view; a 4 px border insets by 2.
            bounds.inset(half, half);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Shrinking the radius by half the stroke makes the border's outer edge follow the
            // clipped curve; radius 10 and border 4 give 8, and zero is the floor.
            float radius = Math.max(0, cornerRadius - half);
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
    }
}
