/*
 * Base DialogFragment for the AnzoUI dialogs: subclasses inflate their own layouts, while this
 * class supplies a title-less dialog with a transparent window background, the shared message text
 * and an optional dismiss callback. show adds the fragment through a transaction, and
 * onCreateDialog caches the Dialog that getDialog and isShowing2 return.
 */
package com.evvenix.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

/**
 * AnzoUI基础Dialog。
 *
 */
public abstract class AnzoUiBaseDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog and returned by the overridden getDialog; it is null until the
     * framework creates the dialog.
     */
    protected Dialog dialog;
    /**
     * Assigned only by show(FragmentActivity); showWithTag leaves it unchanged.
     */
    public FragmentActivity activity;
    protected String message;
    protected DialogInterface.OnDismissListener dismissListener;

    /**
     * Show.
     *
     * @param activity the activity
     */
    public void show(FragmentActivity activity) {
        // A null activity shows nothing; otherwise the fixed tag "dialogFragment" is used.
        if (activity != null) {
            this.activity = activity;
            showWithTag(activity.getSupportFragmentManager(), "dialogFragment");
        }
    }

    /**
     * Show with tag.
     *
     * @param fragmentManager the fragment manager
     * @param tag             the tag
     */
    public void showWithTag(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, at the cost that the add can be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which is why
        // it happens here rather than in onViewCreated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework's own dismissal handling; only one listener is kept.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message.
     *
     * @param message the new message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Checks if is showing.
     *
     * @return true, if is showing
     */
    public boolean isShowing2() {
        // Returns false before onCreateDialog has run.
        return getDialog() != null ? getDialog().isShowing() : false;
    }

    /**
     * @see android.content.DialogInterface.OnDismissListener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
