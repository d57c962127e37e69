/*
 * Reports a promotion download confirmation as a report.add call with a fixed type and an empty
 * module, then signals the listener from getRequestStatusListener. The response is logged and
 * parsed into a BooleanBean, but onSuccess receives null in both branches, so listeners learn only
 * that the call finished. Errors go to onError.
 */
package com.evvenix.report.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.base.ApiMethods;
import com.evvenix.report.bean.BooleanBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class PromotionDownloadDao extends BaseDao {

	public static final String PROMOTION_CONFIRM_TYPE = "promotionDownloadConfirm";
	
	public static final String EMPTY_VALUE = "";
	
	private Context context;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
    public void requestPromotionConfirm(final int code, Map<String, String> infos) {
        // These bracketed keys are set on the caller's map and overwrite any existing entries with
        // the same names.
        infos.put("params[type]", PROMOTION_CONFIRM_TYPE);
        infos.put("api", "report.add");
        infos.put("params[module]", EMPTY_VALUE);
		ApiRequests.requestApiWithBase(infos, "app_report", new VolleyResponse.ResponseListener() {
			@Override
			public void onStart() {
				getRequestStatusListener().onStart(code);
			}
			
			@Override
			public void onResponse(Object response) {
				this.parseResponse((String) response);
			}
			
			public void parseResponse(String result) {
				Log.e("report", result);
				if (!TextUtils.isEmpty(result)) {
					BooleanBean bean = parseJsonObject(result, BooleanBean.class);
					PromotionDownloadDao.this.getRequestStatusListener().onSuccess(code, null);
				} else {
					PromotionDownloadDao.this.getRequestStatusListener().onSuccess(code, null);
				}
			}
		}, new VolleyResponse.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				PromotionDownloadDao.this.getRequestStatusListener().onError(error, code);
			}
		}, false, ApiMethods.networkType, new String[0]);
    }

	@Override
	public void onDestroy(String deviceId) {
	}
}
