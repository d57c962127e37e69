/*
 * Draws an image span centred on the text's vertical midline instead of on the baseline, and
 * widens the line metrics so a taller drawable fits.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resourceId) {
        super(context,resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Baseline plus descent is the text bottom; half the text height up is its middle; half
        // the drawable height up is the drawable's top. E.g. y=100, ascent -30, descent 10,
        // drawable 20 high: 100+10-20-10 = 80, so it spans 80 to 100 around the midline 90.
        int transY = y + fm.descent - (fm.descent - fm.ascent)/2 - (b.getBounds().bottom - b.getBounds().top)/2;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            // E.g. ascent -30, descent 10 gives height 40 and centre -10; a 60-high drawable sets
            // ascent and top to -40, descent and bottom to 20.
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The width is the bounds' right edge, which equals the drawable width when its bounds
        // start at 0.
        return rect.right;
    }
}
