/*
 * Success handler for the bind request from CheckCodePresenter.bindUser. Its phoneNumber field
 * receives the entered code, not a phone number. A matching response code finishes login and posts
 * CloseActivityEvent on the default EventBus; any other code shows the server message with the
 * failure flags.
 */
package com.fenvaza.checkcode;

import com.fenvaza.UserLoginHelper;
import com.network.bean.CloseActivityEvent;
import com.network.bean.UserBean;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

final  class BindUserConsumer implements Consumer {

    private final CheckCodePresenter presenter;
    private final String phoneNumber;

    private BindUserConsumer(CheckCodePresenter presenter,String phoneNumber){
        this.presenter = presenter;
        this.phoneNumber = phoneNumber;
    }
    public static Consumer create(CheckCodePresenter presenter,String phoneNumber){
        return new BindUserConsumer(presenter,phoneNumber);
    }
    @Override
    public void accept(Object o)throws Exception {
        UserBean bean = (UserBean) o;
        if(bean.getCode().equals("")){
            // When the user id differs from the literal it is compared with, the full user info
            // goes to loginSuccess; otherwise only the stored code is kept in UserLoginHelper.code
            // and the view is told of success.
            if(!"".equals(bean.getData().getUserInfo().getUserId())){
                UserLoginHelper.INSTANCE.loginSuccess(bean.getData().getUserInfo());
            }else{
                UserLoginHelper.INSTANCE.code=phoneNumber;
                presenter.view.onLoginSuccess();
            }

            EventBus.getDefault().post(new CloseActivityEvent());
        }else {
            /**
             * 表示其他错误
             */
            presenter.view.showMessage(bean.getMessage());
            presenter.view.setCodeButtonEnabled(false);
            presenter.view.setSubmitting(true);
        }


    }


}
