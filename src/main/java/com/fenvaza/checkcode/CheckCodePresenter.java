/*
 * Drives code verification: checkCode marks the view busy, then subscribes to one of two
 * UserLoginHelper requests chosen by checkByCode, and package-private callbacks route each result
 * onward to bindUser or loginWithPhone. Every subscription is added to disposables, and the
 * consumer classes reach the view field directly. setVerifyToken and setCheckByCode must be called
 * before checkCode, which reads both fields.
 */
package com.fenvaza.checkcode;

import com.evvenix.support.component.volley.VolleyError;
import com.fenvaza.RxPresenter;
import com.fenvaza.UserLoginHelper;
import com.network.bean.CheckCodeBean;
import com.network.bean.CloseActivityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证码响应业务处理
 */

public class CheckCodePresenter extends RxPresenter {


    /**
     * Package-private so the consumer classes in this package can update the screen directly.
     */
    CheckCodeView view;

    private String  phoneNumber;
    private String verifyToken;

    private long loginType;
    /**
     * True sends the code check with verifyToken and CheckCodeConsumer; false sends the phone
     * check handled by RegisterCheckConsumer.
     */
    private boolean checkByCode;
    public void setVerifyToken(String verifyToken){
        this.verifyToken = verifyToken;
    }
    public void setCheckByCode(boolean checkByCode){
        this.checkByCode = checkByCode;
    }

    public CheckCodePresenter(CheckCodeView view,String phoneNumber,int loginType){
        this.view = view;
        this.phoneNumber = phoneNumber;
        this.loginType = loginType;
    }

    public  long getLoginType(){
        return  loginType;
    }

    public String getPhoneNumber(){
        return phoneNumber;
    }
    /**
     * 显示重新发送按钮
     */
    public void showResend(){
        view.setVisible(true);
    }

    /**
     * 校验验证码
     * @param code
     */


    public  void checkCode(String code){
        String openToken = "";
        if(checkByCode){
            openToken = "";
        }
        // Each failure path later passes the opposite values to setSubmitting and
        // setCodeButtonEnabled, undoing this busy state.
        view.setLoading(false);
        view.setSubmitting(false);
        view.setVisible(false);
        view.setCodeButtonEnabled(true);

        if(checkByCode) {

            // The entered code, not the phone number, goes to the consumer factory, so
            // handleCheckResult and bindUser receive it.
            disposables.add(
                    UserLoginHelper.INSTANCE.checkCode(phoneNumber,code, verifyToken, openToken)
                            .subscribe(CheckCodeConsumer.create(this,code),
                                    CheckCodeErrorConsumer.create(this)));
        }else {


            // A successful result may chain into loginWithPhone; errors share handleError with the
            // other path.
            disposables.add(UserLoginHelper.INSTANCE.checkCodeWithPhone(phoneNumber,code, openToken).subscribe(RegisterCheckConsumer.create(this,code),
                    LoginErrorConsumer.create(this)));
        }





    }



    /**
     * 校验验证码后，需要判断是否有绑定用户，以确定直接登录还是执行绑定流程
     * @param bean
     * @param code
     */
    void handleCheckResult(CheckCodeBean bean,String code){
        // A bind flag of 0 stores the code and finishes login at once; any other value starts
        // bindUser with the same code.
        if(bean.getData().getBind()==0){
            /**
             * 表示有绑定，直接用户登录流程
             */
            UserLoginHelper.INSTANCE.code=code;
            view.onLoginSuccess();
            EventBus.getDefault().post(new CloseActivityEvent());

        }else{
            /**
             * 表示没有绑定，需要绑定用户，再进行用户登录的流程
             */
            bindUser(code);
        }
    }
    /**
     * 异常抛出之后，可能是网络错误，也可能是验证码不正确,同时不能进行下一轮获取验证码
     *
     */
    void handleError(Throwable error){
        // A VolleyError whose error code matches the compared literal also sets loading; other
        // VolleyErrors and every other throwable show a message instead.
        if(error instanceof VolleyError) {
                if("" .equals(((VolleyError) error).getmErrorCode())){

                    view.setCodeButtonEnabled(false);
                    view.setSubmitting(true);
                    view.setLoading(true);
                }else {
                    view.setCodeButtonEnabled(false);
                    view.setSubmitting(true);
                    view.showMessage("");
                }
        }else{
            view.setCodeButtonEnabled(false);
            view.setSubmitting(true);
            view.showMessage("");
        }
    }
    /**
     * 在手机号注册的状态下，验证码校验成功只需要用验证码和手机号登录
     */
    void loginWithPhone(String code){
        String openToken="";
        // Called from RegisterCheckConsumer with the entered code; failures go to
        // LoginThrowableConsumer rather than handleError.
        disposables.add(
                UserLoginHelper.INSTANCE.loginWithPhone(phoneNumber,code,openToken)
                        .subscribe(LoginConsumer.create(this),
                                LoginThrowableConsumer.create(this)));
    }
    /**
     * 绑定用户的响应拼接逻辑
     */
    private  void bindUser(String code){
        // userName, imageUrl and sex are read from the UserLoginHelper singleton, which
        // ThirdLoginPresenter.fillUserInfo fills.
        disposables.add(
                UserLoginHelper.INSTANCE.bindUser(phoneNumber, code, verifyToken,"",
                        UserLoginHelper.INSTANCE.userName,UserLoginHelper.INSTANCE.imageUrl,UserLoginHelper.INSTANCE.sex)
                        .subscribe(BindUserConsumer.create(this,code),
                                BindErrorConsumer.create(this)));
    }
    /**
     * 销毁引用
     */
    @Override
    public void detachView() {
        super.detachView();
    }




}
