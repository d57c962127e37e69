/*
 * Presents a dialog where the user edits a nickname, checks it locally, asks the server whether it
 * is free, and only then submits the change. A click on the action area runs checkInput, which
 * also stores the cleaned name in nickName. submitIfConnected then calls checkNickNameAvailable,
 * and its success path calls updateNickName with that same stored value. Listeners are built in
 * onCreate before any view exists and are attached in onViewCreated. Every request is added to
 * disposables so that onDismiss can clear them.
 */
package com.veldaTia.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.common.KeyboardUtils;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.fenvaza.R;
import com.network.RxRequest;
import com.network.bean.AlterUserInfoBean;
import com.network.bean.NormalBean;
import com.aldatro.bus.base.dialog.BusBaseDialog;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.reactivex.disposables.CompositeDisposable;

import java.util.regex.Pattern;

public class NickNameDialog extends BusBaseDialog {

    EmojiconEditText nickEdit;
    TextView remindText;
    private TextView actionText;
    private FrameLayout actionLayout;
    ProgressBar progressBar;

    /**
     * Set only in onViewCreated, from a non-empty preset nickName; the click handler compares it
     * with the edit text to spot an unchanged name.
     */
    String originalNickName;
    /**
     * Holds the preset from setDialogTag until checkInput overwrites it with the cleaned input; it
     * is both the request payload and what getDialogTag returns.
     */
    private String nickName;

    private TextWatcher textWatcher;
    private View.OnClickListener clickListener;

    private AdvertDataListener volleyRequest;
    private RxRequest rxRequest;
    private CompositeDisposable disposables;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated attaches the listeners built here, so they have to exist by the time the
        // view is created.
        initListeners();
        rxRequest = new RxRequest();
        disposables = new CompositeDisposable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_nick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nickEdit = (EmojiconEditText) view.findViewById(R.id.dialog_edit);
        remindText = (TextView) view.findViewById(R.id.dialog_remind);
        actionText = (TextView) view.findViewById(R.id.dialog_action);
        actionLayout = (FrameLayout) view.findViewById(R.id.dialog_action_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_action_progress);
        // The editor accepts up to 12 characters, two more than checkInput allows after it strips
        // spaces and line breaks, so text with a few spaces can still fit.
        nickEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // A tag given through setDialogTag before the view existed is shown here and remembered as
        // the original name.
        if (!TextUtils.isEmpty(nickName)) {
            nickEdit.setText(nickName);
            originalNickName = nickName;
        }

        nickEdit.addTextChangedListener(textWatcher);
        actionLayout.setOnClickListener(clickListener);
        view.findViewById(R.id.close_dialog).setOnClickListener(clickListener);
        view.findViewById(R.id.back_dialog).setVisibility(View.GONE);

