/*
 * Two-button dialog on the anzo_ui_dialog_2 layout, with a description line in addition to the
 * message. The setters store texts and listeners, and onViewCreated applies them once; a single
 * click listener created in onCreate sends each button's click to its caller listener, or
 * dismisses the dialog when that listener is unset.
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

public class AnzoUiDialog2Fragment extends AnzoUiBaseDialogFragment {

    private TextView contentView;
    private TextView descriptionView;
    private TextView leftButton;
    private TextView rightButton;

    private String leftButtonText;
    private String rightButtonText;
    private String descriptionText;

    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;

    /**
     * With a listener set, a left click no longer closes the dialog by itself.
     */
    public void setLeftClickListener(OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    /**
     * The right button follows the same rule.
     */
    public void setRightClickListener(OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    /**
     * Shared by both buttons; it is created in onCreate, before onViewCreated attaches it.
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
        return inflater.inflate(R.layout.anzo_ui_dialog_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (TextView) view.findViewById(R.id.dialog_button_left);
        rightButton = (TextView) view.findViewById(R.id.dialog_button_right);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        // applyTexts fills this view from descriptionText.
        descriptionView = (TextView) view.findViewById(R.id.dialog_description);
        // Runs once; changing texts later through the setters does not refresh a dialog that is
        // already shown.
        applyTexts();

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    private void applyTexts() {
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }

        // Null or empty values leave the layout's default text, so each of the four texts is
        // optional.
        if (!TextUtils.isEmpty(descriptionText)) {
            descriptionView.setText(descriptionText);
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
                // Any other view id is ignored; a missing caller listener falls back to dismiss().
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
