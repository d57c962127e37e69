/*
 * Last step of the third-party login chain from ThirdLoginPresenter.startLogin, receiving the
 * ThirdLoginBean returned by UserLoginHelper.thirdLogin. It first reverses the busy flags
 * ThirdLoginMapper set, then on a matching response code either asks for phone binding or
 * completes login; other codes show the server message.
 */
package com.fenvaza.thirdlogin;

import com.fenvaza.UserLoginHelper;
import com.network.bean.ThirdLoginBean;

import io.reactivex.functions.Consumer;

final  class ThirdLoginConsumer implements Consumer {
    private final ThirdLoginPresenter presenter;
    private final String phoneNumber;

    private ThirdLoginConsumer(ThirdLoginPresenter presenter, String phoneNumber) {
        this.presenter=presenter;
        this.phoneNumber = phoneNumber;
    }

    public static Consumer create(ThirdLoginPresenter presenter,String phoneNumber){
        return new ThirdLoginConsumer(presenter,phoneNumber);
    }

    @Override
    public void accept(Object o)throws Exception{

        ThirdLoginBean bean=(ThirdLoginBean)o;
        presenter.view.setLoading(true);
        presenter.view.setSubmitting(false);
        if (bean.getCode().equals("")) {


            // With a user id of 0, fillUserInfo copies the stored model and asks the view to bind;
            // any other id logs in and calls doDestroy before the view is notified.
            if( bean.getData().getUserId()==0) {

                presenter.fillUserInfo(phoneNumber);


            }else{
                UserLoginHelper.INSTANCE.loginSuccess(bean.getData().getUserInfo());
                UserLoginHelper.INSTANCE.doDestroy();
                presenter.view.onLoginSuccess();



            }


        } else {


            presenter.view.showMessage(bean.getMessage());
        }

    }
}
