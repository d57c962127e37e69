/*
 * Phone number entry screen that acts as the VerifyCodeView for a VerifyCodePresenter built by
 * UserLoginHelper. Keystrokes feed onPhoneNumberChanged and button clicks are wired to listener
 * classes. The presenter answers by toggling the error text, buttons, keyboard and progress bar,
 * or by opening ThirdVerificationCodeActivity once a code is sent. The activity is subscribed to
 * EventBus while it is alive, so a posted CloseActivityEvent closes it. UserLoginHelper.doDestroy
 * runs on the back paths, not in onDestroy.
 */
package com.fenvaza.loginhome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.common.KeyboardUtils;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ToastUtils;
import com.fenvaza.R;
import com.fenvaza.UserLoginHelper;
import com.fenvaza.verifycode.VerifyCodePresenter;
import com.fenvaza.verifycode.VerifyCodeView;
import com.fenvaza.verification_code_ui.ThirdVerificationCodeActivity;
import com.network.bean.CloseActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindPhoneNumberActivity extends BaseActivity implements VerifyCodeView {
    private EditText nameEdit;
    private ImageView deleteButton;
    private TextView errorText;
    private ImageView backButton;
    private TextView finishButton;
    private TextView finishButtonText;
    private ProgressBar finishProgress;
    VerifyCodePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_number);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        hiddenAcitonBar();
        initPresenter();
        initViews();
        initListeners();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whichever thread posts it, so finish
     * is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(CloseActivityEvent event) {
        finish();
    }

    private void initPresenter() {
        // Paired with unregister in onDestroy; without that call the bus would keep a reference to
        // the finished activity.
        EventBus.getDefault().register(this);
        presenter = UserLoginHelper.INSTANCE.createDanceLoginHomePresenter(this);
    }

    private void initViews() {
        errorText = (TextView) findViewById(R.id.error_text);
        backButton = (ImageView) findViewById(R.id.back_button);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        deleteButton = (ImageView) findViewById(R.id.deleteButton);
        finishButton = (TextView) findViewById(R.id.finishButton);
        finishButtonText = (TextView) findViewById(R.id.finishButtonText);
        finishProgress = (ProgressBar) findViewById(R.id.finishProgress);

        // Started only after all views are found, so view callbacks made during start find their
        // widgets set.
        presenter.start();
    }

    private void initListeners() {
        backButton.setOnClickListener(BindPhoneProtocolClickListener.create(this));
        // Every edit passes the full current number to the presenter; the other two hooks do
        // nothing.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onPhoneNumberChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        finishButton.setOnClickListener(BindPhoneWeiboClickListener.create(this));
        deleteButton.setOnClickListener(BindPhoneQqClickListener.create(this));
    }

    // click handlers invoked by the listener classes
    static void onBackButtonClick(BindPhoneNumberActivity activity, View view) {
        // Finishes, then calls doDestroy; the view argument is unused, and the activity is passed
        // in because the method is static.
        activity.finish();
        UserLoginHelper.INSTANCE.doDestroy();
    }

    static void onFinishButtonClick(BindPhoneNumberActivity activity, View view) {
        activity.presenter.onNextClick();
    }

    static void onDeleteButtonClick(BindPhoneNumberActivity activity, View view) {
        activity.presenter.onDeleteClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering CloseActivityEvent to a destroyed activity;
        // doDestroy is not called here, only on the back paths.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
    }

    @Override
    public String getPhoneNumber() {
        return nameEdit.getText().toString();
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
    public void setGetCodeEnabled(boolean isEnabled) {
        // The button and its label are enabled or disabled together.
        finishButton.setEnabled(isEnabled);
        finishButtonText.setEnabled(isEnabled);
    }

    @Override
    public void showToast(String text) {
        // Shows the text as the finish button's label rather than as a toast; showMessage is the
        // method that raises a toast.
        finishButtonText.setText(text);
    }

    @Override
    public void setSubmitting2(boolean isEnabled) {
        // Only the number field's enabled state follows the flag.
        nameEdit.setEnabled(isEnabled);
    }

    @Override
    public void setCountDownVisible(boolean canDelete) {
        if (canDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetView() {
        nameEdit.setText("");
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // True opens the soft keyboard on the number field, and false closes it.
        if (isEnabled) {
            KeyboardUtils.showKeyboard(nameEdit);
        } else {
            KeyboardUtils.hideKeyboard(nameEdit);
        }
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            finishProgress.setVisibility(View.VISIBLE);
        } else {
            finishProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void onBackPressed() {
        // The system back path also calls doDestroy, as onBackButtonClick does.
        super.onBackPressed();
        UserLoginHelper.INSTANCE.doDestroy();
    }

    @Override
    public void onCodeSent() {
        // This screen is not finished here; it stays underneath until back, onBackButtonClick or a
        // CloseActivityEvent closes it.
        startActivity(new Intent(this, ThirdVerificationCodeActivity.class));
    }
}
