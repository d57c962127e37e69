/*
 * A text view that draws up to four drawables of configured size around its centred text, and
 * shrinks the text so it fits between the left and right drawables. Drawables and their sizes come
 * from XML attributes or the setters and are kept in three parallel arrays indexed by the side
 * constants. onDraw shifts the canvas so the text and drawables together stay centred, lets the
 * base class draw the text, then places each drawable next to the measured text. autoScaleText
 * reruns when the text or the width changes, always starting from the size captured in initPaint.
 */
package com.aldatro.bus.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.aldatro.bus.base.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DrawableTextView extends AppCompatTextView {

    /**
     * The side constants double as indexes into drawables, drawableWidths and drawableHeights.
     */
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawableSide {
    }

    /**
     * A text size at or below this counts as unset; it is also the floor that autoScaleText
     * shrinks toward.
     */
    private static float unsetTextSize = 0;
    /**
     * Fallback size in pixels, used when the view reports no text size.
     */
    private static float defaultTextSize = 48;
    private Drawable drawables[] = new Drawable[4];
    private int drawableWidths[] = new int[4];
    private int drawableHeights[] = new int[4];
    private float minTextSize;
    private float originalTextSize;
    private Paint paint;

    public DrawableTextView(Context context) {
        this(context, null);
        initPaint();
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        initPaint();
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // onDraw places the drawables relative to the view's centre, so gravity is forced to
        // centre here whatever the XML says.
        setGravity(Gravity.CENTER);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawables[0] = t.getDrawable(R.styleable.DrawableTextView_leftDrawable);
        drawables[1] = t.getDrawable(R.styleable.DrawableTextView_topDrawable);
        drawables[2] = t.getDrawable(R.styleable.DrawableTextView_rightDrawable);
        drawables[3] = t.getDrawable(R.styleable.DrawableTextView_bottomDrawable);
        // A missing size attribute gives 0, so that drawable gets zero-width bounds.
        drawableWidths[0] = t.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
        drawableWidths[1] = t.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
        drawableWidths[2] = t.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
        drawableWidths[3] = t.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);
        drawableHeights[0] = t.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
        drawableHeights[1] = t.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
        drawableHeights[2] = t.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
        drawableHeights[3] = t.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);

        t.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // A private copy of the text paint lets autoScaleText measure at trial sizes without
        // changing the size actually drawn.
        paint.set(getPaint());
        // Captured once; each rescale restarts from this size, so the text can grow back when the
        // width increases.
        originalTextSize = getTextSize();
        if (originalTextSize <= unsetTextSize) {
            originalTextSize = defaultTextSize;
        }
        minTextSize = unsetTextSize;
    }

    public void setDrawable(@DrawableSide int side, Drawable drawable, int width, int height) {
        // side is used directly as an index, so values outside 0..3 throw
        // ArrayIndexOutOfBoundsException; this setter does not rerun autoScaleText.
        drawables[side] = drawable;
        drawableWidths[side] = width;
        drawableHeights[side] = height;
        postInvalidate();
    }

    public void setDrawables(Drawable[] drawables, int[] widths, int[] heights) {

        // Arrays shorter than 4 are rejected silently; accepted arrays are kept by reference, so
        // later changes by the caller show up on the next draw.
        if (drawables == null || drawables.length < 4)
            return;
        if (widths == null || widths.length < 4)
            return;
        if (heights == null || heights.length < 4)
            return;

        this.drawables = drawables;
        this.drawableWidths = widths;
        this.drawableHeights = heights;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int drawablePadding = getCompoundDrawablePadding();
        // The shift must happen before super.onDraw so the base class draws the text at the
        // offset; the drawables below are placed in the same shifted space.
        translateCanvas(canvas, drawablePadding);
        super.onDraw(canvas);

        if (TextUtils.isEmpty(getText()) && TextUtils.isEmpty(getHint()))
            return;

        // Centre of the content area, e.g. width 300 with left padding 10 and right padding 30
        // gives x = (300 + 10 - 30) / 2 = 140; the division is done in integers before conversion
        // to float.
        float x = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float y = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        float textWidth;
        if (getText().toString().isEmpty()) {
            // textWidth and textHeight hold half sizes, the distance from the centre to the text's
            // edge.
            textWidth = getPaint().measureText(getHint().toString()) / 2;
        } else {
            textWidth = getPaint().measureText(getText().toString()) / 2;
        }
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float textHeight = (fontMetrics.descent - fontMetrics.ascent) / 2;
        int left;
        int top;

        if (drawables[LEFT] != null) {// 左
            // The left drawable ends drawablePadding before the text's left edge: with x 140, half
            // text width 50, padding 8 and drawable width 24, left = 140 - 8 - 50 - 24 = 58.
            left = (int) (x - drawablePadding - textWidth - drawableWidths[LEFT]);
            top = (int) (y - drawableHeights[LEFT] / 2);
            drawables[LEFT].setBounds(left, top, left + drawableWidths[LEFT], top + drawableHeights[LEFT]);
            canvas.save();
            drawables[LEFT].draw(canvas);
            canvas.restore();
        }
        if (drawables[RIGHT] != null) {// 右
            left = (int) (x + textWidth + drawablePadding);
            top = (int) (y - drawableHeights[RIGHT] / 2);
            drawables[RIGHT].setBounds(left, top, left + drawableWidths[RIGHT], top + drawableHeights[RIGHT]);
            canvas.save();
            drawables[RIGHT].draw(canvas);
            canvas.restore();
        }
        if (drawables[TOP] != null) {// 上
            left = (int) (x - drawableWidths[TOP] / 2);
            top = (int) (y - textHeight - drawablePadding);
            // Here top is the drawable's bottom edge, so its bounds extend upward by its height.
            drawables[TOP].setBounds(left, top - drawableHeights[TOP], left + drawableWidths[TOP], top);
            canvas.save();
            drawables[TOP].draw(canvas);
            canvas.restore();
        }
        if (drawables[BOTTOM] != null) {// 下
            left = (int) (x - drawableWidths[BOTTOM] / 2);
            top = (int) (y + textHeight + drawablePadding);
            drawables[BOTTOM].setBounds(left, top, left + drawableWidths[BOTTOM], top + drawableHeights[BOTTOM]);
            canvas.save();
            drawables[BOTTOM].draw(canvas);
            canvas.restore();
        }

    }

    private void translateCanvas(Canvas canvas, int drawablePadding) {
        int translateX = 0; //translate position.
        int translateY = 0;
        if (drawables[LEFT] != null && drawables[RIGHT] != null) {
            // With both sides present the shift is half the width difference, e.g. left 40 and
            // right 20 moves the text 10px right; with one side only, the text moves away from
            // that drawable by half its width plus padding so the pair stays centred.
            translateX = (drawableWidths[LEFT] - drawableWidths[RIGHT]) / 2;
        } else if (drawables[LEFT] != null) {
            translateX = (drawableWidths[LEFT] + drawablePadding) / 2;
        } else if (drawables[RIGHT] != null) {
            translateX = -(drawableWidths[RIGHT] + drawablePadding) / 2;
        }
        if (drawables[TOP] != null && drawables[BOTTOM] != null) {
            translateY = (drawableHeights[TOP] - drawableHeights[BOTTOM]) / 2;
        } else if (drawables[TOP] != null) {
            translateY = (drawableHeights[TOP] + drawablePadding) / 2;
        } else if (drawables[BOTTOM] != null) {
            translateY = -(drawableHeights[BOTTOM] - drawablePadding) / 2;
        }
        canvas.translate(translateX, translateY);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int lengthAfter) {
        super.onTextChanged(text, start, before, lengthAfter);
        // getWidth is 0 before layout, so autoScaleText returns at once; onSizeChanged handles the
        // first real width.
        autoScaleText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height-only changes skip rescaling, since only the width limits the text.
        if (w != oldw) {
            autoScaleText(getText().toString(), w);
        }
    }

    private void autoScaleText(String text, int w) {

        if (w <= 0)
            return;

        // Starts from the content width; the drawables' space is removed below.
        int availableWidth = w - getPaddingLeft() - getPaddingRight();
        if (drawables[LEFT] != null) {
            // The configured width of each side drawable, plus the padding, is reserved.
            availableWidth = availableWidth - (drawableWidths[LEFT] + getCompoundDrawablePadding());
        }
        if (drawables[RIGHT] != null) {
            availableWidth = availableWidth - (drawableWidths[RIGHT] + getCompoundDrawablePadding());
        }
        float trySize = originalTextSize;
        paint.setTextSize(trySize);
        // Shrinks one pixel at a time until the text fits or the floor is reached, e.g. text
        // measuring 230px at size 48 with 200px available steps down until it measures 200 or
        // less.
        while ((trySize > minTextSize) && (paint.measureText(text) > availableWidth)) {
            trySize -= 1;
            if (trySize <= minTextSize) {
                trySize = minTextSize;
                break;
            }
            paint.setTextSize(trySize);
        }
        // trySize comes from getTextSize, which is in pixels, so it is applied in pixel units.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }

}
