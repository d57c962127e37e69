/*
 * A code-entry view that draws a row of boxCount stroked boxes spaced 30px apart and shows one
 * typed digit centred in each box. Digits arrive as key events from the soft keyboard, which the
 * view requests when it is built and on each touch. They are kept in a StringBuilder capped at
 * boxCount characters, and when the last box is filled the listener receives the whole string. Box
 * sizes come from attributes, but an exact measure spec overrides them so the row fills the given
 * space.
 */
package com.aldatro.bus.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.evvenix.common.KeyboardUtils;
import com.aldatro.bus.base.R;

public class NumberInputView extends View {

    /**
     * input listener
     */
    public interface InputListener {
        /**
         * Called when a digit key fills the final box; setInputText never calls it.
         */
        void onInputComplete(String number);
    }

    private InputListener listener;

    // box
    private Paint boxPaint;
    //box color
    private int boxColor;
    //box count
    private int boxCount = 4;
    //box width
    private float boxWidth;
    //box height
    private float boxHeight;
    //box stroke width
    private int strokeWidth = 4;

    // text
    private TextPaint textPaint;
    //text color
    private int textColor;
    //text size
    private float textSize;
    //支持键盘输入
    private boolean inputEnabled = true;
    //文字基准线
    private float baseline = 0;

    /**
     * Holds digits only, at most boxCount characters after key input or setInputText.
     */
    private StringBuilder inputText = new StringBuilder();

    public NumberInputView(Context context) {
        this(context, null);
    }

    public NumberInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boxPaint = new Paint();
        textPaint = new TextPaint();
        // Without attributes the colours and the box and text sizes stay 0.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NumberInputView);
            boxCount = array.getInteger(R.styleable.NumberInputView_box_count, 4);
            textColor = array.getColor(R.styleable.NumberInputView_text_color, ContextCompat.getColor(context, R.color.t_3));
            boxColor = array.getColor(R.styleable.NumberInputView_box_color, ContextCompat.getColor(context, R.color.l_1));
            boxWidth = array.getDimension(R.styleable.NumberInputView_box_width, 60);
            boxHeight = array.getDimension(R.styleable.NumberInputView_box_height, 60);
            textSize = array.getDimension(R.styleable.NumberInputView_text_size, 14);
            array.recycle();
        }
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = computeWidth();
        int height = computeHeight();

        switch (widthMode) {
            /**
             *   UNSPECIFIED 父容器不对view有任何限制，要多大给多大，这种情况一般用于系统内部，表示一种测量的状态
             *   AT_MOST 表示子布局限制在一个最大值内，一般为wrap_content
             */
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                width = computeWidth();
                break;
            /**
             *   EXACTLY 表示父布局已经确切的指定了子布局的精确大小，一般为match_parent或精确的数值
             */
            case MeasureSpec.EXACTLY:
                // An exact width is shared among the boxes after removing the gaps: width 300 with
                // 4 boxes gives (300 - 3 * 30) / 4 = 52.5px per box.
                boxWidth = (widthSize - (boxCount - 1) * 30f) / boxCount;
                width = widthSize;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                height = computeHeight();
                break;
            case MeasureSpec.EXACTLY:
                // An exact height makes each box as tall as the view.
                boxHeight = heightSize;
                height = heightSize;
                break;
        }
        setMeasuredDimension(width, height);
    }

    // boxes are separated by a 30px gap
    private int computeWidth() {
        return (int) (boxCount * boxWidth + (boxCount - 1) * 30);

    }

    private int computeHeight() {
        return (int) boxHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBoxes(canvas);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        // The baseline is computed on the first draw and then kept, so a later height change does
        // not move it; the formula centres text of height bottom minus top vertically.
        if (baseline == 0) {
            baseline = getHeight() - (getHeight() - textHeight) / 2 - metrics.bottom;
        }
        int start = (int) (baseline);
        if (!TextUtils.isEmpty(inputText)) {
            if (inputText.length() > boxCount) {
                inputText.delete(boxCount, inputText.length() - 1);
            }
            for (int i = 0; i < inputText.length(); i++) {
                // x is the centre of box i, matching the boxWidth + 30 step in drawBoxes and the
                // centre alignment of textPaint.
                canvas.drawText(inputText.charAt(i) + "", i * (boxWidth + 30) + boxWidth / 2, start, textPaint);
            }
        }
    }

    private void drawBoxes(Canvas canvas) {
        for (int i = 0; i < boxCount; i++) {
            // Corner radii of 0 give plain rectangles; every box is drawn, filled or not.
            canvas.drawRoundRect(new RectF(i * (boxWidth + 30), 0, i * (boxWidth + 30) + boxWidth, boxHeight), 0, 0, boxPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch requests the keyboard again; initPaint makes the view focusable in touch mode
        // so a touch can give it focus.
        KeyboardUtils.showKeyboard(this);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (inputEnabled) {

            boolean handled = true;

            // Delete on empty text falls through to the else branch and reaches the default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_DEL && inputText.length() > 0) {
                inputText.deleteCharAt(inputText.length() - 1);
                invalidate();
            } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                // Digits past the last box are swallowed and reported as handled.
                if (inputText.length() >= this.boxCount)
                    return true;

                // KEYCODE_0 is 7 and the digit codes are consecutive, so subtracting 7 gives the
                // digit: KEYCODE_5 (12) appends 5.
                inputText.append(keyCode - 7);

                // Fires only when this digit fills the last box, since a full buffer has already
                // returned above.
                if (inputText.length() >= boxCount && listener != null) {
                    listener.onInputComplete(inputText.toString());
                }
                invalidate();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }

            // While input is enabled, keys this view does not use are passed to the default
            // handling.
            return handled;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the input method for a numeric keyboard.
        outAttrs.inputType = EditorInfo.TYPE_CLASS_NUMBER;
        return super.onCreateInputConnection(outAttrs);
    }

    public String getInputText() {
        return inputText.toString();
    }

    public void setInputText(String number) {
        // Replaces the text rather than appending; longer input is cut to the first boxCount
        // characters, e.g. "123456" with 4 boxes becomes "1234".
        if (!TextUtils.isEmpty(inputText)) {
            inputText.delete(0, inputText.length());
        }
        if (!TextUtils.isEmpty(number)) {
            if (number.length() > boxCount)
                number = number.substring(0, boxCount);

            inputText.append(number);
        }

        // The redraw is posted, so it runs on the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    private void initPaint() {

        boxPaint.setAntiAlias(true);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(boxColor);
        boxPaint.setStrokeWidth(strokeWidth);

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);
        setFocusableInTouchMode(true);
        // Runs from the constructor, so the keyboard is requested as soon as the view is built.
        KeyboardUtils.showKeyboard(this);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void setInputEnabled(boolean inputEnabled) {
        // When false, every key goes to the default handling and inputText is left unchanged.
        this.inputEnabled = inputEnabled;
    }

    public void clearListener() {
        this.listener = null;
    }
}
