/*
 * A singleton that carries login-flow state between screens, builds presenters seeded with that
 * state, forwards network calls to RxRequest and runs one shared one-second countdown. Screens
 * write the public fields, such as phoneNumber, thirdType and openId. The factory methods copy
 * those fields into each presenter when it is created, and bindUser adds openId, openToken and
 * uniconId to its request. doDestroy releases the request wrapper and resets the fields through
 * clean.
 */
package com.fenvaza;

import com.ShareHelper;
import com.evvenix.base.AppManager;
import com.evvenix.bean.UserAccount;
import com.evvenix.decouple.user.UserLoginManager;
import com.fenvaza.checkcode.CheckCodePresenter;
import com.fenvaza.checkcode.CheckCodeView;
import com.fenvaza.verifycode.VerifyCodePresenter;
import com.fenvaza.verifycode.VerifyCodeView;
import com.fenvaza.improve.ImprovePersonalDataPresenter;
import com.fenvaza.improve.ImproveView;
import com.fenvaza.thirdlogin.ThirdLoginPresenter;
import com.fenvaza.thirdlogin.ThirdLoginView;
import com.network.RxRequest;
import com.network.bean.AlterUserInfoBean;
import com.network.bean.CheckCodeBean;
import com.network.bean.NormalBean;
import com.network.bean.ThirdLoginBean;
import com.network.bean.UploadImageBean;
import com.network.bean.UserBean;
import com.network.bean.VerificationCodeBean;
import com.aldatro.bus.base.event.LoginEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public enum  UserLoginHelper {
    INSTANCE;

    private RxRequest rxWrapper = new RxRequest();
    /**
     * Every registered listener gets each countdown tick, and the countdown uses the list's size
     * to decide when it may stop.
     */
    private List<CountDownListener> countDownListeners = new ArrayList<>();

    public String phoneNumber;

    public String imageUrl;

    public String userName;

    /**
     * Passed to CheckCodePresenter when it is created, and reset to 0 by clean.
     */
    public int currentDuration;


    public String thirdType;

    public String code;

    public boolean isThirdLogin;

    public String openId;

    public String openToken;

    public String uniconId;

    public String sex;

    private Disposable disposable;

    public void loginSuccess(UserAccount userAccount) {
        // The account is stored before the LoginEvent is posted, so handlers of the event already
        // find it set.
        AppManager.getInstance().getUserProvider().setUserBean(userAccount);
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setLogined(true);
        EventBus.getDefault().post(loginEvent);
        UserLoginManager.INSTANCE.loginSuccess();
    }

    public void loginFail() {
        UserLoginManager.INSTANCE.loginFail();
    }

    public void registCountDown(CountDownListener countDownListener) {
        countDownListeners.add(countDownListener);
    }

    public void unregistCountDown(CountDownListener countDownListener) {
        countDownListeners.remove(countDownListener);
    }

    public void countDown() {
        // Disposing the previous task makes a new call restart from step 0 rather than run two
        // timers at once.
        if (countDownTask != null) {
            countDownTask.dispose();
        }

        // Ticks every second; stops once past 60 ticks with no listener left
        countDownTask = Flowable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(step -> {
                    // interval emits 0, 1, 2 and so on, with the first tick after one second. Step
                    // 61 therefore arrives about 62 seconds in and is the earliest tick that can
                    // stop the timer, and only when no listener is registered; while listeners
                    // remain, ticks continue past 60.
                    if (step > 60 && countDownListeners.size() == 0)  {
                        countDownTask.dispose();
                    }

                    for (CountDownListener countDownListener : countDownListeners) {
                        countDownListener.onCountDown(step);
                    }
                });
    }

    private Disposable countDownTask;

    public void clean() {

        phoneNumber = null;
        imageUrl = null;
        userName = null;
        currentDuration = 0;


        thirdType = null;
        code = null;

        isThirdLogin = false;

        openId = null;
        openToken = null;
        uniconId = null;
        sex = null;
    }

    public VerifyCodePresenter createDanceLoginHomePresenter(VerifyCodeView view) {

        return new VerifyCodePresenter(view);
    }

    public ThirdLoginPresenter createThirdLoginPresenter(ThirdLoginView view, ShareHelper shareHelper) {

        return new ThirdLoginPresenter(view, shareHelper);
    }

    public CheckCodePresenter createVerificationCodePresenter(CheckCodeView view, boolean checkByCode) {

        // The presenter gets the phone and duration as they stand at this moment. The verify token
        // is set only when thirdType is not null.
        CheckCodePresenter presenter = new CheckCodePresenter(view,phoneNumber,currentDuration);
        presenter.setCheckByCode(checkByCode);
        if (null != thirdType) {
            presenter.setVerifyToken(thirdType);
        }

        return presenter;
    }

    public ImprovePersonalDataPresenter createImprovePersonalDataPresenter(ImproveView view){

        ImprovePersonalDataPresenter presenter = new ImprovePersonalDataPresenter(view,phoneNumber,imageUrl,userName,sex);
        // thirdType, code and the third-login flag go through setters; the other values go through
        // the constructor.
        presenter.setThirdType(thirdType);

        presenter.setCode(code);
        presenter.setThirdLogin(isThirdLogin);
        return presenter;
    }

    private void joinSpace() {
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = rxWrapper.joinSpace()
                .subscribe((AlterUserInfoBean s) -> {
                    disposable.dispose();
                }, e -> {

                });
    }

    public interface CountDownListener {

        void onCountDown(long step);
    }

    public Flowable<VerificationCodeBean> getVerificationCode(String phone, String imageToken, String imageCaptcha) {
        return rxWrapper.getVerificationCode(phone, imageToken, imageCaptcha);
    }

    public Flowable<ThirdLoginBean> thirdLogin(String appid, String appTokenurl, String openId, String channel) {
        return rxWrapper.thirdLogin(appid, appTokenurl, openId, channel);
    }

    public Flowable<CheckCodeBean> checkCodeWithPhone(String code, String phone, String token) {
        return rxWrapper.checkCodeWithPhone(code, phone,token);
    }

    public Flowable<CheckCodeBean> checkCode(String code, String phone, String area_code, String token) {
        return  rxWrapper.checkCode(code, phone, area_code, token);
    }

    public Flowable<NormalBean> checkNickName(String nickName) {
        return  rxWrapper.checkNickName(nickName);
    }

    public Flowable<UserBean> loginWithPhone(String code, String phone, String area_code) {
        return rxWrapper.loginWithPhone(code, phone, area_code);
    }

    public Flowable<UserBean> bindUser(String phone, String code, String thirdType, String channel, String nick, String avatar, String sex) {
        // openId, openToken and uniconId are read from the fields at call time, so they must be
        // set before this request is built.
        return  rxWrapper.bindUser(phone, code, thirdType, channel, nick, avatar, sex, openId, openToken, uniconId);
    }

    public Flowable<UploadImageBean> uploadImage(File file) {
        return rxWrapper.uploadImage(file);
    }

    public void doDestroy() {
        rxWrapper.destroy();
        // Runs after the wrapper is destroyed, resetting every login field to null, 0 or false.
        clean();
    }
}
