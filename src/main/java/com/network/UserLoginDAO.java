/*
 * Builds the login and phone-binding requests. Each method fills a HashMap with an api name and
 * fields, then hands it to NetWorkUtils.doPost under the shared userLoginTAG, and replies come
 * back through the passed OnResponseListener. Optional fields are added only when
 * TextUtils.isEmpty reports them non-empty, so null and empty strings are left out of the request
 * rather than sent blank. onDestroy cancels whatever is still pending under that tag.
 */
package com.network;

import android.text.TextUtils;

import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.WebApiEndpoints;

import java.util.HashMap;

public class UserLoginDAO extends BaseDao
{
    private String TAG = "userLoginTAG";

    /**
     * Checks a phone verification code for login; phone, code and verifyType are put in as given,
     * with no empty check.
     */
    public void checkVerificationWithPhone(String phone, String code, String verifyType, OnResponseListener onResponseListener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.checkLoginVerifyCode");
        params.put("phone", phone);
        params.put("verifyCode", code);
        // Fixed channel value; every method here except checkNickName sends it.
        params.put("channel", "1");
        params.put("verifyType",verifyType);
        NetWorkUtils.doPost(TAG,params,onResponseListener);
    }


    /**
     * Same shape as checkVerificationWithPhone but against the bind-code api, with thirdType added
     * only when non-empty.
     */
    public void checkVeritication(String phone, String code, String thirdType, String verifyType, OnResponseListener onResponseListener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.checkBindVerifyCode");
        params.put("phone", phone);
        params.put("verifyCode", code);
        params.put("channel", "1");
        if (!TextUtils.isEmpty(thirdType)) {
            params.put("thirdType",thirdType);
        }
        params.put("verifyType",verifyType);
        NetWorkUtils.doPost(TAG,params,onResponseListener);
    }

    /**
     * Tries a login with third-party credentials; openId, openToken and thirdType are always sent,
     * and unionId only when non-empty.
     */
    public void thirdLogin(String openId, String openToken, String thirdType, String unionId, OnResponseListener onResponseListener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.tryLoginThird");
        params.put("openId", openId);
        params.put("openToken", openToken);
        params.put("channel", "1");
        params.put("thirdType", thirdType);
        if (!TextUtils.isEmpty(unionId)) {
            params.put("unionId", unionId);
        }
        NetWorkUtils.doPost(TAG,params,onResponseListener);
    }

    public void sendVeriticationCode(String phone, String thirdType, String verifyType, OnResponseListener onResponseListener)
    {
        HashMap<String, String> params = new HashMap<>();
        // The api name comes from a WebApiEndpoints constant rather than a literal as in the other
        // methods.
        params.put("api", WebApiEndpoints.getVerifyCode);
        params.put("phone", phone);
        params.put("channel", "1");
        if (!TextUtils.isEmpty(thirdType)) {
            params.put("thirdType", thirdType);
        }
        params.put("verifyType",verifyType);
        NetWorkUtils.doPost(TAG,params,onResponseListener);
    }

    /**
     * Sends the same fields as checkVerificationWithPhone; only the api name differs.
     */
    public void loginWithPhone(String phone, String code, String verifyType, OnResponseListener onResponseListener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.loginByPhone");
        params.put("phone", phone);
        params.put("verifyCode", code);
        params.put("channel", "1");
        params.put("verifyType",verifyType);
        NetWorkUtils.doPost(TAG,params,onResponseListener);
    }

    /**
     * Sends only the api name and nickname, without channel.
     */
    public void checkNickName(String nickname, OnResponseListener onResponseListener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.checkNickname");
        params.put("nickname", nickname);
        NetWorkUtils.doPost(TAG,params,onResponseListener);
    }

    /**
     * Always sends bindPhone, channel, verifyCode and verifyType. The seven other fields are each
     * added only when non-empty, so a call with a null avatar and an empty sex sends neither key.
     */
    public void bindUser(String bindPhone, String verifyCode, String thirdType, String verifyType, String nickname, String avatar, String sex, String openId, String openToken, String unionId, OnResponseListener onResponseListener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.bindPhoneChannel");
        params.put("bindPhone", bindPhone);
        params.put("channel", "1");
        params.put("verifyCode", verifyCode);
        if (!TextUtils.isEmpty(thirdType)) {
            params.put("thirdType", thirdType);
        }
        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
        }
        if (!TextUtils.isEmpty(openToken)) {
            params.put("openToken", openToken);
        }
        if (!TextUtils.isEmpty(unionId)) {
            params.put("unionId", unionId);
        }
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(avatar)) {
            params.put("avatar", avatar);
        }
        if (!TextUtils.isEmpty(sex)) {
            params.put("sex", sex);
        }
        params.put("verifyType",verifyType);
        NetWorkUtils.doPost(TAG,params,onResponseListener);
    }

    /**
     * Cancels pending requests tagged userLoginTAG; the argument is ignored.
     */
    @Override
    public void onDestroy(String s) {
        ApiRequests.cancelAll(TAG);
    }
}
