/*
 * flatMap step in ThirdLoginPresenter.startLogin that turns the platform's ThirdLoginModel into a
 * UserLoginHelper.thirdLogin request. It marks the view busy and stores the model on the presenter
 * for fillUserInfo, so it runs before ThirdLoginConsumer. Its phoneNumber field holds startLogin's
 * type argument, sent as thirdLogin's third argument.
 */
package com.fenvaza.thirdlogin;

import com.evvenix.model.ThirdLoginModel;
import com.fenvaza.UserLoginHelper;

import io.reactivex.functions.Function;

 final  class ThirdLoginMapper implements Function {
        private final ThirdLoginPresenter presenter;
        private final String phoneNumber;

        private ThirdLoginMapper(ThirdLoginPresenter presenter, String phoneNumber) {
        this.presenter=presenter;
        this.phoneNumber = phoneNumber;
        }

public static Function create(ThirdLoginPresenter presenter,String phoneNumber){
        return new ThirdLoginMapper(presenter,phoneNumber);
        }

@Override
public Object apply(Object o)throws Exception{
        ThirdLoginModel model = (ThirdLoginModel) o;
        presenter.view.setLoading(false);
        presenter.view.setSubmitting(true);
        presenter.thirdLoginModel =model;
        return UserLoginHelper.INSTANCE.thirdLogin(model.getOpenId(), model.getAccessToken(), phoneNumber, model.getUnionId());
        }
        }
