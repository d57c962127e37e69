/*
 * Binds the login home layout to two presenters taken from the UserLoginHelper singleton. The
 * phone text and the get-code and delete buttons feed VerifyCodePresenter, and the three platform
 * buttons feed ThirdLoginPresenter. Each presenter answers through this activity's VerifyCodeView
 * or ThirdLoginView methods. The activity is on the default EventBus from onCreate to onDestroy,
 * and both presenters are detached in onDestroy.
 */
package com.fenvaza.loginhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ShareHelperImpl;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ToastUtils;
import com.fenvaza.R;
import com.fenvaza.UserLoginHelper;
import com.fenvaza.thirdlogin.ThirdLoginPresenter;
import com.fenvaza.thirdlogin.ThirdLoginView;
import com.fenvaza.verification_code_ui.ThirdVerificationCodeActivity;
import com.fenvaza.verifycode.VerifyCodePresenter;
import com.fenvaza.verifycode.VerifyCodeView;
import com.network.bean.CloseActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login home (route 21, opened by UserLoginManager.startToLogin): a phone number gets a verify
 * code and goes on to the code screen, or a third-party sign-in goes on to binding a phone. It
 * finishes when the flow posts a CloseActivityEvent; leaving it by back reports a failed login.
 */
public class DanceLoginHomeActivity extends BaseActivity implements VerifyCodeView, ThirdLoginView {
    private EditText phoneEdit;
    private ImageView deleteButton;
    private TextView errorText;
    private ImageView backButton;
    private TextView getCodeButton;
    private TextView getCodeText;
    private ProgressBar getCodeProgress;
    private ProgressBar thirdLoginProgress;
    /**
     * The same three platform views that get click listeners below, kept here so setLoading can
     * switch all of them together.
     */
    private View[] thirdButtons;

    /**
     * Package-private and set in onCreate; the listeners and onDestroy call them, so they must
     * exist before initViews runs.
     */
    VerifyCodePresenter presenter;
    ThirdLoginPresenter thirdLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_login_home);
        hiddenAcitonBar();
        // A new login starts from a clean flow state.
        UserLoginHelper.INSTANCE.clean();
        EventBus.getDefault().register(this);
        // Both presenters are made before initViews, which calls presenter.start(), and before
        // initListeners, whose lambdas call both presenters.
        presenter = UserLoginHelper.INSTANCE.createDanceLoginHomePresenter(this);
        thirdLoginPresenter = UserLoginHelper.INSTANCE.createThirdLoginPresenter(this, new ShareHelperImpl(this));
        initViews();
        initListeners();
    }

    /**
     * Events may be posted from any thread; MAIN delivers this one on the UI thread, where finish
     * can run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(CloseActivityEvent event) {
        finish();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_button);
        phoneEdit = (EditText) findViewById(R.id.edit_name);
        deleteButton = (ImageView) findViewById(R.id.deleteButton);
        errorText = (TextView) findViewById(R.id.error_text);
        getCodeButton = (TextView) findViewById(R.id.finishButton);
        getCodeText = (TextView) findViewById(R.id.finishButtonText);
        getCodeProgress = (ProgressBar) findViewById(R.id.finishProgress);
        thirdLoginProgress = (ProgressBar) findViewById(R.id.third_login_progress);
        thirdButtons = new View[]{findViewById(R.id.login_wechat), findViewById(R.id.login_qq),
                findViewById(R.id.login_sina)};
        // Called last, so every view field is already bound when the presenter starts and calls
        // back.
        presenter.start();
    }

    private void initListeners() {
        // Routed through onBackPressed, so the on-screen arrow also reports the failed login, as
        // the system back key does.
        backButton.setOnClickListener(v -> onBackPressed());
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text, not just the edited part.
                presenter.onPhoneNumberChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        getCodeButton.setOnClickListener(v -> presenter.onNextClick());
        deleteButton.setOnClickListener(v -> presenter.onDeleteClick());
        findViewById(R.id.login_wechat).setOnClickListener(v -> thirdLoginPresenter.onWxLogin());
        findViewById(R.id.login_qq).setOnClickListener(v -> thirdLoginPresenter.onQqLogin());
        findViewById(R.id.login_sina).setOnClickListener(v -> thirdLoginPresenter.onSinaLogin());
    }

    @Override
    public void onBackPressed() {
        // The failure is reported only on this path. finish from onLoginSuccess or from a
        // CloseActivityEvent does not go through onBackPressed, so those exits report nothing.
        super.onBackPressed();
        UserLoginHelper.INSTANCE.loginFail();
        UserLoginHelper.INSTANCE.doDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep this finished
        // activity as a subscriber.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        thirdLoginPresenter.detachView();
    }

    // ---- VerifyCodeView

    @Override
    public String getPhoneNumber() {
        // Returns the text exactly as typed, with no trimming.
        return phoneEdit.getText().toString();
    }

    @Override
    public void showInvalidPhone() {
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCountDown() {
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void setGetCodeEnabled(boolean enabled) {
        // The button and its label are switched together, so both show the same state.
        getCodeButton.setEnabled(enabled);
        getCodeText.setEnabled(enabled);
    }

    /**
     * The countdown's text goes on the get-code button.
     */
    @Override
    public void showToast(String text) {
        getCodeText.setText(text);
    }

    @Override
    public void setSubmitting2(boolean submitting) {
        phoneEdit.setEnabled(submitting);
    }

    @Override
    public void setCountDownVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void resetView() {
        phoneEdit.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the soft keyboard for the phone field changes here; no view's enabled state does.
        if (enabled) {
            KeyboardUtils.showKeyboard(phoneEdit);
        } else {
            KeyboardUtils.hideKeyboard(phoneEdit);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        getCodeProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void onCodeSent() {
        // No extras are passed; the code screen reads the phone number through its own presenter.
        startActivity(new Intent(this, ThirdVerificationCodeActivity.class));
    }

    // ---- ThirdLoginView

    @Override
    public void showToast(@StringRes int resId) {
        // ThirdLoginView's overload takes a string resource and shows a toast, unlike the String
        // form above, which writes to the get-code label.
        ToastUtils.showShortToast(this, getString(resId));
    }

    @Override
    public void onNeedBind() {
        // This screen stays open underneath and closes when the flow posts a CloseActivityEvent.
        startActivity(new Intent(this, BindPhoneNumberActivity.class));
    }

    /**
     * True while the platform buttons may be used; false while the server checks the account.
     */
    @Override
    public void setLoading(boolean loading) {
        for (View button : thirdButtons) {
            button.setEnabled(loading);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Finishing here skips onBackPressed, so no failed login is reported.
        finish();
    }

    /**
     * True while a third-party sign-in is under way.
     */
    @Override
    public void setSubmitting(boolean submitting) {
        thirdLoginProgress.setVisibility(submitting ? View.VISIBLE : View.GONE);
    }
}
