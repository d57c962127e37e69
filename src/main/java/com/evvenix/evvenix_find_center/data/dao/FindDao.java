/*
 * Loads discovery-center data and banners. getDetail fetches the list from the network and getData
 * reads it from a bundled asset file; both parse it with Gson into FindBaseBean and hand its list
 * to the FindDaoListener. getBannerList requests banners and reports through the request-status
 * listener inherited from BaseDao. Every network request uses the same tag, so onDestroy cancels
 * all of them at once.
 */
package com.evvenix.evvenix_find_center.data.dao;

import android.text.TextUtils;

import com.evvenix.evvenix_find_center.data.bean.FindBannerBean;
import com.evvenix.evvenix_find_center.data.bean.FindBaseBean;
import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.utils.AssetCopier;
import com.google.gson.Gson;
import com.aldatro.bus.base.ApiEndpoints;

import java.util.HashMap;
import java.util.List;

public class FindDao extends BaseDao {

    private FindDaoListener findDaoListener;
    /**
     * Every request from this instance carries this tag, which is what onDestroy cancels by.
     */
    private String TAG = "findDao.tag";

    private Gson gson = new Gson();

    public interface FindDaoListener {
        void onFindData(List<FindBean> findData);

        void onError(VolleyError error);
    }

    public void setFindDaoListener(FindDaoListener findDaoListener) {
        this.findDaoListener = findDaoListener;
    }

    /**
     * With no listener set, the response is ignored. An empty body or a null parse result reports
     * onError with a null error, while malformed JSON makes Gson throw inside the response
     * callback.
     */
    public void getDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("api", ApiEndpoints.FIND_DETAIL);
        ApiRequests.requestApi(map, TAG, new VolleyResponse.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (findDaoListener != null) {
                    if (!TextUtils.isEmpty(response)) {
                        FindBaseBean findBaseBean = gson.fromJson(response, FindBaseBean.class);
                        if (findBaseBean != null) {
                            findDaoListener.onFindData(findBaseBean.getData());
                        } else {
                            findDaoListener.onError(null);
                        }
                    } else {
                        findDaoListener.onError(null);
                    }
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (findDaoListener != null) {
                    findDaoListener.onError(error);
                }
            }
        }, false, new String[0]);
    }

    /**
     * This method is synchronous: it reads the asset on the calling thread and calls the listener
     * before returning. Unlike getDetail it does not check for a null listener, so
     * setFindDaoListener must be called first.
     */
    public void getData() {
        FindBaseBean findBaseBean = null;
        String json = AssetCopier.readAsset(AppManager.getInstance().getContext(), "find/findCenterConfig.json");
        if (!TextUtils.isEmpty(json)) {
            findBaseBean = gson.fromJson(json, FindBaseBean.class);
        }
        if (findBaseBean != null) {
            findDaoListener.onFindData(findBaseBean.getData());
        } else {
            findDaoListener.onError(null);
        }
    }

    /**
     * The banner api key is added to the caller's own map, which is therefore modified. Start,
     * success and error are all sent to getRequestStatusListener with the caller's requestType, so
     * one shared listener can tell requests apart.
     */
    public void getBannerList(HashMap<String, String> map, final int requestType, final boolean isLocal, String tag) {
        map.put("api", ApiEndpoints.FIND_BANNER);
        ApiRequests.requestApi(map, TAG, new VolleyResponse.ResponseListener() {

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestType);
            }

            @Override
            public void onResponse(Object response) {
                handleBannerResponse((String) response);
            }

            public void handleBannerResponse(String response) {

                // A null parse result passes through Class.cast as null and reaches onSuccess as
                // null.
                FindBannerBean bean = FindBannerBean.class.cast(parseJsonObject(response, FindBannerBean.class));
                getRequestStatusListener().onSuccess(requestType, bean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestType);
            }
        }, isLocal, new String[0]);
    }

    @Override
    public void onDestroy(String fromWhere) {
        ApiRequests.cancelAll(TAG);
    }

}
