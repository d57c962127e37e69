/*
 * Handles the phone login started by CheckCodePresenter.loginWithPhone. Only when the response
 * code matches and the user id differs from the compared literal does it call loginSuccess and
 * post CloseActivityEvent, without calling view.onLoginSuccess; otherwise it shows the server
 * message and sets the same failure flags as the other consumers.
 */
package com.fenvaza.checkcode;

import com.fenvaza.UserLoginHelper;
import com.network.bean.CloseActivityEvent;
import com.network.bean.UserBean;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

final  class LoginConsumer implements Consumer {

    private final CheckCodePresenter presenter;

    private LoginConsumer(CheckCodePresenter presenter){
        this.presenter = presenter;
    }
    public static Consumer create(CheckCodePresenter presenter){
        return new LoginConsumer(presenter);
    }
    @Override
    public void accept(Object o)throws Exception {
        UserBean bean = (UserBean)o;
        if(bean.getCode().equals("") && !bean.getData().getUserInfo().getUserId().equals("")){
            UserLoginHelper.INSTANCE.loginSuccess(bean.getData().getUserInfo());
            EventBus.getDefault().post(new CloseActivityEvent());

        }else {
            presenter.view.showMessage(bean.getMessage());
            presenter.view.setCodeButtonEnabled(false);
            presenter.view.setSubmitting(true);
        }


    }
}
