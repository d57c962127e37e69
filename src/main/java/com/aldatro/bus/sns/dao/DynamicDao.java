/*
 * Sends the post-related requests of the social module (lists, detail, deletion, favorites,
 * publishing, image upload and reactions) through ApiRequests. Most methods put an api key into a
 * parameter map and attach an anonymous response listener that parses the reply into a bean. That
 * listener forwards start, success and error to the BaseDao status listener, tagged with
 * requestId. getBigBang hears nothing unless setStringGetListener was called first, and
 * syncHomeTagList sends with no listener at all. The tag given to each request is what
 * cancelRequest and onDestroy later cancel by.
 */
package com.aldatro.bus.sns.dao;

import android.text.TextUtils;
import android.util.Log;

import com.evvenix.AppConstants;
import com.evvenix.base.ApiMethods;
import com.evvenix.bean.BaseBean;
import com.evvenix.report.bean.BooleanBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.base.WebApiEndpoints;
import com.aldatro.bus.sns.bean.DynamicBaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.PublishResultBean;
import com.aldatro.bus.sns.bean.UploadResultBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:动态相关的Dao
 */
public class DynamicDao extends BaseDao {

    /**
     * Cancels the requests under tag, then clears the status listener. cancelRequest below only
     * cancels and keeps the listener for later requests.
     */
    @Override
    public void onDestroy(String tag) {
        ApiRequests.cancelAll(tag);
        mIRequestStatusListener = null;
    }

    public void cancelRequest(String tag){
        ApiRequests.cancelAll(tag);
    }

    /**
     * Forces params[flag] to "1", overwriting any flag the caller set, and writes the api key into
     * the caller's map. The endpoint comes from WebApiEndpoints rather than ApiEndpoints.
     */
    public void getNewsList(HashMap<String, String> params, final int requestId, boolean isNeedCache, String tag) {
        params.put("params[flag]", "1");
        params.put("api", WebApiEndpoints.getMixtureList);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                DynamicListBean newsListInfo = parseJsonObject(response, DynamicListBean.class);
                getRequestStatusListener().onSuccess(requestId, newsListInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, isNeedCache);
    }

    /**
     * Same request shape and result bean as getNewsList, but against the trends-by-ids endpoint,
     * so the same list handling can read either reply.
     */
    public void getReadedDynamicList(HashMap<String, String> params, final int requestId, boolean isNeedCache, String tag) {
        params.put("params[flag]", "1");
        params.put("api", ApiEndpoints.trendsListByIds);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                DynamicListBean newsListInfo = parseJsonObject(response, DynamicListBean.class);
                getRequestStatusListener().onSuccess(requestId, newsListInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, isNeedCache);
    }

    /**
     * @param requestId 界面内容请求的请求标识
     * @param cacheTag  缓存标识
     * @param aid       动态的ID
     */
    public void getNewsDetail(final int requestId, String cacheTag, String aid, boolean refresh) {
        // Keys here are plain names (mixtureId, appAlias) rather than the params[...] form used
        // elsewhere, and refresh is passed as requestApi's cache flag.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", WebApiEndpoints.mixtureDetail);
        params.put("mixtureId", aid);
        params.put("appAlias", AppConstants.appPath);
        ApiRequests.requestApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                DynamicBaseBean newsListInfo = parseJsonObject(response, DynamicBaseBean.class);
                getRequestStatusListener().onSuccess(requestId, newsListInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, refresh);
    }

