/*
 * Handles the send-code response from VerifyCodePresenter.onNextClick; the phoneNumber field is
 * the number that was validated there.
 */
package com.fenvaza.verifycode;

import com.fenvaza.UserLoginHelper;
import com.network.bean.VerificationCodeBean;

import io.reactivex.functions.Consumer;

 final  class SendCodeConsumer implements Consumer {
        private final VerifyCodePresenter presenter;
        private final String phoneNumber;

        private SendCodeConsumer(VerifyCodePresenter presenter, String phoneNumber) {
        this.presenter=presenter;
        this.phoneNumber = phoneNumber;
        }

public static Consumer create(VerifyCodePresenter presenter,String phoneNumber){
        return new SendCodeConsumer(presenter,phoneNumber);
        }

@Override
public void accept(Object o)throws Exception{
        VerificationCodeBean bean=(VerificationCodeBean)o;
        // On code "200" it hides loading, starts the helper's countdown, which drives
        // CountDownCallback, saves the number on the singleton and reports onCodeSent; otherwise
        // it passes true to both get-code controls through setSubmitting and shows the server
        // message.
        if(bean.getCode().equals("200")){
            presenter.view.setLoadingVisible(false);
            presenter.view.setSubmitting2(true);
            UserLoginHelper.INSTANCE.countDown();
            presenter.view.showMessage("");

            UserLoginHelper.INSTANCE.phoneNumber=phoneNumber;
            presenter.view.onCodeSent();
        }else{
            presenter.setSubmitting(true);
            presenter.view.setLoadingVisible(false);
            presenter.view.showMessage(bean.getMessage());
        }
        }
        }
