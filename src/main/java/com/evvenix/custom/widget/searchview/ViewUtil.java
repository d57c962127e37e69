/*
 * Static helpers for the search widgets: dp and sp to pixel conversion, text line height, showing
 * and hiding the soft keyboard, and looking up resource ids by name in the app's package.
 */
package com.evvenix.custom.widget.searchview;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 6dp at density 2.75 gives 16.5 + 0.5 =
        // 17px.
        return (int) (dp * scale + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static int getTextHeight(float size) {
        Paint p = new Paint();
        p.setTextSize(size);
        Paint.FontMetrics fm = p.getFontMetrics();
        // ascent is negative, so descent - ascent is the full line height; e.g. ascent -13.2 and
        // descent 3.5 give 16.7, rounded up to 17.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static void showKeyboard(Context context, View view) {
        try {
            // Focus is requested first because showSoftInput works on the focused view; any
            // failure is only logged.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            Log.e("HIDETAG", "Error occurred trying to show the keyboard.  Exception=" + e);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard for the view's window; failures are logged and not rethrown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("HIDETAG", "Error occurred trying to hide the keyboard.  Exception=" + e);
        }

    }

    /**
     * getIdentifier returns 0 when no resource has that name; -1 comes back only if the lookup
     * itself throws.
     */
    public static int getStringId(Context context, String stringName) {
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int getDrawableId(Context context, String drawableName) {
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int getAttrId(Context context, String attrName) {
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int getViewId(Context context, String viewName) {
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(viewName, "id", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int getColorId(Context context, String colorName) {
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
}