        KeyboardUtils.showKeyboard(nickEdit);
    }

    /**
     * Checks run in order and the first failure wins: empty raw text shows a toast, while later
     * failures show their message in remindText. The second check assigns nickName from the text
     * trimmed and stripped of spaces, CR and LF, so " ab c\n" becomes "abc", whose length of 3
     * passes the 2 to 10 range. Returns true only when every check passes.
     */
    boolean checkInput() {
        if (TextUtils.isEmpty(nickEdit.getText())) {
            ToastUtils.showShortToast(activity, getString(R.string.user_nick_empty));
        } else if (TextUtils.isEmpty(nickName = nickEdit.getText().toString().trim().replaceAll("\r\n|\r|\n|\n\r| ", ""))) {
            remindText.setText(getString(R.string.user_nick_empty));
            remindText.setVisibility(View.VISIBLE);
        } else if (nickName.length() < 2) {
            remindText.setText("昵称最少2个字");
            remindText.setVisibility(View.VISIBLE);
        } else if (nickName.length() > 10) {
            remindText.setText("昵称最多10个字");
            remindText.setVisibility(View.VISIBLE);
        } else if (Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]").matcher(nickName).find()) {
            remindText.setText("昵称不能包含特殊字符");
            remindText.setVisibility(View.VISIBLE);
        } else {
            return true;
        }

        return false;
    }

    @Override
    public String getDialogTag() {
        // Returns the preset or the last value checkInput stored, not the live edit text.
        return nickName;
    }

    @Override
    public void setDialogTag(String tag) {
        this.nickName = tag;
        // Before onViewCreated, nickEdit is null, so only the field is stored and onViewCreated
        // shows it later.
        if (nickEdit != null && !TextUtils.isEmpty(tag)) {
            nickEdit.setText(nickName);
        }
    }

    /**
     * Checks connectivity first, so no request starts and no spinner shows while offline.
     */
    void submitIfConnected() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(activity, "网络连接已断开，请稍候重试");
        } else {
            checkNickNameAvailable();
        }
    }

    /**
     * 修改用户昵称
     */
    void updateNickName() {
        // Sends the nickName stored by checkInput. On success the spinner is hidden, and either
        // the dialog dismisses itself or, when a callback is set, onSuccess is passed to that
        // callback instead.
        disposables.add(
                rxRequest.alterName(nickName)
                        .subscribe(
                                response -> {
                                    AlterUserInfoBean alterUserInfoBean = response;
                                    if (alterUserInfoBean != null && alterUserInfoBean.getData().is_success()) {
                                        // The success UI and the callback run only when isShowing2
                                        // reports true.
                                        if (isShowing2()) {
                                            progressBar.setVisibility(View.GONE);
                                            ToastUtils.showShortToast(activity, "修改成功");
                                            if (callback == null) {
                                                dismiss();
                                            } else {
                                                callback.onSuccess(requestCode);
                                            }
                                        }
                                    } else if (alterUserInfoBean != null) {
                                        ToastUtils.showShortToast(activity, alterUserInfoBean.getMessage());
                                    } else {
                                        ToastUtils.showShortToast(activity, "修改失败");
                                    }
                                }, throwable -> {
                                    progressBar.setVisibility(View.GONE);
                                    // Errors carried as VolleyError show their own message; any
                                    // other failure shows a generic network text.
                                    if (throwable instanceof VolleyError) {
                                        VolleyError e = (VolleyError) throwable;
                                        ToastUtils.showShortToast(activity, e.getmErrorMsg());
                                    } else {
                                        ToastUtils.showShortToast(activity, "网络连接失败");
                                    }
                                }));

    }

    /**
     * 验证用户昵称是否可用
     */
    private void checkNickNameAvailable() {
        // Shown for the availability check; the response handler hides it before any update
        // request starts.
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(
                rxRequest.checkNickName(nickName)
                        .subscribe(response -> {
                            NormalBean normalBean = response;
                            progressBar.setVisibility(View.GONE);
                            // The name counts as free only when the code is "200" and the data is
                            // the string "true"; any other response is reported inline as a taken
                            // name.
                            if ("200".equals(normalBean.getCode()) && "true".equals(normalBean.getData())) {
                                updateNickName();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                remindText.setText("这个昵称已经被抢占啦");
                                remindText.setVisibility(View.VISIBLE);
                            }
                        }, throwable -> {
                            progressBar.setVisibility(View.GONE);
                            if (throwable instanceof VolleyError) {
                                VolleyError e = (VolleyError) throwable;
                                // Error code "717" is treated like a taken name and shown inline;
                                // other VolleyErrors show their message as a toast.
                                if (e.getmErrorCode().equals("717")) {
                                    remindText.setText("这个昵称已经被抢占啦");
                                    remindText.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.showShortToast(activity, e.getmErrorMsg());
                                }
                            } else {
                                ToastUtils.showShortToast(activity, "网络连接失败");
                            }
                        })
        );

    }

    private void initListeners() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables the action area and hides any earlier message; any text
                // enables it again, without validating.
                if (TextUtils.isEmpty(s)) {
                    remindText.setVisibility(View.GONE);
                    actionLayout.setEnabled(false);
                } else {
                    actionLayout.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        clickListener = v -> {
            int itemId = v.getId();
            if (itemId == R.id.dialog_action_layout) {
                remindText.setVisibility(View.GONE);
                // When an original name exists and the raw text matches it exactly, the close
                // callback fires and a success toast shows; the validation and submission below
                // still run afterwards.
                if (originalNickName != null) {
                    if (originalNickName.equals(nickEdit.getText().toString())) {
                        if (callback != null) {
                            callback.onClose(requestCode);
                        }
                        ToastUtils.showShortToast(activity, "修改成功");
                    }
                }

                // Network work starts only after local validation passes, since checkInput is what
                // refreshes nickName.
                if (checkInput()) {
                    submitIfConnected();
                }
            } else if (itemId == R.id.close_dialog) {
                if (callback != null) {
                    callback.onClose(requestCode);
                }
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing disposables drops pending subscriptions, so no response handler touches the
        // views after dismissal.
        super.onDismiss(dialog);
        rxRequest.destroy();
        disposables.clear();
    }
}
