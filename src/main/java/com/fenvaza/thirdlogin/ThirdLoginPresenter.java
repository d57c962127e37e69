/*
 * Runs third-party login: startLogin asks ShareHelper for a platform login, ThirdLoginMapper turns
 * the platform result into a UserLoginHelper.thirdLogin request, and ThirdLoginConsumer or
 * ThirdLoginErrorConsumer handle the outcome. State passes through package-private fields: the
 * consumers use view, and the mapper stores thirdLoginModel, which fillUserInfo copies into the
 * UserLoginHelper singleton before asking the view to bind a phone number.
 */
package com.fenvaza.thirdlogin;

import com.ShareHelper;
import com.ShareHelperImpl;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.share.interfaces.ShareEnum;
import com.fenvaza.RxPresenter;
import com.fenvaza.UserLoginHelper;
import com.aldatro.bus.base.R;

public class ThirdLoginPresenter extends RxPresenter {


    ThirdLoginView view;

    private ShareHelper shareHelper;

    /**
     * Set by ThirdLoginMapper on each login and null before the first one, so fillUserInfo may run
     * only after the mapper has.
     */
    ThirdLoginModel thirdLoginModel;


    public ThirdLoginPresenter(ThirdLoginView view,ShareHelper shareHelper){
        this.view = view;
        this.shareHelper = shareHelper;
    }


    /**
     * 补充手机号码的点击QQ第三方登录
     */
    public void onQqLogin() {

        startLogin("");

    }

    /**
     * 补充手机号码的点击微信第三方登录
     */

    public void onWxLogin() {
        startLogin("");
    }

    /**
     * 补充手机号码的点击新浪第三方登陆
     */
    public void onSinaLogin() {

        startLogin("");
    }


    /**
     * Maps the type string to a ShareEnum platform, or null when no branch matches, then
     * subscribes the login chain and adds it to disposables.
     */
    private void startLogin(String type) {
        view.setLoading(true);
        view.setSubmitting(true);
        ShareEnum.PlatformType platformType;
        if ("".equals(type)) {
            platformType = ShareEnum.PlatformType.SINA_WEIBO;
        } else if ("".equals(type)) {
            platformType = ShareEnum.PlatformType.WX_FRIEND;
        } else if ("".equals(type)) {
            platformType = ShareEnum.PlatformType.QQ;
        } else {
            platformType = null;
        }
        disposables.add(
                shareHelper.login(platformType)
                        .flatMap(ThirdLoginMapper.create(this, type))
                        .subscribe(ThirdLoginConsumer.create(this,type),
                                ThirdLoginErrorConsumer.create(this)));

    }

    /**
     * 将填充第三方的返回信息转化为userInfo
     *
     * @param thirdType
     */
     final void fillUserInfo(String thirdType) {



        // The token, avatar, nickname, open id and union id copied here stay on the shared helper;
        // CheckCodePresenter.bindUser later reads userName, imageUrl and sex from it.
        UserLoginHelper userInfo = UserLoginHelper.INSTANCE;
        userInfo.thirdType=thirdType;
        userInfo.openToken = thirdLoginModel.getAccessToken();
        userInfo.imageUrl = thirdLoginModel.getAvatar();
        userInfo.userName = thirdLoginModel.getNickname();
        userInfo.openId = thirdLoginModel.getOpenId();
        userInfo.uniconId = thirdLoginModel.getUnionId();
        userInfo.sex="";

        if (!("".equals(thirdLoginModel.getSex())) && !("".equals(thirdLoginModel.getSex())) && !("".equals(thirdLoginModel.getSex()))) {

            if ("".equals(thirdLoginModel.getSex()) || "".equals(thirdLoginModel.getSex()) || "".equals(thirdLoginModel.getSex())) {
                userInfo.sex="";
            }

        } else {

            userInfo.sex="";
        }

        // isThirdLogin makes VerifyCodePresenter.onNextClick request codes with type "4" instead
        // of "2".
        userInfo.isThirdLogin = true;

        view.onNeedBind();
    }



    /**
     * 处理第三方登录的异常
     *
     * @param throwable
     */
     void handleLoginError(ShareHelperImpl.ThirdLoginThrowable throwable) {


        // Each listed action type shows its own string resource as a toast; an action type without
        // a case shows nothing.
        switch (throwable.getActionType()) {
            case ERROR:
                view.showToast(R.string.share_error_login);
                break;
            case ERROR_EMPYT_PLATFORM:
                view.showToast(R.string.share_empty_platform);
                break;
            case ERROR_NO_WX_CLIENT:
                view.showToast(R.string.share_error_no_wx_client);
                break;
            case ERROR_NO_QZONE_CLIENT:
                view.showToast(R.string.share_error_no_qzone_client);
                break;
            case CANCEL:
                view.showToast(R.string.share_login_cancel);
                break;
            case COMPLETE:
                view.showToast(R.string.third_login_empty);
                break;
        }
    }
}
