/*
 * Drives the phone number screen: onNextClick validates the number and requests a code, while the
 * CountDownCallback registered in start writes secondsLeft, which showCountDown reads to decide
 * whether the get-code button may be enabled. Ticks arrive only after start, and detachView
 * unregisters the same listener instance held in countDownListener.
 */
package com.fenvaza.verifycode;

import android.text.TextUtils;

import com.fenvaza.RxPresenter;
import com.fenvaza.UserLoginHelper;
import com.aldatro.bus.base.countdown.PhoneNumberValidator;

/**
 * 验证码的presenter
 */

public class VerifyCodePresenter extends RxPresenter {
    VerifyCodeView view;
    /**
     * Last countdown tick; it is 0 before any tick, so a fresh screen enables the button once a
     * number is typed.
     */
    int secondsLeft = 0;
    private UserLoginHelper.CountDownListener countDownListener;

    public VerifyCodePresenter(VerifyCodeView view) {
        this.view = view;
        countDownListener = CountDownCallback.create(this);

    }


    /**
     * 点击获取验证码
     */
    public void onNextClick() {
        String type;
        if (UserLoginHelper.INSTANCE.isThirdLogin) {
            // thirdType, also sent with this request, is set by fillUserInfo during third-party
            // login.
            type = "4";
        } else {
            type = "2";
        }
        String phoneNumber = view.getPhoneNumber();
        if (!isValidPhone(phoneNumber)) {
            /**
             * 手机号不正确
             */
            view.showInvalidPhone();
        } else {
            // Loading shows and both get-code controls stay disabled until SendCodeConsumer or
            // SendCodeErrorConsumer restores them.
            view.setLoadingVisible(true);
            /**
             * 获取验证码的按钮不可用
             */
            setSubmitting(false);
            disposables.add(
                    UserLoginHelper.INSTANCE.getVerificationCode(phoneNumber,UserLoginHelper.INSTANCE.thirdType,type)
                            .subscribe(SendCodeConsumer.create(this,phoneNumber),
                                    SendCodeErrorConsumer.create(this)));
        }
    }

    /**
     * 开启倒计时
     */
    public void start() {

        UserLoginHelper.INSTANCE.registCountDown(countDownListener);
    }

    /**
     * phone number输入框发生变化
     *
     * @param phoneNumber
     */
    public void onPhoneNumberChanged(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) {
            /**
             * 未输入内容，获取验证码按钮不可用，同时倒计时显示不可见
             */
            resetCountDown();
        } else {

            showCountDown();
        }
    }

    public void onDeleteClick() {

        view.resetView();
    }


    private void resetCountDown() {
        /**
         * 手机号未输入，倒计时和获取按钮不可见
         */

        view.hideCountDown();
        view.setCountDownVisible(false);
        view.setGetCodeEnabled(false);
    }

    private void showCountDown() {
        /**
         * 手机号已输入，倒计时可见
         */
        view.setCountDownVisible(true);
        // For example, a secondsLeft of 20 leaves the button as it was, while 0 or 60 enables it.
        if (secondsLeft >= 60||secondsLeft==0) {
            /**
             * 倒计时结束，获取按钮可见
             */
            view.setGetCodeEnabled(true);
        }
    }

    private boolean isValidPhone(String phoneNumber) {
        return !(TextUtils.isEmpty(phoneNumber)) && PhoneNumberValidator.validate(phoneNumber);
    }



    /**
     * One flag sets both the get-code button and the second submit control, so the two always
     * change together.
     */
    void setSubmitting(boolean submitting) {
        view.setGetCodeEnabled(submitting);
        view.setSubmitting2(submitting);
    }


    /**
     * 销毁引用
     */
    @Override
    public void detachView() {
        super.detachView();
        UserLoginHelper.INSTANCE.unregistCountDown(countDownListener);
    }

}
