/*
 * Draws a grey ring, a red arc over it, and an optional centred text, all sized to the smaller
 * padded side of the view. Setters clamp and store values and then invalidate, so onDraw always
 * reads the current max, progress, text and paints. setStrokeWidth gives both ring paints the same
 * width, and onDraw sizes the circle from circlePaint's width alone.
 */
package com.evvenix.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a progress arc that runs clockwise from the top, and a text in its middle. Progress
 * is kept between 0 and the maximum (100 unless set).
 */
public class CircleProgressBar extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int max = 100;
    private int progress;
    private String text;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.RED);
        // Two density-independent pixels, e.g. 6 px on a 3x screen.
        setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(12 * density);
    }

    public void setMax(int max) {
        // At least 1, so the sweep in onDraw never divides by zero; progress is clamped again in
        // case it now exceeds the new max.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // For example, with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        circlePaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = circlePaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // When the padded square is no wider than the stroke there is no room for a ring, so
        // nothing is drawn.
        if (size <= stroke) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the path, so half a stroke is taken off each side; size 100 and
        // stroke 4 give radius 48, putting the outer edge at 50.
        float radius = (size - stroke) / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts at the top and a positive sweep runs clockwise; progress 25 of 100
        // sweeps 90 degrees.
        canvas.drawArc(arcBounds, -90f, 360f * progress / max, false, progressPaint);
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so this centres the glyph box on cy; ascent
            // -11 and descent 3 put the baseline 4 px below cy.
            float baseline = cy - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }
}
