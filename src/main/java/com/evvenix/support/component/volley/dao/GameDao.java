/*
 * Requests the advert list through the ad.list API and reports start, parsed result and error to
 * the status listener under the caller's request id; onDestroy cancels by tag.
 */
package com.evvenix.support.component.volley.dao;

import android.content.Context;

import com.evvenix.bean.AdvertDataBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;

import java.util.HashMap;

/**
 * @description 英雄界面的请求
 *
 */
public class GameDao extends BaseDao {

    private Context mContext;

    public GameDao(Context context) {
        mContext = context;
    }

    /**
     * Adds the api key to the caller's map, so that map is changed; refresh and tag are passed
     * through to ApiRequests.
     */
    public void getHeroAdvertList(HashMap<String, String> map, final int requestId, final boolean refresh,final String tag) {

        map.put("api", "ad.list");
        ApiRequests.requestApi(map, tag, new VolleyResponse.ResponseListener() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(String respString) {
            	// The bean is null if parsing fails, and onSuccess still receives it.
            	AdvertDataBean object = parseJsonObject(respString, AdvertDataBean.class);
            	getRequestStatusListener().onSuccess(requestId, object);

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, refresh, new String[0]);
    }

    @Override
    public void onDestroy(String tag) {
        ApiRequests.cancelAll(tag);
        // Cleared after cancelling; any later callback gets a fresh no-op listener from
        // getRequestStatusListener.
        mIRequestStatusListener=null;
    }

}
