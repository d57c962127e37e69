/*
 * Fetches album lists, album update tips and album actions from the server through ApiRequests,
 * and reports each outcome to the status listener inherited from BaseDao, keyed by the caller's
 * requestId. Each request method registers an anonymous response listener whose start, success and
 * error branches forward to that one listener, so one listener can serve several requests told
 * apart by requestId. The three list loaders also pass each parsed album list to
 * cacheSubscribedAlbums. That step merges the subscribed albums into the local album cache and
 * records an update tip for each newly cached album. Requests are filed under a cache tag so that
 * cancelRequest or onDestroy can drop them together.
 */
package com.aldatro.bus.sns.dao;

import com.evvenix.report.bean.BooleanBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumListBean;
import com.aldatro.bus.sns.bean.AlbumTipsBean;
import com.aldatro.bus.sns.bean.AlbumTipsListBean;
import com.aldatro.bus.sns.cache.AlbumSubscriptionCache;
import com.aldatro.bus.sns.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件说明：专辑相关接口
 */
public class AlbumDao extends BaseDao {

    /**
     * Cancels the requests filed under tag before clearing the status listener field held by
     * BaseDao.
     */
    @Override
    public void onDestroy(String tag) {
        ApiRequests.cancelAll(tag);
        mIRequestStatusListener = null;
    }

    /**
     * Writes the api key into the caller's own map, so a map reused later still carries this
     * endpoint. The request goes through postApi, which takes no cache flag, unlike the other list
     * loaders here.
     */
    public void getAlbumList(final Map<String, String> params, final int requestId, String cacheTag) {
        params.put("api", ApiEndpoints.listAllAlbums);
        ApiRequests.postApi(params, cacheTag, new VolleyResponse.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            // The listener is told first and the cache is updated afterwards, so the caller gets
            // the parsed bean even if caching fails. A null bean is still passed to onSuccess, and
            // the caching step skips it.
            public void handleResponse(String response) {
                AlbumListBean albumInfo = parseJsonObject(response, AlbumListBean.class);
                getRequestStatusListener().onSuccess(requestId, albumInfo);
                //缓存已经订阅的专辑Id
                cacheSubscribedAlbums(albumInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError info) {
                getRequestStatusListener().onError(info, requestId);
            }
        });
    }

