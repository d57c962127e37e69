/*
 * Error handler for the whole third-party login chain, so it gets failures from shareHelper.login,
 * the mapper and thirdLogin alike. It clears the busy flags, then passes a
 * ShareHelperImpl.ThirdLoginThrowable to handleLoginError for a toast and shows a fixed message
 * for any other error.
 */
package com.fenvaza.thirdlogin;

import com.ShareHelperImpl;

import io.reactivex.functions.Consumer;

 final  class ThirdLoginErrorConsumer implements Consumer {

        private final ThirdLoginPresenter presenter;

        private ThirdLoginErrorConsumer(ThirdLoginPresenter presenter) {
        this.presenter=presenter;
        }

public static Consumer create(ThirdLoginPresenter presenter){
        return new ThirdLoginErrorConsumer(presenter);
        }
@Override
public void accept(Object o)throws Exception{
        Throwable e=(Throwable)o;
        presenter.view.setLoading(true);
        presenter.view.setSubmitting(false);
        if (e instanceof ShareHelperImpl.ThirdLoginThrowable) {
        presenter.handleLoginError((ShareHelperImpl.ThirdLoginThrowable) e);
        }else {
        presenter.view.showMessage("");
        }
        }
        }
