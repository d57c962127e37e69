/*
 * Error handler for the bind request started in CheckCodePresenter.bindUser; it puts the view back
 * into the failure state shared by every error path in this package, whatever the throwable is.
 */
package com.fenvaza.checkcode;

import io.reactivex.functions.Consumer;

final  class BindErrorConsumer implements Consumer {
    private final CheckCodePresenter presenter;

    private BindErrorConsumer(CheckCodePresenter presenter){
        this.presenter = presenter;
    }
    public static Consumer create(CheckCodePresenter presenter){
        return new BindErrorConsumer(presenter);
    }
    @Override
    public void accept(Object o)throws Exception {
        presenter.view.showMessage("");
        presenter.view.setCodeButtonEnabled(false);
        presenter.view.setSubmitting(true);
    }
}
