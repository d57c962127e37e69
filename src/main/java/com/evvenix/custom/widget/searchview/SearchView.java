/*
 * Wraps one SearchEditText with 15dp side and 4dp vertical margins and forwards the mode and
 * listeners to it through chainable setters. It also draws a horizontal line along its bottom edge
 * with a lazily created Paint whose color comes from lineColor.
 */
package com.evvenix.custom.widget.searchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SearchView extends RelativeLayout {
    private SearchEditText editText;
    private int lineColor;
    private Paint line;

    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setupDefaults();
        removeAllViews();
        // Keeps layout params already present; otherwise the view fills its parent's width and
        // wraps its height.
        final LayoutParams layoutWidth = (LayoutParams) getLayoutParams();
        setLayoutParams(layoutWidth == null ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : layoutWidth);
        editText = new SearchEditText(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(ViewUtil.dpToPx(getContext(), 15), ViewUtil.dpToPx(getContext(), 4), ViewUtil.dpToPx(getContext(), 15), ViewUtil.dpToPx(getContext(), 4));
        addView(editText, params);
    }

    private void setupDefaults() {
        // Alpha 00 makes the color fully transparent, so the bottom line is drawn invisibly.
        lineColor = Color.parseColor("#00FFFFFF");
    }

    public SearchView setMode(int mode) {
        editText.setMode(mode);
        return this;
    }

    public SearchView setSearchListener(SearchEditText.OnSearchListener onSearchListener) {
        if (editText != null) editText.setSearchListener(onSearchListener);
        return this;
    }

    public SearchView setEditClickListener(SearchEditText.OnEditClickListener editClickListener) {
        if (editText != null) editText.setEditClickListener(editClickListener);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs at y = getHeight(), the bottom edge; the stroke is centered on it, so
        // about half of its 1.2dp width falls below the view.
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), getLinePaint());
    }

    private Paint getLinePaint() {
        if (line == null) {
            line = new Paint();
            line.setStrokeWidth(ViewUtil.dpToPx(getContext(), 1.2f));
            line.setStyle(Paint.Style.FILL);
            line.setAntiAlias(true);
            line.setDither(true);
        }
        // Set on every draw so a changed lineColor is picked up without recreating the Paint.
        line.setColor(lineColor);
        return line;
    }
}
