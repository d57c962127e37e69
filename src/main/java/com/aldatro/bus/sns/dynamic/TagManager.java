/*
 * Fetches the home tag list and caches it. loadTags sends a request whose "api" parameter names
 * the tab-list endpoint, and the success listener parses the string reply with parseBean. A result
 * with data is stored as the SNS cache's home tag list, while the error listener does nothing, so
 * the previous cache stays.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.aldatro.bus.base.WebApiEndpoints;
import com.aldatro.bus.sns.bean.HomeTagListBean;
import com.aldatro.bus.sns.cache.CacheManager;

import java.util.HashMap;

/**
 * 加载话题数据
 */

public class TagManager {

    private static TagManager instance = null;

    public static TagManager getInstance() {
        if (instance == null) {
            synchronized (TagManager.class) {
                if (instance == null) {
                    instance = new TagManager();
                }
            }
        }
        return instance;
    }

    public void loadTags(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", WebApiEndpoints.getTabList);
        ApiRequests.requestApi(params, "TagManager", new VolleyResponse.ResponseListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResponse(Object obj) {
                        // The response object is cast to String before parsing.
                        parseTags((String) obj);
                    }

                    public void parseTags(String response) {
                        HomeTagListBean info = (HomeTagListBean) parseBean(response, HomeTagListBean.class);
                        // A parse failure gives null and a reply without data is skipped, so only
                        // a usable list replaces the cache.
                        if (info != null && info.getData() != null) {
                            CacheManager.getInstance().getSnsCache().setHomeTagList(info);
                        }
                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, false);
    }

    /**
     * Any exception inside the try, including a ClassCastException when classType is not a
     * BaseBean, is printed and turned into a null result.
     */
    public static BaseBean parseBean(String response, Class<?> classType) {
        BaseBean object = null;
        try {
            object = (BaseBean) JSON.parseObject(response, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
