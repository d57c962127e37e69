/*
 * Applies size and colour spans to a SpannableString through chained calls. of() stores the string
 * in a static field and returns a new builder, so every builder reads and writes whichever text
 * was passed to of() last, and spans land on that shared object. Overloads that take a fragment
 * locate it with indexOf and span only its first occurrence.
 */
package com.evvenix.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpanBuilder {


    private static SpannableString text;

    private static SpanBuilder builder;

    private SpanBuilder() {
    }

    public static SpanBuilder of(SpannableString text) {
        SpanBuilder.text = text;
        return create();
    }

    private static SpanBuilder create() {
        return new SpanBuilder();
    }

    public SpannableString getText() {
        return text;
    }

    public static SpanBuilder of(String text) {
        return of(new SpannableString(text));
    }

    /**
     * 设置字体大小
     */
    public SpanBuilder setAbsoluteSize(int size, int start, int end) {

        text.setSpan(new AbsoluteSizeSpan(size), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder setAbsoluteSize(int size, SpannableString text) {
        // If the text is "Total: 42" and the fragment is "42", start is 7 and end is 9; a fragment
        // that is absent gives start -1.
        int start = SpanBuilder.text.toString().indexOf(text.toString());
        int end = start + text.length();
        return setAbsoluteSize(size, start, end);
    }

    public SpanBuilder setAbsoluteSize(int size, String text) {
        return setAbsoluteSize(size, new SpannableString(text));
    }

    /**
     * 设置字体色值
     */
    public SpanBuilder setForegroundColor(int color, int start, int end) {
        text.setSpan(new ForegroundColorSpan(color), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder setForegroundColor(int color, SpannableString text) {
        int start = SpanBuilder.text.toString().indexOf(text.toString());
        int end = start + text.length();
        return setForegroundColor(color, start, end);
    }

    public SpanBuilder setForegroundColor(int color, String text) {
        if (TextUtils.isEmpty(text)) {
            // An empty fragment adds no span, but the returned builder still works on the same
            // static text, so the chain continues.
            return create();
        }
        return setForegroundColor(color, new SpannableString(text));
    }

    public SpanBuilder colorAll(int color) {
        // The whole text is its own fragment, so indexOf gives 0 and the span covers 0 to its
        // length.
        return setForegroundColor(color, new SpannableString(text));
    }

    /**
     * 设置色值和字体
     */
    public SpanBuilder setSizeAndColor(int color, int size, int start,
                                       int end) {
        return setAbsoluteSize(size, start, end)
                .setForegroundColor(color, start, end);
    }

    /**
     * Despite its name, this overload applies both size and colour through setSizeAndColor over
     * the first occurrence of the fragment.
     */
    public SpanBuilder setAbsoluteSize(int color, int size, SpannableString text) {
        int start = SpanBuilder.text.toString().indexOf(text.toString());
        int end = start + text.length();
        return setSizeAndColor(color, size, start, end);
    }

    public SpanBuilder setAbsoluteSize(int color, int size, String text) {
        return setAbsoluteSize(color, size, new SpannableString(text));
    }

}
