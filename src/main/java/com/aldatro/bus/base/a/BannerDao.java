/*
 * Fetches the banner list through ApiRequests and passes the parsed result, or the error, to the
 * status listener inherited from BaseDao, tagged with the caller's request code. onDestroy cancels
 * every request under a tag and drops the listener.
 */
package com.aldatro.bus.base.a;

import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.WebApiEndpoints;
import com.aldatro.bus.base.bean.BannerListBean;

import java.util.HashMap;

public class BannerDao extends BaseDao {

    @Override
    public void onDestroy(String tag) {
        ApiRequests.cancelAll(tag);
        // Cleared after cancelling, so this DAO no longer holds the listener once its owner is
        // destroyed.
        mIRequestStatusListener = null;
    }

    public void loadBanners(HashMap<String,String> params, final int requestCode, boolean ignoreCache, String tag) {
        // Writes into the caller's map and replaces any existing "api" entry, so the map is still
        // changed after the call returns.
        params.put("api", WebApiEndpoints.getBanner);
        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {

            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestCode);
            }

            @Override
            public void onResponse(String responseString) {
                parseBanner(responseString);


            }

            private void parseBanner(String responseString){
                BannerListBean bannerBean=parseJsonObject(responseString, BannerListBean.class);
                getRequestStatusListener().onSuccess(requestCode,bannerBean);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestCode);
            }
        }, ignoreCache);



    }
}
