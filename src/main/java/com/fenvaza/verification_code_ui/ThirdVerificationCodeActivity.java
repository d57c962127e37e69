package com.fenvaza.verification_code_ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ToastUtils;
import com.fenvaza.InputLayout;
import com.fenvaza.R;
import com.fenvaza.UserLoginHelper;
import com.fenvaza.checkcode.CheckCodePresenter;
import com.fenvaza.checkcode.CheckCodeView;
import com.fenvaza.improve_personal_data_ui.ImprovePersonalDataActivity;
import com.network.bean.CloseActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Verify code screen, opened once a code was sent to UserLoginHelper's phone number (from the
 * login home or the bind-phone screen). Four digits are checked through CheckCodePresenter: a
 * phone login checks the login code, a third-party login (UserLoginHelper.isThirdLogin) the bind
 * code. The shared countdown shows on the resend button, which works again after 60 seconds.
 */
public class ThirdVerificationCodeActivity extends BaseActivity implements CheckCodeView,
        InputLayout.OnInputCompleteListener {
    private ImageView backButton;
    private TextView phoneText;
    private InputLayout inputLayout;
    private TextView errorText;
    private TextView resendButton;
    private ProgressBar checkProgress;

    CheckCodePresenter presenter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final UserLoginHelper.CountDownListener countDownListener = step -> {
        if (step >= 60) {
            resendButton.setText(getString(R.string.login_resend_code));
            presenter.showResend();
        } else {
            resendButton.setText(getString(R.string.login_resend_code) + "(" + (60 - step) + ")");
            resendButton.setEnabled(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_verification_code);
        hiddenAcitonBar();
        EventBus.getDefault().register(this);
        presenter = UserLoginHelper.INSTANCE.createVerificationCodePresenter(this,
                UserLoginHelper.INSTANCE.isThirdLogin);

        backButton = (ImageView) findViewById(R.id.back_button);
        phoneText = (TextView) findViewById(R.id.phone_text);
        inputLayout = (InputLayout) findViewById(R.id.input_layout);
        errorText = (TextView) findViewById(R.id.error_text);
        resendButton = (TextView) findViewById(R.id.resend_button);
        checkProgress = (ProgressBar) findViewById(R.id.check_progress);

        phoneText.setText(presenter.getPhoneNumber());
        inputLayout.setInputListener(this);
        backButton.setOnClickListener(v -> finish());
        resendButton.setOnClickListener(v -> resendCode());
        UserLoginHelper.INSTANCE.registCountDown(countDownListener);
        inputLayout.setKeyboardVisible(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(CloseActivityEvent event) {
        finish();
    }

    @Override
    public void onInputComplete(String content) {
        presenter.checkCode(content);
    }

    /**
     * Sends a new code to the same phone, with the verify type the first send used, and restarts
     * the countdown once the server has taken it.
     */
    private void resendCode() {
        UserLoginHelper helper = UserLoginHelper.INSTANCE;
        resendButton.setEnabled(false);
        disposables.add(helper.getVerificationCode(presenter.getPhoneNumber(), helper.thirdType,
                helper.isThirdLogin ? "4" : "2").subscribe(bean -> {
            if ("200".equals(bean.getCode())) {
                helper.countDown();
            } else {
                resendButton.setEnabled(true);
                showMessage(bean.getMessage());
            }
        }, throwable -> {
            resendButton.setEnabled(true);
            showMessage(throwable.getMessage());
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UserLoginHelper.INSTANCE.unregistCountDown(countDownListener);
        disposables.clear();
        presenter.detachView();
    }

    @Override
    public void showMessage(String errorMessage) {
        ToastUtils.showShortToast(this, errorMessage);
    }

    /**
     * The code is right and the account goes on to its personal data.
     */
    @Override
    public void onLoginSuccess() {
        startActivity(new Intent(this, ImprovePersonalDataActivity.class));
    }

    /**
     * False while a code is being checked: the boxes take no input.
     */
    @Override
    public void setSubmitting(boolean submitting) {
        inputLayout.setEnabled(submitting);
        inputLayout.setKeyboardVisible(submitting);
    }

    /**
     * True shows the wrong-code hint.
     */
    @Override
    public void setLoading(boolean loading) {
        errorText.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * True while a code is being checked.
     */
    @Override
    public void setCodeButtonEnabled(boolean enabled) {
        checkProgress.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * True makes the resend button usable.
     */
    @Override
    public void setVisible(boolean visible) {
        resendButton.setEnabled(visible);
    }
}
