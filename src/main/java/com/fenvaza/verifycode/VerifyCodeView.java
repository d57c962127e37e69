/*
 * Screen contract for VerifyCodePresenter and its consumers: the presenter reads the typed number
 * from getPhoneNumber and uses the other methods to drive the get-code button, countdown label,
 * loading state and messages.
 */
package com.fenvaza.verifycode;

public interface VerifyCodeView {

    /**
     * 手机号不正确
     */

     void showInvalidPhone();

     void setEnabled(boolean enabled) ;
    /**
     * 获取手机号
     * @return
     */
     String getPhoneNumber() ;

     void onCodeSent() ;

     void setSubmitting2(boolean submitting);

     void setLoadingVisible(boolean visible);

     void showMessage(String errorMessage);

     void setGetCodeEnabled(boolean enabled);

     void setCountDownVisible(boolean visible);

    void hideCountDown();

     void resetView();

     void showToast(String message) ;



}
