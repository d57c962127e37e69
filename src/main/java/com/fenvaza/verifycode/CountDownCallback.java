/*
 * Countdown listener VerifyCodePresenter registers with UserLoginHelper. Each tick is stored in
 * secondsLeft and the label shows 60 minus the ticket: a ticket of 15 shows (45) with the button
 * disabled, while 60 or more shows the plain label and enables the button.
 */
package com.fenvaza.verifycode;

import com.fenvaza.UserLoginHelper;

final  class CountDownCallback implements UserLoginHelper.CountDownListener {
    private final VerifyCodePresenter presenter;

    private CountDownCallback(VerifyCodePresenter presenter) {
        this.presenter = presenter;
    }

    public static UserLoginHelper.CountDownListener create(VerifyCodePresenter presenter) {
        return new CountDownCallback(presenter);
    }
    @Override
    public void onCountDown(long ticket) {

        presenter.secondsLeft= (int) ticket;
        if (ticket >= 60) {
            presenter.view.showToast("重新发送验证码");
            presenter.view.setGetCodeEnabled(true);
        } else {
            presenter.view.showToast("重新发送验证码" + "(" + (60 - ticket) + ")");
            presenter.view.setGetCodeEnabled(false);
        }

    }
}
