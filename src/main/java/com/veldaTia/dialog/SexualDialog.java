/*
 * Lets the user pick male, female or neither, then submits the choice to the server. The sex field
 * drives both the highlighted button and the value sent. setDialogTag fills it, onViewCreated
 * paints it, clicks toggle it, and submitSex sends it as text. Requests go into disposables, which
 * onDismiss clears.
 */
package com.veldaTia.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.common.KeyboardUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.fenvaza.R;
import com.network.RxRequest;
import com.network.bean.AlterUserInfoBean;
import com.aldatro.bus.base.dialog.BusBaseDialog;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 修改性别
 */
public class SexualDialog extends BusBaseDialog {

    /**
     * 0 means no choice; 1 and 2 follow the mapping noted in updateSexSelection. Other values
     * highlight nothing but are still submitted as they are.
     */
    int sex;
    private TextView maleText;
    private TextView femaleText;
    FrameLayout actionLayout;
    private TextView actionText;
    ProgressBar progressBar;

    private View.OnClickListener clickListener;

    private RxRequest rxRequest;
    private CompositeDisposable disposables;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners are created here, before onViewCreated attaches them.
        initListeners();
        rxRequest = new RxRequest();
        disposables = new CompositeDisposable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_check_sexual, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        maleText = (TextView) view.findViewById(R.id.user_sexual_male);
        femaleText = (TextView) view.findViewById(R.id.user_sexual_female);
        actionLayout = (FrameLayout) view.findViewById(R.id.dialog_action_layout);
        actionText = (TextView) view.findViewById(R.id.dialog_action);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_action_progress);


        // Paints the value set by setDialogTag; because setDialogTag does not repaint, a tag has
        // to arrive before the view is created to be visible.
        updateSexSelection();

        maleText.setOnClickListener(clickListener);
        femaleText.setOnClickListener(clickListener);
        actionLayout.setOnClickListener(clickListener);
        view.findViewById(R.id.close_dialog).setOnClickListener(clickListener);
    }

    @Override
    public String getDialogTag() {
        // Returns the current choice as text, for example "2" after female is picked, or "0" once
        // the choice is cleared.
        return sex + "";
    }

    private void updateSexSelection() {
        // Only 0 explicitly resets both buttons; a value such as 3 matches no branch and leaves
        // the layout's own styling.
        if (sex == 0) {
            resetSexSelection();
        }
        // 1 is male and 2 female, as the server and the rest of the app have it.
        if (sex == 1) {
            setSelectedSex(false);
        }
        if (sex == 2) {
            setSelectedSex(true);
        }
    }

    @Override
    public void setDialogTag(String tag) {
        // A non-numeric or null tag throws NumberFormatException, which is logged, and sex keeps
        // its previous value.
        try {
            this.sex = Integer.valueOf(tag);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    void resetSexSelection() {
        femaleText.setBackgroundResource(R.drawable.wljx_xb_bg_d);
        femaleText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_7));
        maleText.setBackgroundResource(R.drawable.wljx_xb_bg_d);
        maleText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_7));
    }

    /**
     * Exactly one button gets the selected drawable and colour, and the other is painted
     * unselected, so no stale highlight remains.
     */
    private void setSelectedSex(boolean isFemale) {
        if (isFemale) {
            femaleText.setBackgroundResource(R.drawable.wljx_xb_bg_p);
            femaleText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_4));
            maleText.setBackgroundResource(R.drawable.wljx_xb_bg_d);
            maleText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_7));
        } else {
            femaleText.setBackgroundResource(R.drawable.wljx_xb_bg_d);
            femaleText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_7));
            maleText.setBackgroundResource(R.drawable.wljx_xb_bg_p);
            maleText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_4));
        }
    }

    /**
     * Checks connectivity before the button is disabled, so a tap while offline leaves the button
     * usable.
     */
    void submitIfConnected() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(activity, "网络连接已断开，请稍候重试");
        } else {
            submitSex();
        }
    }

    /**
     * 修改用户性别
     */
    private void submitSex() {
        // The action button stays disabled while the request is in flight so it cannot be
        // submitted twice. It is re-enabled when the submission fails.
        actionLayout.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(
                rxRequest.alterSex(sex + "")
                        .subscribe(
                                response -> {
                                    AlterUserInfoBean alterUserInfoBean = response;
                                    if (alterUserInfoBean != null && alterUserInfoBean.getData().is_success()) {
                                        // On success the button stays disabled. The dialog
                                        // dismisses itself when no callback is set; otherwise
                                        // onSuccess is passed to the callback. Both happen only
                                        // while isShowing2 reports true.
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
                                        actionLayout.setEnabled(true);
                                        progressBar.setVisibility(View.GONE);
                                        ToastUtils.showShortToast(activity, alterUserInfoBean.getMessage());
                                    } else {
                                        actionLayout.setEnabled(true);
                                        progressBar.setVisibility(View.GONE);
                                        ToastUtils.showShortToast(activity, "修改失败");
                                    }
                                }, throwable -> {
                                    // Any thrown error, whatever its type, shows the same text and
                                    // makes the button usable again.
                                    actionLayout.setEnabled(true);
                                    progressBar.setVisibility(View.GONE);
                                    ToastUtils.showShortToast(activity, "提交失败，请检查网络后重试");
                                }));


    }

    private void initListeners() {
        clickListener = v -> {
            int itemId = v.getId();
            // Tapping the selected option clears it and sets sex back to 0, while tapping the
            // other option selects it: with sex at 2, a male tap gives sex 1 with only male
            // highlighted.
            if (itemId == R.id.user_sexual_male) {
                if (sex == 1) {
                    resetSexSelection();
                    sex = 0;
                } else {
                    setSelectedSex(false);
                    sex = 1;
                }
            } else if (itemId == R.id.user_sexual_female) {

                if (sex == 2) {
                    resetSexSelection();
                    sex = 0;
                } else {
                    setSelectedSex(true);
                    sex = 2;
                }
            } else if (itemId == R.id.dialog_action_layout) {
                submitIfConnected();
            } else if (itemId == R.id.close_dialog) {
                // Hides the keyboard before dismissing; unlike the close button in the nickname
                // dialog, this one never notifies a callback.
                KeyboardUtils.hideKeyboard(activity);
                dismiss();
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing disposables stops pending responses from reaching their handlers after
        // dismissal.
        super.onDismiss(dialog);
        rxRequest.destroy();
        disposables.clear();
    }
}
