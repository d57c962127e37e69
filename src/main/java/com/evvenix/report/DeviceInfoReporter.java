/*
 * Sends the device's IMEI and MAC address to a server once per installation and remembers success
 * in the "reporter" preferences. The request object calls back into this class as its listener:
 * onStart marks a report as pending, and onSuccess for REPORT_CODE stores isReport and clears that
 * mark. reportDeviceInfo skips sending while either is set.
 */
package com.evvenix.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.bean.BaseBean;
import com.evvenix.report.request.PromotionDownloadDao;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.BroadcastActions;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoReporter implements AdvertDataListener {

    /**
     * Request code shared by the send call and the success check; onSuccess ignores other codes.
     */
    private static final int REPORT_CODE = 100;

    private PromotionDownloadDao request;
    private SharedPreferences prefs;
    private Activity activity;

    /**
     * True from onStart until onSuccess. onError does not clear it, so after a failure this
     * instance sends nothing more until init() runs again.
     */
    private boolean reportPending;

    public DeviceInfoReporter(Activity activity) {
        this.activity = activity;
        init();

    }

    /**
     * Also called by the constructor. Calling it again builds a fresh request and clears the
     * pending flag.
     */
    public void init() {
        reportPending = false;
        request = new PromotionDownloadDao();
        request.setContext(activity);
        request.setListener(this);

        prefs = activity.getSharedPreferences("reporter", Context.MODE_PRIVATE);

    }

    public void reportDeviceInfo() {

        boolean isReport = prefs.getBoolean("isReport", false);

        if (isReport || reportPending) {
            return;
        }
        if (activity == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        Map data = new HashMap();
        data.put("imei", BroadcastActions.getImei(activity));
        data.put("mac", BroadcastActions.getMacAddress(activity));

        // The map is serialized to JSON with fastjson and sent as the single form field
        // "params[data]".
        params.put("params[data]", JSONObject.toJSON(data).toString());

        request.requestPromotionConfirm(REPORT_CODE, params);

    }

    @Override
    public void onError(VolleyError error, int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, BaseBean data) {
        switch (requestCode) {
            case REPORT_CODE:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isReport", true);
                // commit writes the flag to disk before returning, so later launches skip the
                // report.
                editor.commit();
                reportPending = false;
                Log.e("reportResult", "ok");
                break;
        }
    }

    @Override
    public void onStart(int requestCode) {
        reportPending = true;
    }
}
