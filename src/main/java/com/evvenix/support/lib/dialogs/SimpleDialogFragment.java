/*
 * The builder resolves the message and button texts from resource ids into a Bundle. show creates
 * the fragment with that Bundle as its arguments and shows it under the tag. onCreateDialog builds
 * a new AlertDialog from the arguments each time, so the texts survive the fragment being
 * recreated. Each click looks up the listener at that moment and passes null params. Without a
 * listener the click only closes the dialog. Only positive and negative buttons are built, so
 * onNeutralButtonClicked is never called from here.
 */
package com.evvenix.support.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * A message dialog with up to a positive and a negative button, built through createBuilder.
 * Clicks go to the SimpleDialogListener of the target fragment or, without one, of the activity;
 * the request code is the target request code (0 when no target is set).
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Keys of the arguments Bundle, shared by the builder and onCreateDialog.
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The activity is the dialog's context, so its theme applies.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A message never set reads as null, and the dialog then shows no message.
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));

        // A button is only added when its text was set.
        CharSequence positiveText = args.getCharSequence(ARG_POSITIVE_BUTTON);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Looked up per click rather than kept, so the current target or activity is
                    // reached after recreation.
                    SimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getTargetRequestCode(), null);
                    }
                }
            });
        }

        CharSequence negativeText = args.getCharSequence(ARG_NEGATIVE_BUTTON);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getTargetRequestCode(), null);
                    }
                }
            });
        }
        return builder.create();
    }

    private SimpleDialogListener getDialogListener() {
        // The target is checked first; a target that implements the listener wins over the
        // activity.
        Fragment target = getTargetFragment();
        if (target instanceof SimpleDialogListener) {
            return (SimpleDialogListener) target;
        }
        if (getActivity() instanceof SimpleDialogListener) {
            return (SimpleDialogListener) getActivity();
        }
        return null;
    }

    /**
     * Collects the texts into the fragment's arguments and shows it under the given tag.
     */
    public static class SimpleDialogBuilder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private String tag;

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            // Only the application context is kept, so the builder holds no activity; each text is
            // resolved at once with getText.
            this.context = context.getApplicationContext();
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setMessage(int messageResId) {
            // Calling a setter again replaces the earlier text.
            args.putCharSequence(ARG_MESSAGE, context.getText(messageResId));
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResId) {
            args.putCharSequence(ARG_POSITIVE_BUTTON, context.getText(textResId));
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResId) {
            args.putCharSequence(ARG_NEGATIVE_BUTTON, context.getText(textResId));
            return this;
        }

        /**
         * Without a tag, show passes null as the tag.
         */
        public SimpleDialogBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each call makes a new fragment. DialogFragment.show commits a FragmentManager
         * transaction, so it must be called before the host's state is saved.
         */
        public DialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
