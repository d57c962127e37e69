/*
 * Confirmation dialog with a title, an optional description, two buttons and a close view,
 * configured through setters before it is shown. onCreate builds one shared click listener.
 * onViewCreated finds the views, applies the stored values once through applyContent and attaches
 * that listener to all three clickable views. Each button runs its caller-supplied listener or,
 * when none was set, dismisses the dialog; showLoading swaps the buttons for a loading layout.
 */
package com.aldatro.bus.sns.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.bus.base.dialog.BusBaseDialog;
import com.aldatro.bus.sns.R;

public class DeleteDialog extends BusBaseDialog {

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private String leftText;
    private String rightText;
    private String description;
    private String content;
    private View.OnClickListener clickListener;
    private TextView leftButton;
    private TextView rightButton;
    private TextView contentText;
    private TextView descriptionView;
    /**
     * Both flags default to true, so the description and the close view stay visible unless turned
     * off.
     */
    private boolean showDescription = true;

    private boolean showCloseButton = true;
    private View closeView;
    private LinearLayout buttonLayout;
    private LinearLayout loadingLayout;
    /**
     * 0 means no color was set, and the layout's own color is kept.
     */
    private int leftTextColor;
    /**
     * When set, replaces the description text on the same view.
     */
    protected SpannableStringBuilder message;
    private int rightTextColor;

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setTitleText(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setMessage(SpannableStringBuilder message) {
        this.message = message;
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so it exists before onViewCreated attaches it to the views.
        createClickListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_dynamic_delete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (TextView) view.findViewById(R.id.dialog_button_left);
        rightButton = (TextView) view.findViewById(R.id.dialog_button_right);
        contentText = (TextView) view.findViewById(R.id.dialog_content);
        descriptionView = (TextView) view.findViewById(R.id.dialog_description);
        buttonLayout = (LinearLayout) view.findViewById(R.id.dialog_btn_layout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.dialog_loading_layout);
        closeView = view.findViewById(R.id.close_dialog);

        // Values set after this call do not reach the views until the view is created again.
        applyContent();

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
    }


    private void applyContent() {
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
        // Checked after description, so a message wins when both are set.
        if (message != null) {
            descriptionView.setText(message);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (leftTextColor != 0) {
            leftButton.setTextColor(leftTextColor);
        }
        if (rightTextColor != 0) {
            rightButton.setTextColor(rightTextColor);
        }
        // Resets to the button state each time the view is built, so a loading state from
        // showLoading does not carry over to a recreated view.
        buttonLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        if (!showDescription) {
            descriptionView.setVisibility(View.GONE);
        }
        if (!showCloseButton) {
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * Only works after onViewCreated has found the layouts. Button listeners supplied by the
     * caller do not dismiss on their own, so they can call this to show progress.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
    }

    private void createClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches by view id because one listener serves all three views; the close
                // view always dismisses, whatever button listeners are set.
                int id = v.getId();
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
                } else if (id == R.id.close_dialog) {
                    dismiss();
                }
            }
        };
    }
}
