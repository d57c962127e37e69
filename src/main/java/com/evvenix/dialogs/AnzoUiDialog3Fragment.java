/*
 * Single-button dialog on the anzo_ui_dialog_3 layout: the message and button text set beforehand
 * are copied into the views in onViewCreated. A click on the button goes to the caller's listener
 * or, if none is set, dismisses the dialog.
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

public class AnzoUiDialog3Fragment extends AnzoUiBaseDialogFragment {

    private TextView contentView;
    private TextView button;

    private String buttonText;

    private OnClickListener buttonClickListener;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public View.OnClickListener getButtonClickListener() {
        return buttonClickListener;
    }

    /**
     * A set listener replaces the default dismissal, so it must dismiss the dialog itself if the
     * dialog should close.
     */
    public void setButtonClickListener(OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Created in onCreate, ahead of onViewCreated, which attaches it to the button.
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
        return inflater.inflate(R.layout.anzo_ui_dialog_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button = (TextView) view.findViewById(R.id.dialog_button);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        // Applied once; later setter calls do not change a dialog that is already on screen.
        applyTexts();

        button.setOnClickListener(clickListener);
    }

    private void applyTexts() {
        // Null or empty values keep the layout's text.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
    }

    private void createClickListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Only the button id is handled.
                if (id == R.id.dialog_button) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            }
        };
    }
}
