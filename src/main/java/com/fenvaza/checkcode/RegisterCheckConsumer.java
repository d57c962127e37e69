/*
 * Success handler for the phone check in CheckCodePresenter.checkCode, whose phoneNumber field
 * holds the entered code. When the registered flag matches the compared literal it continues with
 * loginWithPhone using that code; otherwise it stores the code in UserLoginHelper.code, notifies
 * the view and posts CloseActivityEvent with no further request.
 */
package com.fenvaza.checkcode;

import com.fenvaza.UserLoginHelper;
import com.network.bean.CheckCodeBean;
import com.network.bean.CloseActivityEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

final  class RegisterCheckConsumer implements Consumer {
    private final CheckCodePresenter presenter;
    private final String phoneNumber;

    private RegisterCheckConsumer(CheckCodePresenter presenter,String phoneNumber) {
        this.presenter=presenter;
        this.phoneNumber=phoneNumber;
    }

    public static Consumer create(CheckCodePresenter presenter,String phoneNumber) {
        return new RegisterCheckConsumer(presenter,phoneNumber);
    }

    @Override
    public void accept(Object o) throws Exception {
        CheckCodeBean bean = (CheckCodeBean) o;
        if(bean.getData().getRegistered().equals("")) {
            presenter.loginWithPhone(phoneNumber);
        }else {
            UserLoginHelper.INSTANCE.code=phoneNumber;
            presenter.view.onLoginSuccess();
            EventBus.getDefault().post(new CloseActivityEvent());
        }

    }


}