    /**
     * Builds a fresh map instead of touching caller state. pageIndex is sent as params[last_id],
     * and params[need_num] is sent only when pageSize is non-null.
     */
    public void getUserAlbumList(final int requestId, String cacheTag, String pageIndex, String pageSize, String userId, boolean isNeedCache) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", ApiEndpoints.userAlbumList);
        params.put("params[last_id]", pageIndex);
        if (pageSize != null) {
            params.put("params[need_num]", pageSize);
        }
        params.put("params[user_id]", userId);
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
                AlbumListBean userAlbumInfo = parseJsonObject(response, AlbumListBean.class);
                getRequestStatusListener().onSuccess(requestId, userAlbumInfo);
                //缓存已经订阅的专辑Id
                cacheSubscribedAlbums(userAlbumInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError info) {
                getRequestStatusListener().onError(info, requestId);
            }
        }, isNeedCache);
    }

    /**
     * 取消请求
     */
    public void cancelRequest(String cacheTag) {
        ApiRequests.cancelAll(cacheTag);
    }

    /**
     * Same flow as getAlbumList, but it goes through requestApi and passes isNeedCache through as
     * its cache flag.
     */
    public void getAlbumListByFlag(Map<String, String> params, final int requestId, boolean isNeedCache, String cacheTag) {
        params.put("api", ApiEndpoints.albumList);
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
                AlbumListBean albumInfo = parseJsonObject(response, AlbumListBean.class);
                getRequestStatusListener().onSuccess(requestId, albumInfo);
                //缓存已经订阅的专辑Id
                cacheSubscribedAlbums(albumInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError info) {
                getRequestStatusListener().onError(info, requestId);
            }
        }, isNeedCache);
    }

    /**
     * 获取专辑更新提示
     */
    public void loadAlbumTips(HashMap<String, String> params, final int requestId, String cacheTag) {
        // Caching is always off for tips, and the parsed tip list is handed on without touching
        // the subscription cache.
        params.put("api", ApiEndpoints.checkAlbumUpdate);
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
                AlbumTipsListBean albumTipsListInfo = parseJsonObject(response, AlbumTipsListBean.class);
                getRequestStatusListener().onSuccess(requestId, albumTipsListInfo);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError info) {
                getRequestStatusListener().onError(info, requestId);
            }
        }, false);
    }

    /************************* 缓存已经订阅的专辑Id ***********************/
    private void cacheSubscribedAlbums(AlbumListBean albumListInfo) {
        // Merges the subscribed albums of a freshly loaded list into the album cache and keeps the
        // tip list in step. It only ever adds: an album already cached stays cached whatever the
        // new list says about it. Any exception inside is caught here, so a cache problem does not
        // reach the request listener.
        try {
            // Nothing happens for a null bean or an empty data list, so an empty page never clears
            // the cache.
            if (albumListInfo != null && albumListInfo.getData() != null && !albumListInfo.getData().isEmpty()) {
                List<AlbumBean> dbCache = CacheManager.getInstance().getAlbumCache().getAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY);
                // With no cached subscriptions, the whole cache is built from this page. Each
                // album whose is_subscribed is "1" is kept, and its tip takes album_id from the
                // album id and create_time from the album's update_time. Example: albums A(1),
                // B(0), C(1) give a cached list [A, C] and two tips.
                if (dbCache.isEmpty()) {
                    //无订阅缓存
                    List<AlbumBean> subscribedAlbumList = new ArrayList<>();
                    List<AlbumTipsBean> tipsBeanList = new ArrayList<>();
                    for (int i = 0; i < albumListInfo.getData().size(); i++) {
                        if ("1".equals(albumListInfo.getData().get(i).getIs_subscribed())) {
                            AlbumTipsBean tmpTipInfo = new AlbumTipsBean();
                            subscribedAlbumList.add(albumListInfo.getData().get(i));
                            tmpTipInfo.setAlbum_id(albumListInfo.getData().get(i).getId());
                            tmpTipInfo.setCreate_time(albumListInfo.getData().get(i).getUpdate_time());
                            tipsBeanList.add(tmpTipInfo);
                        }
                    }

                    // Empty lists are not written, so a page with no subscribed albums leaves both
                    // keys untouched.
                    if (subscribedAlbumList.size() > 0) {
                        CacheManager.getInstance().getAlbumCache().saveAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY, subscribedAlbumList);
                    }
                    if (tipsBeanList.size() > 0) {
                        CacheManager.getInstance().getAlbumCache().put(AlbumSubscriptionCache.TIP_SUBSCRIPTION_KEY, tipsBeanList);
                    }

                } else {
                    //存在订阅

                    List<String> dbSubscribedList = new ArrayList<>();
                    // Snapshot of the cached ids, taken before any additions. The tip pass below
                    // relies on it to tell which entries of dbCache were just appended.
                    for (int i = 0; i < dbCache.size(); i++) {
                        dbSubscribedList.add(dbCache.get(i).getId());
                    }
                    // Appends the subscribed albums whose id is not in the snapshot. The snapshot
                    // is not updated inside this loop, so an id listed twice in one response is
                    // appended twice. Example: cached [A, B] and response B(1), C(1), D(0) give
                    // dbCache [A, B, C].
                    for (int j = 0; j < albumListInfo.getData().size(); j++) {
                        if (!dbSubscribedList.contains(albumListInfo.getData().get(j).getId())) {
                            //缓存中没有这个id,则表示新的订阅
                            if ("1".equals(albumListInfo.getData().get(j).getIs_subscribed())) {
                                dbCache.add(albumListInfo.getData().get(j));
                            }
                        }
                    }

                    // dbCache was non-empty on entry to this branch, so the subscription list is
                    // rewritten on every pass, even when nothing was appended.
                    if (dbCache.size() > 0) {
                        CacheManager.getInstance().getAlbumCache().saveAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY, dbCache);
                    }

                    // Adds a tip only for dbCache entries whose id was not in the snapshot, which
                    // are the albums appended above. In the example, C gets a tip, while A and B
                    // keep whatever tips were stored before.
                    List<AlbumTipsBean> tmpTipDbCacheList = CacheManager.getInstance().getAlbumCache().getTipList(AlbumSubscriptionCache.TIP_SUBSCRIPTION_KEY);
                    for (int m = 0; m < dbCache.size(); m++) {
                        if (!dbSubscribedList.contains(dbCache.get(m).getId())) {
                            //缓存中没有这个id,则表示新的提示
                            if ("1".equals(dbCache.get(m).getIs_subscribed())) {
                                AlbumTipsBean tmpTipInfo = new AlbumTipsBean();
                                tmpTipInfo.setAlbum_id(dbCache.get(m).getId());
                                tmpTipInfo.setCreate_time(dbCache.get(m).getUpdate_time());
                                tmpTipDbCacheList.add(tmpTipInfo);
                            }
                        }
                    }
                    if (tmpTipDbCacheList.size() > 0) {
                        CacheManager.getInstance().getAlbumCache().put(AlbumSubscriptionCache.TIP_SUBSCRIPTION_KEY, tmpTipDbCacheList);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the caller's map as given, so the api key and params[id] must already be in it. The
     * album id is read up front and attached to every outcome, which lets the caller match replies
     * to albums.
     */
    public void albumAction(HashMap<String, String> params, final int requestId, boolean isNeedCache, String cacheTag) {
        final String albumId = params.get("params[id]");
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
                // A missing bean or data false counts as failure: a new VolleyError carrying the
                // album id as its message goes to onError. Example: params[id] "42" with data
                // false reports onError with message "42".
                if ((info == null) || !info.isData()) {
                    VolleyError error = new VolleyError();
                    error.setmErrorMsg(albumId);
                    getRequestStatusListener().onError(error, requestId);
                } else {
                    info.setId(albumId);
                    getRequestStatusListener().onSuccess(requestId, info);
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also gets the album id set as its message, replacing whatever
                // message it carried.
                error.setmErrorMsg(albumId);
                getRequestStatusListener().onError(error, requestId);
            }
        }, isNeedCache);
    }

}
