/*
 * Error handler for the phone check in CheckCodePresenter.checkCode; like CheckCodeErrorConsumer
 * it forwards the throwable to handleError, which picks the message and flags.
 */
package com.fenvaza.checkcode;

import io.reactivex.functions.Consumer;

final  class LoginErrorConsumer implements Consumer {
    private final CheckCodePresenter presenter;

    private LoginErrorConsumer(CheckCodePresenter presenter){
        this.presenter = presenter;
    }
    public static Consumer create(CheckCodePresenter presenter){
        return new LoginErrorConsumer(presenter);
    }
    @Override
    public void accept(Object o) {
        presenter.handleError((Throwable) o);
    }
}
