package com.evvenix.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evvenix.AppGlobals;

/**
 * The day/night theme. The choice is kept in preferences; the colours are the theme attributes
 * of the EvvenixTheme styleable (t_* text, b_* backgrounds, l_* lines), set by the day theme
 * (AppTheme) and the night theme (AppTheme.Night).
 */
public class ThemeHelper {

    private static final String PREF_NAME = "theme_setting";
    private static final String KEY_NIGHT_MODE = "night_mode";

    /** The theme style for the current mode, as BaseActivity applies it. */
    public static int currentColor() {
        return isNightMode() ? R.style.AppTheme_Night : R.style.AppTheme;
    }

    public static boolean isNightMode() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_NIGHT_MODE, false);
    }

    /** Stores the mode; open BaseActivity pages follow it through notifyThemeChange. */
    public static void setNightMode(boolean night) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_NIGHT_MODE, night).apply();
        }
    }

    /** The colour a theme attribute has in the context's theme, or 0 if the theme lacks it. */
    public static int resolveColorAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return ContextCompat.getColor(context, value.resourceId);
    }

    /** Sets the text colour from a theme attribute of the view's own theme. */
    public static void applyTextColorAttr(int attr, TextView view) {
        TypedValue value = new TypedValue();
        if (view == null || !view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            return;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setTextColor(value.data);
        } else {
            ColorStateList colors = ContextCompat.getColorStateList(view.getContext(), value.resourceId);
            if (colors != null) {
                view.setTextColor(colors);
            }
        }
    }

    /** Sets the background (a colour or a drawable) from a theme attribute of the view's theme. */
    public static void applyBackgroundAttr(int attr, View view) {
        TypedValue value = new TypedValue();
        if (view == null || !view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            return;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(value.data);
        } else {
            view.setBackgroundResource(value.resourceId);
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.context != null ? AppContext.context : AppContext.appContext;
        if (context == null) {
            context = AppGlobals.getInstance().getContext();
        }
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
