/*
 * Success handler for the code check that CheckCodePresenter.checkCode starts when checkByCode is
 * set. On a matching response code it hands the CheckCodeBean and the stored value, which is the
 * entered code and not the phone number, to handleCheckResult; any other code restores the view's
 * failure flags.
 */
package com.fenvaza.checkcode;

import com.network.bean.CheckCodeBean;

import io.reactivex.functions.Consumer;

final  class CheckCodeConsumer implements Consumer {

    private final CheckCodePresenter presenter;
    private final String phoneNumber;

    private CheckCodeConsumer(CheckCodePresenter presenter,String phoneNumber){
        this.presenter = presenter;
        this.phoneNumber = phoneNumber;
    }
    public static Consumer create(CheckCodePresenter presenter,String phoneNumber){
        return new CheckCodeConsumer(presenter,phoneNumber);
    }
    @Override
    public void accept(Object o)throws Exception {
        CheckCodeBean bean = (CheckCodeBean) o;
        if ("".equals(bean.getCode())){
            presenter.handleCheckResult(bean, phoneNumber);
        }else {
            presenter.view.setCodeButtonEnabled(false);
            presenter.view.setSubmitting(true);
            presenter.view.setLoading(true);
        }
    }
}
