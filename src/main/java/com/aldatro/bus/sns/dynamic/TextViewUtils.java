/*
 * Tells whether a TextView's text, measured on one line with the view's own paint, is wider than
 * the space inside its padding.
 */
package com.aldatro.bus.sns.dynamic;

import android.widget.TextView;

/**
 * android 判断TextView内容是否显示不完全
 */

public class TextViewUtils {


    /**
     * 判断文字一行显示不完 宽度够才能显示
     *
     * @return true：长度超出，false 没超出
     */
    public static boolean isTextOverflowing(TextView textView) {

        // Width 300 with padding 10 and 10 leaves 280, so text measuring 290 gives true. Before
        // layout the width is 0, so any non-empty text counts as overflowing.
        int availableTextViewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        String textToDisplay = textView.getText().toString();

        // 画出宽度
        float sizeOfText = textView.getPaint().measureText(textToDisplay);
        return sizeOfText > availableTextViewWidth;


    }
}
