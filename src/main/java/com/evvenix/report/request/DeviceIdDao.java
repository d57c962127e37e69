/*
 * Sends device API requests through ApiRequests and reports the outcome to the listener from
 * getRequestStatusListener, using the caller's code as the request type. requestDeviceId asks for
 * an id and parses the reply into a DeviceBean, while requestBusDevice parses it into a
 * BusDeviceBean. In both, onStart is forwarded, an empty response gives onSuccess with a null
 * bean, and network errors go to onError.
 */
package com.evvenix.report.request;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.base.ApiMethods;
import com.evvenix.report.bean.BusDeviceBean;
import com.evvenix.report.bean.DeviceBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class DeviceIdDao extends BaseDao {

    private Context context;

    /**
     * Gets device id.
     */
    public void requestDeviceId(final int code, Map<String, String> infos) {
        // A non-empty ApiMethods.language is passed as the key argument in place of secretKey.
        String key = TextUtils.isEmpty(ApiMethods.language) ? ApiMethods.secretKey : ApiMethods.language;
        // The caller's map is modified in place by adding the api name.
        infos.put("api", "device.getdeviceid");
        ApiRequests.requestApiWithBase(infos, "getDeviceIdFromNet", new VolleyResponse.ResponseListener() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(code);
            }

            @Override
            public void onResponse(Object response) {
                this.parseResponse((String) response);
            }

            public void parseResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // The parsed bean goes to onSuccess as it is; DeviceIdManager checks both the
                    // bean and its data for null.
                    DeviceBean bean = parseJsonObject(result, DeviceBean.class);
                    DeviceIdDao.this.getRequestStatusListener().onSuccess(code, bean);
                } else {
                    DeviceIdDao.this.getRequestStatusListener().onSuccess(code, null);
                }
            }
        }, new VolleyResponse.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DeviceIdDao.this.getRequestStatusListener().onError(error, code);
            }
        }, false, key, new String[0]);
    }

    @Override
    public void onDestroy(String deviceId) {
    }

    /**
     * Unlike requestDeviceId, this always passes secretKey and calls the device.get api.
     */
    public void requestBusDevice(final int code, Map<String, String> infos) {
        infos.put("api", "device.get");
        ApiRequests.requestApiWithBase(infos, "getDeviceIdFromNet", new VolleyResponse.ResponseListener() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(code);
            }

            @Override
            public void onResponse(Object response) {
                this.parseResponse((String) response);
            }

            public void parseResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    BusDeviceBean bean = parseJsonObject(result, BusDeviceBean.class);
                    DeviceIdDao.this.getRequestStatusListener().onSuccess(code, bean);
                } else {
                    DeviceIdDao.this.getRequestStatusListener().onSuccess(code, null);
                }
            }
        }, new VolleyResponse.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DeviceIdDao.this.getRequestStatusListener().onError(error, code);
            }
        }, false, ApiMethods.secretKey, new String[0]);

    }
}
