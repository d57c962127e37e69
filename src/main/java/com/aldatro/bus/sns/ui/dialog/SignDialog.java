/*
 * Lets the user edit a signature of up to 40 characters and submits it through UserDao with
 * request code 100. A text watcher keeps a remaining-character counter and enables the action
 * button only while that count is not negative. Tapping the action strips line breaks and calls
 * submit. UserDao reports back through requestCallback, and success either dismisses the dialog or
 * goes to the inherited callback. The text survives view recreation in inputText, which
 * setDialogTag and getDialogTag write and read.
 */
package com.aldatro.bus.sns.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.BaseBean;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.dialog.BusBaseDialog;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.dao.UserDao;

public class SignDialog extends BusBaseDialog {
    private View.OnClickListener clickListener;
    private TextWatcher textWatcher;
    /**
     * Handed to UserDao in onCreate, so initListeners must already have assigned it by then.
     */
    private AdvertDataListener requestCallback;

    private EditText editText;
    private TextView countText;
    private TextView actionText;
    private FrameLayout actionLayout;
    private ProgressBar progressBar;

    /**
     * The limit counts characters after line breaks are removed, matching what is actually sent.
     */
    private final int maxLength = 40;
    private UserDao request;
    private String inputText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListeners();
        // Must follow initListeners, otherwise setListener would receive a null requestCallback.
        request = new UserDao();
        request.setListener(requestCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_sign, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionText = (TextView) view.findViewById(R.id.dialog_action);
        editText = (EditText) view.findViewById(R.id.dialog_edit);
        countText = (TextView) view.findViewById(R.id.dialog_edit_count);
        actionLayout = (FrameLayout) view.findViewById(R.id.dialog_action_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_action_progress);

        actionLayout.setOnClickListener(clickListener);

        editText.addTextChangedListener(textWatcher);

        view.findViewById(R.id.close_dialog).setOnClickListener(clickListener);

        // Restores text set through setDialogTag before the view existed and puts the cursor at
        // its end.
        if (!TextUtils.isEmpty(inputText)) {
            editText.setText(inputText);
            editText.setSelection(inputText.length());
        }

        KeyboardUtils.showKeyboard(editText);
    }

    // strips line breaks from the input before submitting
    private boolean readInput() {
        // A missing or empty field becomes "". Writing the stripped text back fires the watcher,
        // so the counter reflects what is sent. Both paths return true, so the click handler
        // always goes on to submit.
        if (editText == null || TextUtils.isEmpty(editText.getText())) {
            inputText = "";
        } else {
            inputText = editText.getText().toString();
            // Example: "ab\ncd\r\ne" becomes "abcde".
            inputText = inputText.replaceAll("\r\n|\r|\n|\n\r", "");
            editText.setText(inputText);
        }

        return true;
    }

    @Override
    public void setDialogTag(String str) {
        // Always stored; only a non-empty value overwrites text already in a live field.
        inputText = str;

        if (editText != null && !TextUtils.isEmpty(str)) {
            editText.setText(str);
        }
    }

    @Override
    public String getDialogTag() {
        return inputText;
    }

    private void submit() {
        // With no network only a toast is shown and no request starts, so onStart never shows the
        // progress bar.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(activity, "网络连接已断开，请稍候重试");
        } else {
            // 100 must match the case labels in requestCallback, or the results are ignored.
            request.updateSignature(100, "SignDialog", inputText, false);
        }
    }

    private void initListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.dialog_action_layout) {
                    boolean valid = readInput();

                    if (valid) {
                        submit();
                    }
                } else if (id == R.id.close_dialog) {
                    // The close button does not dismiss by itself; it only notifies the inherited
                    // callback, if one is set.
                    if(callback != null){
                        callback.onClose(requestCode);
                    }
                }
            }
        };
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated like empty text: full count, button enabled.
                if (s == null) {
                    actionLayout.setEnabled(true);
                    actionText.setText(ThemeHelper.resolveColorAttr(activity, R.attr.t_7));
                    countText.setText(String.valueOf(maxLength));
                    countText.setTextColor(ThemeHelper.resolveColorAttr(activity, R.attr.t_1));
                } else {
                    String str = s.toString().replaceAll("\r\n|\r|\n|\n\r", "");
                    // Example: 43 characters give left = -3, so the counter shows "-3" and the
                    // action is disabled; 40 characters give 0 and keep it enabled.
                    int left = maxLength - str.length();
                    countText.setText(String.valueOf(left));
                    if (left < 0) {
                        countText.setTextColor(ThemeHelper.resolveColorAttr(activity, R.attr.t_7));
                        actionLayout.setEnabled(false);
                        actionText.setTextColor(ThemeHelper.resolveColorAttr(activity, R.attr.t_1));
                    } else {
                        countText.setTextColor(ThemeHelper.resolveColorAttr(activity, R.attr.t_1));
                        actionLayout.setEnabled(true);
                        actionText.setTextColor(ThemeHelper.resolveColorAttr(activity, R.attr.t_7));
                    }
                }
            }
        };
        requestCallback = new AdvertDataListener() {
            @Override
            public void onSuccess(int requestCode, BaseBean data) {
                // Results that arrive once the dialog is no longer showing are dropped.
                if (!isShowing2()) {
                    return;
                }

                switch (requestCode) {
                    case 100: {
                        ToastUtils.showShortToast(activity, "修改成功");
                        // Without a callback the dialog closes itself. With one it stays open, and
                        // the callback gets the dialog's own requestCode, not the DAO code 100.
                        if(callback == null){
                            dismiss();
                        }else{
                            callback.onSuccess(SignDialog.this.requestCode);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onStart(int requestCode) {
                switch (requestCode) {
                    case 100: {
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            @Override
            public void onError(VolleyError error, int requestCode) {
                if (!isShowing2()) {
                    return;
                }

                switch (requestCode) {
                    case 100: {
                        // Hiding the progress bar here leaves the dialog ready for another
                        // attempt.
                        ToastUtils.showShortToast(activity, error.getmErrorMsg());
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
