/*
 * Wraps a Dialog that shows the progress_loading layout and a message TextView for a given
 * Activity, and that does not cancel on outside touches. Most methods act only while the dialog
 * exists and the activity is not finishing, and they swallow exceptions, so calling them after the
 * activity closes does nothing.
 */
package com.evvenix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.res.R;

public class LoadingDialog {
    private Dialog dialog;
    private Activity activity;
    private TextView loadingText;

    public LoadingDialog(Activity activity) {

        this.activity = activity;

        // If inflation or creation fails, the exception is printed and dialog and loadingText may
        // stay null; the guarded methods below then do nothing.
        try {
            LinearLayout loadLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.progress_loading, null);

            loadingText = (TextView) loadLayout.findViewById(R.id.wait_loading_text);

            dialog = new Dialog(this.activity, R.style.dialog);
            dialog.setContentView(loadLayout);
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCancelable (boolean cancelable) {
        // Unlike most methods here, this call has no null check, so it relies on the constructor
        // having succeeded.
        dialog.setCancelable(cancelable);
    }

    public void setMessage(String msg) {
        if (loadingText != null) {
            loadingText.setText(msg);
        }
    }

    public boolean isShowing(){
        // Reports false for a finishing activity even if the dialog is still on screen.
        if(dialog != null && activity != null && !activity.isFinishing()) {
            return dialog.isShowing();
        }
        return false;
    }

    public void show() {
        try {
            // A finishing activity is skipped so that no dialog is shown on a window being torn
            // down.
            if(dialog != null && activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWithMessage(String msg) {
        try {
            if(dialog != null && activity != null && !activity.isFinishing()) {
                loadingText.setText(msg);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && activity != null && !activity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        try {
            if (dialog != null && activity != null && !activity.isFinishing()) {
                dialog.setOnCancelListener(onCancelListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
