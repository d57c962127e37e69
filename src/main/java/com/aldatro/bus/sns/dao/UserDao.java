/*
 * Wraps the user-account requests: phone and third-party login, verify codes, the user's own and
 * other users' profiles, albums and their timelines, fan lists, following, profile edits and
 * avatar upload. Each method puts the endpoint name under "api" plus bracketed params[...] fields
 * into a map. It sends that map with ApiRequests under the caller's tag: postApi for the two phone
 * calls, uploadFile for the avatar and requestApi for the rest. onStart, the parsed bean and
 * errors all go to the status listener with the caller's requestCode. onDestroy cancels the tagged
 * requests.
 */
package com.aldatro.bus.sns.dao;

import com.evvenix.base.ApiMethods;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import com.evvenix.bean.BusUserUgcBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.base.bean.BannerBean2;
import com.aldatro.bus.sns.bean.AlbumDetailBean;
import com.aldatro.bus.sns.bean.AlbumListBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.FansListBean;
import com.aldatro.bus.sns.bean.UserCenterBaseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends BaseDao, whose getRequestStatusListener supplies the listener that every callback below
 * reports to, and whose parseJsonObject turns reply text into beans.
 */
public class UserDao extends BaseDao {

    @Override
    public void onDestroy(String tag) {
        // Only cancels requests under tag; mIRequestStatusListener is left untouched here, so the
        // same listener stays in place for later calls on this object.
        ApiRequests.cancelAll(tag);
    }

    //手机登录

