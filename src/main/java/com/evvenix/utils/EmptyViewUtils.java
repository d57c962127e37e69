/*
 * Inflates the shared empty-state layout, sets its message, and optionally shows an image and
 * applies a themed text colour.
 */
package com.evvenix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.res.R;

public class EmptyViewUtils {

    /**
     * Passes -1 as resId to hide the image and 0 as textColorId to keep the layout's own text
     * colour.
     */
    public static View createEmptyView(Context context, String text) {
        return createEmptyView(context, -1, text, 0);
    }

    public static View createEmptyView(Context context, int resId, String text) {
        return createEmptyView(context, resId, text, 0);
    }

    public static View createEmptyView(Context context, int resId, String text, int textColorId) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.global_empty_view,null);
        ((TextView)emptyView.findViewById(R.id.empty_text)).setText(text);
        // -1 is the only value that hides the image; any other resId, including 0, makes the image
        // visible and is set as its resource.
        if(resId != -1) {
            emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
            ((ImageView)emptyView.findViewById(R.id.empty_image)).setImageResource(resId);
        } else {
            emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
        }

        if(textColorId != 0) {
           ThemeHelper.applyTextColorAttr(textColorId, ((TextView) emptyView.findViewById(R.id.empty_text)));
        }
        return emptyView;
    }
}
