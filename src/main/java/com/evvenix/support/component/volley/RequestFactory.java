/*
 * Builds ApiRequest objects whose listeners wrap the caller's, after RequestParams.process has run
 * on the parameter map. createRequest turns the reply's "code" field into success or error: only
 * "200" reaches the response listener. Code 1021 also feeds check_timestamp to CheckClockManager.
 * createRequestWithMessage passes every reply through and only shows a toast for codes 1020 and
 * 1021.
 */
package com.evvenix.support.component.volley;

import android.content.Context;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.dao.CheckClockManager;
import com.evvenix.support.component.volley.toolbox.ApiRequest;
import com.evvenix.utils.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {
    public static ApiRequest createRequest(int method, String url, final VolleyResponse.ResponseListener<String> listener,
                                           final VolleyResponse.ErrorListener errorListener, Map<String, String> params, final Context context) {
        // Runs on the map before the request is built, so the request gets the map in whatever
        // state process leaves it.
        RequestParams.process(params);
        return new ApiRequest(method, url, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    // For any other code, the error listener gets a VolleyError whose message is
                    // the reply's message and whose error code is the reply's code.
                    if (!"200".equals(code)) {
                        if ("1021".equals(code)) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                // A missing check_timestamp yields 0 from optLong, and that 0 is
                                // still passed to adjustDiffTime.
                                long serverTime = jo.optLong("check_timestamp");
                                CheckClockManager.adjustDiffTime(context, serverTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (errorListener != null) {
                            VolleyError error = new VolleyError(message);
                            error.setmErrorCode(code);
                            errorListener.onErrorResponse(error);
                        }
                    } else if ("200".equals(code) && listener != null) {
                        listener.onResponse(response);
                    }
                } catch (Exception e) {
                    // Non-JSON text, or an exception thrown by the caller's own onResponse, is
                    // reported as a VolleyError with the exception's message.
                    e.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                    }
                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors pass through unchanged; the wrapper only guards against a null
                // errorListener.
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }

            }
        }, params, context);
    }


    /**
     * The listener gets every reply whatever its code, and no clock adjustment happens here. A
     * reply that BaseDao cannot parse gives a null bean and skips the toast.
     */
    public static ApiRequest createRequestWithMessage(int method, String url, final VolleyResponse.ResponseListener<String> listener,
                                                      final VolleyResponse.ErrorListener errorListener, Map<String, String> params, final Context context) {
        RequestParams.process(params);
        return new ApiRequest(method, url, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                BaseBean baseBean = BaseDao.parseJsonObject(response, BaseBean.class);
                if (baseBean != null &&
                        ("1020".equals(baseBean.getCode()) || "1021".equals(baseBean.getCode()))) {
                    ToastUtils.showShortToast(context, baseBean.getMessage());
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }

            }
        }, params, context);
    }
}
