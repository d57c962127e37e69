/*
 * Sends the login and verify-code calls for user authentication and reports each outcome to the
 * BaseDao status listener under the caller's request code. Each method builds a fresh parameter
 * map with the endpoint name under "api" and its arguments as "params[...]" keys, then issues the
 * request. The third-party login uses requestApi, while the two phone-based calls use postApi.
 * Responses are parsed into bean classes and passed to onSuccess, and errors go unchanged to
 * onError.
 */
package com.aldatro.bus.base.a;

import com.evvenix.bean.BusUserBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.base.bean.BannerBean2;

import java.util.HashMap;

public class UserAuthDao extends BaseDao {
    /**
     * Only cancels requests under the tag; unlike BannerDao, it keeps its reference to the status
     * listener.
     */
    @Override
    public void onDestroy(String tag) {
        ApiRequests.cancelAll(tag);
    }

    /**
     * All results are reported under requestCode; ignoreCache is only passed to the requestApi call
     * here, not to the other two methods.
     */
    public void loginWithThird(final int requestCode, String tag, String openId, String unionId, String json, String openToken, int thirdType, boolean ignoreCache) {
        HashMap<String,String> params=new HashMap<>();
        params.put("api", ApiEndpoints.loginWithThird);
        params.put("params[open_id]", openId);
        // A null unionId is sent as an empty string; the other arguments go in as given, and
        // thirdType is sent as decimal text, so 2 becomes "2".
        params.put("params[union_id]", null == unionId ? "" : unionId);
        params.put("params[json]", json);
        params.put("params[open_token]", openToken);
        params.put("params[third_type]", String.valueOf(thirdType));

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String responseString) {
                parseUser(responseString);


            }

            private void parseUser(String responseString){
                // A successful response becomes a BusUserBean, the same type that loginWithPhone
                // reports.
                BusUserBean userBean=parseJsonObject(responseString, BusUserBean.class);
                getRequestStatusListener().onSuccess(requestCode,userBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, ignoreCache);

    }

    /**
     * Posts the phone number and verify type; onStart, onSuccess and onError all carry
     * requestCode, so the caller can tell this call apart from a login made through the same
     * listener.
     */
    public void sendVerifyCode(final int requestCode,String tag, String phone, String type) {
        HashMap<String,String> params=new HashMap<>();
        params.put("api", ApiEndpoints.getVerifyCode);
        params.put("params[phone_number]", phone);
        params.put("params[verify_type]", type);
        ApiRequests.postApi(params, tag, new VolleyResponse.ResponseListener<String>() {

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String responseString) {
                parseUser(responseString);


            }

            private void parseUser(String responseString) {
                // The response is parsed as BannerBean2, so listeners receive that type under this
                // request code rather than a user bean.
                BannerBean2 bannerBean2 = parseJsonObject(responseString, BannerBean2.class);
                getRequestStatusListener().onSuccess(requestCode, bannerBean2);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        });
    }

    /**
     * verifyCode is sent under a key that also accepts a password, and loginType is passed as
     * given; on success the reply becomes a BusUserBean.
     */
    public void loginWithPhone(final int requestCode,String tag, String phone, String loginType, String verifyCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.loginWithPhone);
        params.put("params[phone_number]", phone);
        params.put("params[password_or_verify_code]", verifyCode);
        params.put("params[login_type]", loginType);
        ApiRequests.postApi(params, tag, new VolleyResponse.ResponseListener<String>() {

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String responseString) {
                parseUser(responseString);


            }

            private void parseUser(String responseString){
                BusUserBean userBean=parseJsonObject(responseString, BusUserBean.class);
                getRequestStatusListener().onSuccess(requestCode,userBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        });

    }
}
