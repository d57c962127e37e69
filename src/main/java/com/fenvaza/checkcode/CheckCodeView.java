/*
 * Callbacks CheckCodePresenter and its consumers use to report messages, success and busy state.
 */
package com.fenvaza.checkcode;

public interface CheckCodeView {

    void showMessage(String errorMessage) ;

    void onLoginSuccess();

    void setSubmitting(boolean submitting);

    void setLoading(boolean loading);

    void setCodeButtonEnabled(boolean enabled);

    void setVisible(boolean visible);
}
