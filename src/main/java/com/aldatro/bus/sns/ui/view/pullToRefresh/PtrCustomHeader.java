/*
 * Builds a pull-to-refresh header in code as a centred row with a hidden small spinner and a 13sp
 * text line, and lets the PtrFrameLayout drive it through the PtrUIHandler callbacks. The hint is
 * held in a field apart from the view's text, so reset and prepare can put it back after the state
 * messages.
 */
package com.aldatro.bus.sns.ui.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.base.R;
import com.evvenix.utils.DensityUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: a spinner and a line of text. At rest and while pulling it shows the
 * hint (setHintText), past the refresh line "release to refresh", then "refreshing" with the
 * spinner, and "refresh complete" while closing.
 */
public class PtrCustomHeader extends LinearLayout implements PtrUIHandler {
    private ProgressBar progressBar;
    private TextView hintView;
    /**
     * Kept apart from hintView because the view's text is overwritten by the state messages; a
     * hint set with setHintText therefore survives every refresh.
     */
    private String hintText;

    public PtrCustomHeader(Context context) {
        // Passing null attrs means both constructors build the same children.
        this(context, null);
    }

    public PtrCustomHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // progressBarStyleSmall is passed as the style attribute so the spinner uses the
        // platform's small look.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        int size = DensityUtils.dip2px(context, 18.0f);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = DensityUtils.dip2px(context, 8.0f);
        addView(progressBar, lp);
        progressBar.setVisibility(View.GONE);
        hintView = new TextView(context);
        hintView.setTextSize(13);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintText = context.getString(R.string.ptr_pull_to_refresh);
        hintView.setText(hintText);
    }

    /** The text shown at rest and while pulling; null keeps the current one. */
    public void setHintText(String text) {
        if (text == null) return;
        hintText = text;
        hintView.setText(text);
    }

    public String getText() {
        // This is the text on screen now, so it can be a state message rather than the hint.
        return hintView.getText().toString();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        hintView.setText(hintText);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        hintView.setText(hintText);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText(R.string.ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        hintView.setText(R.string.ptr_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only while a finger drags in the prepare state; each move rechecks the refresh line, so
        // pulling back below it brings the hint back.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            hintView.setText(indicator.isOverOffsetToRefresh() ? getContext().getString(R.string.ptr_release_to_refresh) : hintText);
        }
    }
}
