/*
 * Turns the callback-style DAO calls of the login and profile flows into single-item Flowables.
 * Each public method hands one DAO call to request, which wraps it in Flowable.create. On
 * subscription an Emitting listener is given to the DAO; it parses the reply into the given bean
 * class and emits the bean or an error. All Flowables of one RxRequest share its two DAOs, so
 * destroy stops every request this instance started.
 */
package com.network;

import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.network.bean.AlterUserInfoBean;
import com.network.bean.CheckCodeBean;
import com.network.bean.NormalBean;
import com.network.bean.ThirdLoginBean;
import com.network.bean.UploadImageBean;
import com.network.bean.UserBean;
import com.network.bean.VerificationCodeBean;

import java.io.File;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

/**
 * Flowables over UserLoginDAO and UserInfoDao for the login screens and the profile dialogs. Each
 * Flowable sends its request when subscribed, emits the parsed reply once and completes; a failed
 * request (no network, an error code from the server, an unreadable reply) ends it with a
 * VolleyError. Arguments keep the DAOs' order.
 */
public class RxRequest
{
    /**
     * Owned by this instance and shared by all its Flowables; destroy works through these two.
     */
    private final UserLoginDAO loginDAO = new UserLoginDAO();
    private final UserInfoDao userInfoDao = new UserInfoDao();

    /**
     * Lazy: nothing is sent until a subscriber arrives, and each new subscription sends the
     * request again.
     */
    public Flowable<VerificationCodeBean> getVerificationCode(String phone, String thirdType, String verifyType) {
        return request(VerificationCodeBean.class,
                l -> loginDAO.sendVeriticationCode(phone, thirdType, verifyType, l));
    }

    public Flowable<ThirdLoginBean> thirdLogin(String openId, String openToken, String thirdType, String unionId) {
        return request(ThirdLoginBean.class, l -> loginDAO.thirdLogin(openId, openToken, thirdType, unionId, l));
    }

    public Flowable<CheckCodeBean> checkCodeWithPhone(String phone, String code, String verifyType) {
        return request(CheckCodeBean.class,
                l -> loginDAO.checkVerificationWithPhone(phone, code, verifyType, l));
    }

    public Flowable<CheckCodeBean> checkCode(String phone, String code, String thirdType, String verifyType) {
        return request(CheckCodeBean.class,
                l -> loginDAO.checkVeritication(phone, code, thirdType, verifyType, l));
    }

    public Flowable<NormalBean> checkNickName(String nickname) {
        return request(NormalBean.class, l -> loginDAO.checkNickName(nickname, l));
    }

    public Flowable<UserBean> loginWithPhone(String phone, String code, String verifyType) {
        return request(UserBean.class, l -> loginDAO.loginWithPhone(phone, code, verifyType, l));
    }

    public Flowable<UserBean> bindUser(String bindPhone, String verifyCode, String thirdType, String verifyType,
            String nickname, String avatar, String sex, String openId, String openToken, String unionId) {
        return request(UserBean.class, l -> loginDAO.bindUser(bindPhone, verifyCode, thirdType, verifyType,
                nickname, avatar, sex, openId, openToken, unionId, l));
    }

    public Flowable<UploadImageBean> uploadImage(File file) {
        return request(UploadImageBean.class, l -> userInfoDao.upLoadUserImage(file, l));
    }

    public Flowable<AlterUserInfoBean> alterName(String newNickname) {
        return request(AlterUserInfoBean.class, l -> userInfoDao.alterName(newNickname, l));
    }

    public Flowable<AlterUserInfoBean> alterSex(String sex) {
        return request(AlterUserInfoBean.class, l -> userInfoDao.alterSex(sex, l));
    }

    public Flowable<AlterUserInfoBean> joinSpace() {
        // A method reference fits Call here because joinSpace takes only the listener.
        return request(AlterUserInfoBean.class, userInfoDao::joinSpace);
    }

    /**
     * Cancels every request still pending on both DAOs; their Flowables then emit nothing more.
     */
    public void destroy() {
        loginDAO.onDestroy(null);
        userInfoDao.onDestroy(null);
    }

    /**
     * Gives one shape to every DAO method whose last argument is the listener, so request can
     * drive any of them.
     */
    private interface Call
    {
        void send(OnResponseListener listener);
    }

    private static <T> Flowable<T> request(final Class<T> cls, final Call call) {
        // BUFFER holds an item emitted before the subscriber has asked for it; with one item per
        // request, the buffer never grows past one.
        return Flowable.create(emitter -> call.send(new Emitting<>(cls, emitter)), BackpressureStrategy.BUFFER);
    }

    /**
     * Hands one DAO reply to the subscriber; tryOnError drops an error that arrives after the
     * subscriber has gone.
     */
    private static final class Emitting<T> implements OnResponseListener
    {
        private final Class<T> cls;
        private final FlowableEmitter<T> emitter;

        Emitting(Class<T> cls, FlowableEmitter<T> emitter) {
            this.cls = cls;
            this.emitter = emitter;
        }

        @Override
        public void onResponse(String response) {
            // A reply the parser cannot turn into cls ends the Flowable with the raw text in the
            // message, instead of emitting null, which RxJava forbids.
            T bean = BaseDao.parseJsonOtherObject(response, cls);
            if (bean == null) {
                emitter.tryOnError(new VolleyError("unreadable reply: " + response));
                return;
            }
            // onNext then onComplete: exactly one bean per reply, and the subscriber sees
            // completion right after it.
            emitter.onNext(bean);
            emitter.onComplete();
        }

        @Override
        public void onError(VolleyError error) {
            // The DAO's own VolleyError goes through unchanged.
            emitter.tryOnError(error);
        }

        /**
         * The start of a request emits nothing; only its reply or error reaches the subscriber.
         */
        @Override
        public void onStart() {
        }
    }
}