    public void loginByPhone(final int requestCode, String tag, String phoneNumber, String phoneVerifyCode, String passWord) {
        Map<String, String> params = new HashMap<>();
        // Sent with postApi, which takes no forceNetwork argument, unlike the requestApi calls
        // further down.
        params.put("api", ApiEndpoints.loginWithPhone);
        params.put("params[phone_number]", phoneNumber);
        // The fifth argument fills params[password_or_verify_code] and the fourth, on the next
        // line, fills params[login_type], so callers must pass them in that order.
        params.put("params[password_or_verify_code]", passWord);
        params.put("params[login_type]", phoneVerifyCode);
        ApiRequests.postApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Login replies parse into BusUserBean, the same type used by loginByThirdParty,
                // getSelfUserInfo and uploadAvatar.
                BusUserBean busUserBean = parseJsonObject(response, BusUserBean.class);
                getRequestStatusListener().onSuccess(requestCode, busUserBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go to the listener with requestCode, the same way as the requestApi
                // calls.
                getRequestStatusListener().onError(error, requestCode);
            }
        });
    }

    /**
     * 获取手机验证码
     */


    public void requestVerifyCode(final int requestCode, String tag, String phoneNum, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.getVerifyCode);
        params.put("params[phone_number]", phoneNum);
        // type is put into params[verify_type] exactly as given.
        params.put("params[verify_type]", type);
        // Also sent with postApi, so no forceNetwork choice applies.
        ApiRequests.postApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed as BannerBean2 and forwarded to onSuccess.
                BannerBean2 bannerData = BaseDao.parseJsonObject(response, BannerBean2.class);
                getRequestStatusListener().onSuccess(requestCode, bannerData);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        });
    }


    /**
     * 第三方授权登录流程(统一接口)
     */
    public void loginByThirdParty(final int requestCode, String tag, String openId, String unionId, String userInfo, String openToken, int loginType, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.loginWithThird);
        params.put("params[open_id]", openId);
        // A null unionId is replaced by an empty string; the other fields go in as given, nulls
        // included.
        params.put("params[union_id]", unionId == null ? "" : unionId);
        // userInfo is sent whole as the text passed in, under params[json].
        params.put("params[json]", userInfo);
        params.put("params[open_token]", openToken);
        //登录方式
        params.put("params[third_type]", String.valueOf(loginType));
        // Unlike loginByPhone, this login goes through requestApi and passes forceNetwork on.
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                BusUserBean busUserBean = parseJsonObject(response, BusUserBean.class);
                getRequestStatusListener().onSuccess(requestCode, busUserBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }

    /**
     * 初始化获取自己的用户信息
     *
     * @param requestCode
     * @param tag
     * @param forceNetwork
     */
    public void getSelfUserInfo(final int requestCode, String tag, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // No user id is sent, only the endpoint name.
        params.put("api", ApiEndpoints.getUserInfo);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed into the same BusUserBean type as the login replies.
                BusUserBean busUserBean = parseJsonObject(response, BusUserBean.class);
                getRequestStatusListener().onSuccess(requestCode, busUserBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 获取用户专辑、话题、投稿等信息
     *
     * @param params
     */
    public void getUserUgc(HashMap<String, String> params, final int requestCode, String tag, String id, boolean forceNetwork) {
        //接口地址
        params.put("api", ApiEndpoints.userUgcList);
        //被看的用户id
        params.put("params[user_id]", id);
        // params is the caller's own HashMap and may already hold other fields set by the caller.
        // The two puts above overwrite any "api" or params[user_id] entries, and both stay in that
        // map after this returns.
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as BusUserUgcBean and forwarded.
                BusUserUgcBean busUserUgcBean = BaseDao.parseJsonObject(response, BusUserUgcBean.class);
                getRequestStatusListener().onSuccess(requestCode, busUserUgcBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }

    /**
     * 用户个人页信息接口(其他用户)
     *
     * @param requestCode
     * @param tag
     * @param userId
     * @param forceNetwork
     */


    public void getUserCenter(final int requestCode, String tag, String userId, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.getOtherUserInfo);
        // userId picks whose page is loaded; the reply parses into UserCenterBaseBean.
        params.put("params[user_id]", userId);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                UserCenterBaseBean centerBaseBean = BaseDao.parseJsonObject(response, UserCenterBaseBean.class);
                getRequestStatusListener().onSuccess(requestCode, centerBaseBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 获取专辑详情
     *
     * @param requestCode
     * @param tag
     * @param id
     * @param forceNetwork
     */
    public void loadAlbumDetail(final int requestCode, String tag, String id, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.albumInfo);
        // The album id goes in params[id] as given.
        params.put("params[id]", id);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as AlbumDetailBean and forwarded with requestCode.
                AlbumDetailBean albumDetailBean = BaseDao.parseJsonObject(response, AlbumDetailBean.class);
                getRequestStatusListener().onSuccess(requestCode, albumDetailBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 获取专辑中的按时间排序动态(时间轴)数据
     *
     * @param requestCode
     * @param tag
     * @param lastId       param[last_trends_id]：上一页数据的最后一条id
     * @param id           param[id]：专辑或用户id
     * @param forceNetwork
     */
    public void loadDynamicList(final int requestCode, String tag, String lastId, String id, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.albumTrendsList);
        params.put("params[id]", id);
        // The cursor goes under params[last_trends_id], not params[last_id] as in the other paged
        // calls here, so pages follow one album's timeline named by params[id].
        params.put("params[last_trends_id]", lastId);
        // params[flag] is fixed at "1" for every call.
        params.put("params[flag]", "1");
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                DynamicListBean dynamicListBean = BaseDao.parseJsonObject(response, DynamicListBean.class);
                getRequestStatusListener().onSuccess(requestCode, dynamicListBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 获取订阅专辑列表。
     *
     * @param requestCode
     * @param tag
     * @param lastId
     * @param sortType     param[sort_type]：排序规则
     * @param forceNetwork
     */
    public void getAlbumList(final int requestCode, String tag, String lastId, String sortType, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.subscribedAlbumList);
        params.put("params[last_id]", lastId);
        // sortType is passed through as text without any check.
        params.put("params[sort_type]", sortType);

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as AlbumListBean, although the local variable is named dynamicListBean.
                AlbumListBean dynamicListBean = BaseDao.parseJsonObject(response, AlbumListBean.class);
                getRequestStatusListener().onSuccess(requestCode, dynamicListBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 粉丝列表
     *
     * @param requestCode
     * @param tag
     * @param userId
     * @param type         param[type]
     * @param lastId       param[last_id]：上一页数据的最后一条id
     * @param last_time    param[last_time]：上条数据对应的关注时间
     * @param forceNetwork
     */
    public void getFansList(final int requestCode, String tag, String userId, int type, String lastId, String last_time, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.userFollowsFans);
        params.put("params[user_id]", userId);
        // type is sent as decimal text, for example 2 becomes "2"; lastId and last_time are put as
        // given for paging.
        params.put("params[type]", String.valueOf(type));
        params.put("params[last_id]", lastId);
        params.put("params[last_time]", last_time);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as FansListBean and forwarded.
                FansListBean fansListBean = BaseDao.parseJsonObject(response, FansListBean.class);
                getRequestStatusListener().onSuccess(requestCode, fansListBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 关注用户(取消关注)
     *
     * @param requestCode
     * @param tag
     * @param userId
     * @param bIsFollow
     * @param forceNetwork
     */
    public void followUser(final int requestCode, String tag, String userId, boolean bIsFollow, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // The endpoint name is a literal here, not an ApiEndpoints constant.
        params.put("api", "user.follow");

        // operate_type ends up "1" when bIsFollow is true and "2" when it is false; for example
        // followUser(code, tag, id, false, net) sends "2".
        String isFollow = "1";
        if (bIsFollow) {
            isFollow = "1";
        } else {
            isFollow = "2";
        }

        //用户ID
        params.put("params[user_id_b]", userId);

        params.put("params[operate_type]", isFollow);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Only a BaseBean is parsed, so the listener gets no follow-specific data.
                BaseBean centerBaseBean = BaseDao.parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestCode, centerBaseBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 修改昵称
     *
     * @param requestCode
     * @param tag
     * @param nickName
     * @param forceNetwork
     */
    public void updateNickname(final int requestCode, String tag, String nickName, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // updateNickname, updateSignature and updateSex share this literal endpoint, and each one
        // sends only its own single field.
        params.put("api", "user.updateuserinfo");

        //修改昵称
        params.put("params[nickname]", nickName);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // The reply is read as a plain BaseBean, as in the other field updates.
                BaseBean dynamicListBean = BaseDao.parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestCode, dynamicListBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 修改签名
     *
     * @param requestCode
     * @param tag
     * @param signature
     * @param forceNetwork
     */
    public void updateSignature(final int requestCode, String tag, String signature, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        //修改个人信息
        params.put("api", "user.updateuserinfo");

        //修改签名
        params.put("params[signature]", signature);

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                BaseBean dynamicListBean = BaseDao.parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestCode, dynamicListBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 修改性别
     *
     * @param requestCode
     * @param tag
     * @param sex
     * @param forceNetwork
     */
    public void updateSex(final int requestCode, String tag, final int sex, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        //修改个人信息
        params.put("api", "user.updateuserinfo");

        //修改性别
        params.put("params[sex]", String.valueOf(sex));

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                BaseBean dynamicListBean = BaseDao.parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestCode, dynamicListBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }


    /**
     * 请求添加用户头像
     *
     * @param requestCode
     * @param tag
     * @param file
     */
    public void uploadAvatar(final int requestCode, String tag, File file) {
        Map<String, String> params = new HashMap<>();
        // params[json] is sent empty alongside the file, and the endpoint is the same one the
        // field updates use.
        params.put("params[json]", "");
        params.put("api", "user.updateuserinfo");
        // uploadFile takes the listeners first, then the file, the params, the tag and
        // ApiMethods.secretKey, an argument order that differs from requestApi.
        ApiRequests.uploadFile(new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed as BusUserBean, so the listener gets the user record back,
                // as with the login calls.
                BusUserBean bean = BaseDao.parseJsonObject(response, BusUserBean.class);
                getRequestStatusListener().onSuccess(requestCode, bean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Upload failures reach the listener under requestCode like any other error.
                getRequestStatusListener().onError(error, requestCode);
            }
        }, file, params, tag, ApiMethods.secretKey);
    }
}
