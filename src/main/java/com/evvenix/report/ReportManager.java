package com.evvenix.report;

import android.app.Activity;
import android.app.AlertDialog;

import com.evvenix.utils.BroadcastActions;

/**
 * Process-wide holder for a single ActivityEventListener, which may be null until set.
 */
public class ReportManager {

    private ActivityEventListener listener;

    private static ReportManager instance;

    public static ReportManager getInstance() {
        // Double-checked creation; the field is not volatile, so only the locked path guarantees a
        // single construction.
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }

        return instance;
    }

    private ReportManager() {

    }

    public ActivityEventListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setListener(ActivityEventListener listener) {
        this.listener = listener;
    }

    /** Told whether the dialog was shown. */
    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * The settings screens' "about": a dialog with the app's name and version. With showDialog
     * false, or a finishing activity, nothing shows and the callback is told false.
     */
    public void report(Activity activity, Callback callback, boolean showDialog) {
        boolean shown = showDialog && activity != null && !activity.isFinishing();
        if (shown) {
            CharSequence name = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
            new AlertDialog.Builder(activity)
                    .setTitle(name)
                    .setMessage(name + " " + BroadcastActions.getVersionName(activity))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        if (callback != null) {
            callback.onResult(shown);
        }
    }

    /**
     * The main screen's check after the splash ad: the app has no notice of its own, so only a
     * forced check shows the about dialog.
     */
    public void checkNoticeDialog(Activity activity, Callback callback, boolean force) {
        report(activity, callback, force);
    }
}
