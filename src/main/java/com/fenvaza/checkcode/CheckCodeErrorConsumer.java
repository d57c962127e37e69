/*
 * Error handler for the checkByCode path of CheckCodePresenter.checkCode; it casts the throwable
 * and leaves the choice of view state to handleError, the same method LoginErrorConsumer uses.
 */
package com.fenvaza.checkcode;

import io.reactivex.functions.Consumer;

final  class CheckCodeErrorConsumer implements Consumer {

    private final CheckCodePresenter presenter;
    private CheckCodeErrorConsumer(CheckCodePresenter presenter){
        this.presenter = presenter;
    }
    public static Consumer create(CheckCodePresenter presenter){
        return new CheckCodeErrorConsumer(presenter);
    }
    @Override
    public void accept(Object o) {
        presenter.handleError((Throwable) o);
    }
}
