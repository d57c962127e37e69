/*
 * Sends the comment requests for a mixture's post thread: the top-level list, the replies under
 * one post, posting a comment and liking one. Each public method fills a new string map whose
 * "api" key names the endpoint and hands it to ApiRequests under the caller's tag. The callbacks
 * go to the listener from getRequestStatusListener, each tagged with the caller's requestCode so
 * one listener can tell its concurrent calls apart. On success the reply text is parsed into a
 * bean type fixed for that method before onSuccess. onDestroy ends the cycle by cancelling
 * everything under a tag and dropping the listener.
 */
package com.aldatro.bus.sns.dao;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.WebApiEndpoints;
import com.aldatro.bus.sns.bean.FirstCommentBaseBean;
import com.aldatro.bus.sns.bean.FirstCommentListBean;
import com.aldatro.bus.sns.bean.SendCommentBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends BaseDao, which supplies getRequestStatusListener, the mIRequestStatusListener field and
 * parseJsonObject, all used below.
 */
public class CommentDao extends BaseDao {


    /**
     * 获取评论列表
     */
    public void getFirstCommentList(final int requestCode, String tag, String mixtureId, String lastId, int type, boolean forceNetwork) {
        // A fresh map per call, so two requests in flight never share or overwrite each other's
        // parameters.
        Map<String, String> params = new HashMap<>();
        params.put("api", WebApiEndpoints.mixturePostList);
        params.put("lastId", lastId);
        // getBefore is always "0" for this list, while getFirstCommentBase sets it from the
        // caller's flag.
        params.put("getBefore", "0");
        params.put("mixtureId", mixtureId);
        // type is sent as decimal text, for example 2 becomes "2".
        params.put("type", String.valueOf(type));

        // The tag passed here is what onDestroy later hands to ApiRequests.cancelAll(tag), so callers
        // should reuse the same tag for a screen's requests.
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                // Reports the start under the same requestCode that onSuccess or onError will
                // later carry for this call.
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // The parsed bean goes straight to onSuccess; any check of its contents is up to
                // the listener.
                FirstCommentListBean centerBaseBean = BaseDao.parseJsonObject(response, FirstCommentListBean.class);
                getRequestStatusListener().onSuccess(requestCode, centerBaseBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures from the request layer are passed on with the same requestCode, so
                // callers can match them to the call that failed.
                getRequestStatusListener().onError(error, requestCode);
            }
        }, forceNetwork);
    }

    /**
     * 加载楼中楼数据
     */
    public void getFirstCommentBase(final int requestCode, String tag, String postId, String lastId, boolean getBefore, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        // Keyed by postId, not mixtureId, so it loads the replies under one post rather than a
        // whole thread.
        params.put("api", WebApiEndpoints.mixturePostChild);
        params.put("postId", postId);
        params.put("lastId", lastId);
        params.put("getBefore", getBefore ? "0" : "1");

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // Parsed as FirstCommentBaseBean, a different bean from the top-level list's
                // FirstCommentListBean.
                FirstCommentBaseBean centerBaseBean = BaseDao.parseJsonObject(response, FirstCommentBaseBean.class);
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
     * 发送评论
     */
    public void sendComment(final int requestCode, String tag, String mixtureId, String parentId, String toPostId, String toUserId, String content, boolean forceNetwork, boolean selectFaceType) {
        Map<String, String> params = new HashMap<>();
        params.put("api", WebApiEndpoints.addMixturePost);
        params.put("mixtureId", mixtureId);
        // The mixture id, parent id, target post, target user and content are put exactly as
        // given, so a null argument goes into the map as a null value.
        params.put("parentId", parentId);
        params.put("toPostId", toPostId);
        params.put("toUserId", toUserId);
        params.put("content", content);

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed as SendCommentBean and forwarded under requestCode.
                SendCommentBean likeOrStoreBean = BaseDao.parseJsonObject(response, SendCommentBean.class);
                getRequestStatusListener().onSuccess(requestCode, likeOrStoreBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, false);
    }

    /**
     * 点赞评论
     */
    public void likeComment(final int requestCode, String tag, String targetId, boolean selectFaceType) {
        Map<String, String> params = new HashMap<>();
        // likeType and targetType are fixed in code, so only targetId differs between calls to
        // this method.
        params.put("api", WebApiEndpoints.likeUgc);
        params.put("likeType", "1");
        params.put("targetType", "3");
        params.put("targetId", targetId);

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String response) {
                // The reply is read only as a BaseBean, with no type specific to likes.
                BaseBean likeOrStoreBean = BaseDao.parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestCode, likeOrStoreBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, selectFaceType);
    }

    @Override
    public void onDestroy(String tag) {
        // Cancels every request queued under tag, then drops the listener reference that the
        // callbacks above read through getRequestStatusListener.
        ApiRequests.cancelAll(tag);
        mIRequestStatusListener = null;
    }
}
