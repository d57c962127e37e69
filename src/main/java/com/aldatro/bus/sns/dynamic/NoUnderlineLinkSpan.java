/*
 * Draws clickable text in the paint's link colour with the underline turned off; clicking it does
 * nothing.
 */
package com.aldatro.bus.sns.dynamic;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 去除ClickableSpan所有下划线
 */

public class NoUnderlineLinkSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {

    }
}