    /**
     * 删除动态
     */
    public void deleteDynamic(final int requestId, String cacheTag, String id, boolean refresh) {
        // The reply is parsed into a BaseBean and passed to onSuccess without inspecting it, so
        // any parseable reply arrives as success and the caller has to read the bean.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", ApiEndpoints.deleteTrends);
        params.put("params[id]", id);
        ApiRequests.requestApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                BaseBean newsListInfo = parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestId, newsListInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, refresh);
    }

    /**
     * target_type is fixed at "1", so every favorite added here has that one target type.
     * deleteCollectDynamic sends the same target_id and target_type pair to the delete endpoint.
     */
    public void collectDynamic(final int requestId, String cacheTag, String id, boolean refresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", ApiEndpoints.addFavorite);
        params.put("params[target_id]", id);
        params.put("params[target_type]", "1");
        ApiRequests.requestApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                BaseBean info = parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestId, info);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, refresh);
    }

    /**
     * Mirror of collectDynamic on the delete endpoint; its success likewise carries a BaseBean
     * that is not inspected.
     */
    public void deleteCollectDynamic(final int requestId, String cacheTag, String id, boolean refresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", ApiEndpoints.deleteFavorite);
        params.put("params[target_id]", id);
        params.put("params[target_type]", "1");
        ApiRequests.requestApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                BaseBean info = parseJsonObject(response, BaseBean.class);
                getRequestStatusListener().onSuccess(requestId, info);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, refresh);
    }

    /**
     * 发布动态
     */
    public void sendDynamic(Map<String, String> params, final int requestId, String cacheTag) {
        // Sent through postApi, which takes no cache flag. onStart does nothing here,
        // so the listener only ever hears success or error for a publish, never a start.
        params.put("api", ApiEndpoints.addTrends);
        ApiRequests.postApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
            }

            public void handleResponse(String response) {
                // Whatever parseJsonObject returns goes to onSuccess unchecked, null included.
                PublishResultBean uploadInfo = parseJsonObject(response, PublishResultBean.class);
                getRequestStatusListener().onSuccess(requestId, uploadInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        });
    }

    /**
     * Changes the caller's params map, then uploads the file together with ApiMethods.secretKey.
     * The file and the params reach uploadFile after the listeners, which is a different argument
     * order from requestApi.
     */
    public void upLoadImage(final int requestId, File file, Map<String, String> params, String cacheTag) {
        // The api key lands in the caller's map before uploadFile receives that map, so it travels
        // with the upload's other parameters.
        params.put("api", ApiEndpoints.uploadAttachment);
        ApiRequests.uploadFile(new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                // An empty or null reply is reported as success with a null bean rather than as an
                // error, so onSuccess handlers for this requestId must accept null.
                if (!TextUtils.isEmpty(response)) {
                    UploadResultBean uploadInfo = parseJsonObject(response, UploadResultBean.class);
                    getRequestStatusListener().onSuccess(requestId, uploadInfo);
                } else {
                    getRequestStatusListener().onSuccess(requestId, null);
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, file, params,
        cacheTag, ApiMethods.secretKey);
    }

    /**
     * Only params[flag] is added here and no api key is set, so the endpoint is whatever api entry
     * the caller already put in params.
     */
    public void getUserDynamicList(HashMap<String, String> params, final int requestId, boolean isNeedCache,
             String tag) {
        params.put("params[flag]", "1");
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                DynamicListBean info = parseJsonObject(response, DynamicListBean.class);
                getRequestStatusListener().onSuccess(requestId, info);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, isNeedCache);
    }

    /**
     * The BooleanBean goes to onSuccess unchecked, unlike albumAction, which turns data false into
     * an error.
     */
    public void userActionDynamic(HashMap<String, String> params, final int requestId, boolean isNeedCache, String tag) {
        params.put("api", WebApiEndpoints.likeUgc);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                BooleanBean info = parseJsonObject(response, BooleanBean.class);
                getRequestStatusListener().onSuccess(requestId, info);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, isNeedCache);
    }

    public void shareReport(HashMap<String, String> params, final int requestId, String cacheTag) {
        // Sends the caller's map as given, with no api key added and caching off. handleResponse
        // is empty, so the status listener hears onStart and onError but never onSuccess for this
        // requestId.
        ApiRequests.requestApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, false);
    }

    public void trendsDislike(HashMap<String, String> params, final int requestId, String cacheTag) {
        // Caching is fixed off, and the BooleanBean reply goes to onSuccess without its data being
        // checked.
        params.put("api", ApiEndpoints.dislikeTrends);
        ApiRequests.requestApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            public void handleResponse(String response) {
                BooleanBean info = parseJsonObject(response, BooleanBean.class);
                getRequestStatusListener().onSuccess(requestId, info);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, false);
    }

    //同步主页标签列表，不处理返回结果
    public void syncHomeTagList(HashMap<String, String> params, final int requestId, String cacheTag) {
        params.put("api", ApiEndpoints.syncTags);
        // Both listeners are null, so requestId is not used and neither start, success nor failure
        // is reported to anyone.
        ApiRequests.requestApi(params, cacheTag, null, null, false);
    }

    /**
     * Reports through stringGetListener rather than the status listener, and sends the raw reply
     * string. The callback argument is the text to split.
     */
    public void getBigBang(final String callback, String cacheTag) {
        // The callback string is placed under params[text], and caching is off.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", ApiEndpoints.splitText);
        params.put("params[text]", callback);
        ApiRequests.requestApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                // Each callback reads the field at the moment it runs, so a listener set or
                // cleared after the request was sent still takes effect.
                if (stringGetListener != null) {
                    stringGetListener.onRequestStart();
                }
            }

            public void handleResponse(String response) {
                if (stringGetListener != null) {
                    // An empty or null reply is turned into onError(null), so onError must cope
                    // with a null error.
                    if (!TextUtils.isEmpty(response)) {
                        stringGetListener.onSuccess(response);
                    } else {
                        stringGetListener.onError(null);
                    }
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("aaaaaaaaaa", "xxxxxxxx");
                if (stringGetListener != null) {
                    stringGetListener.onError(error);
                }
            }
        }, false);
    }

    /**
     * One listener per DynamicDao, read only by getBigBang's callbacks; while it is null those
     * callbacks report nothing. onDestroy does not clear it.
     */
    private StringGetListener stringGetListener;

    public void setStringGetListener(StringGetListener stringGetListener) {
        this.stringGetListener = stringGetListener;
    }

    /**
     * Callback contract for getBigBang: onRequestStart when the request starts, onSuccess with a
     * non-empty raw reply string, and onError with the VolleyError, or null for an empty reply.
     */
    public interface StringGetListener {
        void onRequestStart();

        void onSuccess(String result);

        void onError(VolleyError error);
    }
}
