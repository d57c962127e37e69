/*
 * Builds and shows AlertDialogs themed with R.style.custom_dialog whose width is a fraction of the
 * display width and whose height wraps its content. Both methods show the dialog first and only
 * then resize its window. Both also cast the context to Activity, so callers must pass an
 * Activity.
 */
package com.evvenix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evvenix.res.R;

public class DialogUtils {

    public static AlertDialog showLayoutDialog(Context context, double width, int layout){

        ContextThemeWrapper cw = new ContextThemeWrapper(context, R.style.custom_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        AlertDialog dialog = builder.create();

        dialog.setTitle("");
        View view = LayoutInflater.from(context).inflate(layout, null);
        dialog.setView(view);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // width 为屏幕宽度的比例
        params.width = (int) (d.getWidth() * width);
        // width is a ratio: on a 1080-pixel-wide display, 0.8 gives (int)(1080 * 0.8) = 864
        // pixels, since the cast truncates toward zero.
        window.setAttributes(params);
        // Replaces the window's content with a new inflation of the same layout after show(), so
        // the view set through setView above is no longer what the window displays.
        window.setContentView(layout);

        return dialog;
    }


    public static AlertDialog showViewDialog(Context context, double width, View contentView){

        ContextThemeWrapper cw = new ContextThemeWrapper(context, R.style.custom_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        AlertDialog dialog = builder.create();

        dialog.setTitle("");
        dialog.setView(contentView);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // width 为屏幕宽度的比例
        params.width = (int) (d.getWidth() * width);
        window.setAttributes(params);

        return dialog;
    }

}
