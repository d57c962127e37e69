/*
 * Two-button dialog on the anzo_ui_dialog_1 layout: callers set the message, button texts and
 * listeners before showing, and onViewCreated copies the texts into the views once. Both buttons
 * share one listener built in onCreate, which routes by view id to the caller's listener or, when
 * none was set, dismisses the dialog.
 */
package com.evvenix.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.support.lib.dialogs.R;

public class AnzoUiDialog1Fragment extends AnzoUiBaseDialogFragment {

    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    private String leftButtonText;
    private String rightButtonText;

    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;

    /**
     * Once this is set, the dialog no longer dismisses itself on a left click; the listener must
     * call dismiss if the dialog should close.
     */
    public void setLeftClickListener(OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    /**
     * Handles the right button under the same rule as the left listener.
     */
    public void setConfirmClickListener(OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    /**
     * Sets the left button's text, which getLeftButtonText reads back.
     */
    public void setCancelText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setConfirmText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    /**
     * Built in onCreate so it exists before onViewCreated attaches it to both buttons.
     */
    private OnClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createClickListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.anzo_ui_dialog_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (TextView) view.findViewById(R.id.dialog_button_left);
        rightButton = (TextView) view.findViewById(R.id.dialog_button_right);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        // Texts are applied only here; setter calls made after the view exists do not update the
        // views.
        applyTexts();

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    private void applyTexts() {
        // A null or empty value keeps the text from the layout.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }

        if (!TextUtils.isEmpty(leftButtonText)) {
            leftButton.setText(leftButtonText);
        }

        if (!TextUtils.isEmpty(rightButtonText)) {
            rightButton.setText(rightButtonText);
        }
    }

    private void createClickListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Clicks from views with any other id do nothing.
                if (id == R.id.dialog_button_left) {
                    if (leftClickListener != null) {
                        leftClickListener.onClick(v);
                    } else {
                        dismiss();
                    }
                } else if (id == R.id.dialog_button_right) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            }
        };
    }
}
