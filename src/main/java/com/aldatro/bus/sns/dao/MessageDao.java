/*
 * Fetches the user's notification data: the paged message list, unread messages, comments on the
 * user's posts and the red-dot status for the follow page. Every method builds a new parameter map
 * with the endpoint under "api" and sends it through ApiRequests under the caller's tag. The reply
 * is parsed into that method's bean and handed to the shared status listener with the caller's
 * requestCode; onStart and errors go to the same listener. onDestroy cancels by tag and clears the
 * listener, so it belongs after the last request for that tag.
 */
package com.aldatro.bus.sns.dao;

import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.sns.bean.FocusRemindBean;
import com.aldatro.bus.sns.bean.MessageListBean;
import com.aldatro.bus.sns.bean.MyCommentListBean;
import com.aldatro.bus.sns.bean.UnReadMessageBaseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends BaseDao, whose status listener receives every callback in this class.
 */
public class MessageDao extends BaseDao {

    @Override
    public void onDestroy(String tag) {
        // Cancels all requests tagged with tag before the listener field is set to null.
        ApiRequests.cancelAll(tag);
        mIRequestStatusListener = null;
    }

    /**
     * 获取消息列表
     */
    public void getMessageList(final int requestCode, String tag, String lastId, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // Parameters here use the bracketed params[...] form, unlike the flat keys in CommentDao.
        params.put("api", ApiEndpoints.notificationList);
        params.put("params[last_id]", lastId);
        // The page size is fixed at 20, so for example three successive loads fetch at most 60
        // items; callers pass each next cursor in lastId.
        params.put("params[list_size]", "20");

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as MessageListBean and forwarded unchanged.
                MessageListBean centerBaseBean = BaseDao.parseJsonObject(response, MessageListBean.class);
                getRequestStatusListener().onSuccess(requestCode, centerBaseBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }

    //获取未读消息全部接口

    public void loadUnreadMessage(final int requestCode, String tag, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // Only the endpoint name is sent, with no cursor or filter.
        params.put("api", ApiEndpoints.unreadNotifications);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as UnReadMessageBaseBean and forwarded unchanged.
                UnReadMessageBaseBean centerBaseBean = BaseDao.parseJsonObject(response, UnReadMessageBaseBean.class);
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
     * 评论我的列表
     */

    public void getMyCommentList(final int requestCode, String tag, String lastId, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // The endpoint name is a literal here rather than an ApiEndpoints constant, so changes
        // made to those constants do not reach it.
        params.put("api", "user.mypost");
        // Only the cursor is sent; no page size is given, unlike getMessageList.
        params.put("params[last_id]", lastId);

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                MyCommentListBean centerBaseBean = BaseDao.parseJsonObject(response, MyCommentListBean.class);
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
     * 点选关注页面红点接口
     */

    public void getFocusRemind(final int requestCode, String tag, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // Like loadUnreadMessage, this sends only the endpoint name.
        params.put("api", ApiEndpoints.focusRemind);

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as FocusRemindBean and forwarded with requestCode.
                FocusRemindBean centerBaseBean = BaseDao.parseJsonObject(response, FocusRemindBean.class);
                getRequestStatusListener().onSuccess(requestCode, centerBaseBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }
}
