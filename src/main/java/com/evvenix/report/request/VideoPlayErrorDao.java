/*
 * Sends video playback error details to the video.reportinfo api and only logs the server reply;
 * the start and error callbacks are empty and no listener is notified.
 */
package com.evvenix.report.request;

import com.evvenix.bean.IntegerBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.utils.Logger;

import java.util.Map;

public class VideoPlayErrorDao extends BaseDao {
	private IntegerBean reportResult;
    private double playTime = 0.0d;
    /**
     * 播放视频错误时，发送信息
     */
    public void reportVideoPlayError(Map<String, String> infos) {
        // Adds the api name to the caller's map. The request goes through requestApi with an empty
        // second argument, not through requestApiWithBase.
        infos.put("api", "video.reportinfo");
        ApiRequests.requestApi(infos, "", new VolleyResponse.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object response) {
                this.parseResponse((String) response);
            }

            public void parseResponse(String result) {
                Logger.error("uploadVideoPlayError", result);
            }

        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, false, new String[0]);
    }


	@Override
	public void onDestroy(String deviceId) {
	}
}
