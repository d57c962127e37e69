/*
 * Screen contract ThirdLoginPresenter and its consumers use for toasts, messages, busy flags,
 * binding and login success.
 */
package com.fenvaza.thirdlogin;

import android.support.annotation.StringRes;

public interface ThirdLoginView {


    void showToast(@StringRes int resId) ;

    void showMessage(String errorMessage);

    void onNeedBind() ;

    void setLoading(boolean loading);

    void onLoginSuccess() ;

    void setSubmitting(boolean submitting);
}
