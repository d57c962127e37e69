/*
 * Sends reporting calls: share events, whose result goes to the status listener, and video info,
 * which is sent without any result being delivered. reportShare follows the shared pattern of
 * endpoint under "api", bracketed params, the caller's tag and requestCode on each callback.
 * onDestroy cancels by tag and clears the listener.
 */
package com.aldatro.bus.sns.dao;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.aldatro.bus.base.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;

public class ReportDao extends BaseDao {
    @Override
    public void onDestroy(String tag) {
        ApiRequests.cancelAll(tag);
        // After this, the status listener field is null.
        mIRequestStatusListener = null;
    }

    /**
     * 上报分享信息接口
     */
    public void reportShare(final int requestCode, String tag, String targetId, int type, int source, int isShare, boolean forceNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("api", ApiEndpoints.shareReport);
        params.put("params[target_id]", targetId);
        // The three int arguments are sent as decimal text, for example isShare 1 becomes "1".
        params.put("params[target_type]", String.valueOf(type));
        params.put("params[from_source]", String.valueOf(source));
        params.put("params[is_share]", String.valueOf(isShare));

        ApiRequests.requestApi(params, tag, new VolleyResponse.ResponseListener<String>() {
            // onStart is left empty, so listeners get onSuccess or onError for reportShare without
            // a matching onStart.
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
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

    //上报视频信息接口

    public void reportVideo(Map<String, String> params) {
        // Writes the endpoint into the caller's own map, replacing any "api" value already there,
        // and the entry stays in that map after this returns.
        params.put("api", "video.reportinfo");
        // All callbacks are empty, so neither the result nor any error of this request reaches a
        // listener.
        ApiRequests.requestApi(params, "", new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, false);
    }
}
