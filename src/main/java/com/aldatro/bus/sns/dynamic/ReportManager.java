/*
 * Collects behaviour records in a private SharedPreferences file and uploads them as one JSON
 * array once enough have piled up. addRecord stores each record as JSON and bumps a stored
 * counter. When the counter reaches the limit, it calls upload, which hands a ReportUploader to a
 * one-thread executor unless an upload is already running. The uploader sends every stored record
 * except the counter and, on a positive answer, deletes the records it sent. Counter and records
 * live in the preferences, so they survive restarts until an upload succeeds.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppManager;
import com.evvenix.report.bean.BooleanBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.sns.bean.ReportBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 上报数据
 */
public class ReportManager {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_DIRECT = 4;

    public static final int OBJ_TYPE_FIRST = 1;
    public static final int OBJ_TYPE_SECOND = 2;

    private static final String KEY_ITEM_COUNT = "item_count";
    private static final String TAG = ReportManager.class.getSimpleName();


    /**
     * -1 means the limit has not been read yet; addRecord reads it lazily.
     */
    private int maxCount = -1;
    private static final int DEFAULT_MAX_COUNT = 100;//默认最大上报数据数量

    private Context context;
    private SharedPreferences prefs;
    private ScheduledThreadPoolExecutor executor;
    /** True from an upload's start until its answer or error arrives. */
    private volatile boolean uploading;
    private static ReportManager instance = null;


    /**
     * Needs AppManager to hold a context before the first getInstance call.
     */
    private ReportManager() {
        context = AppManager.getInstance().getContext();
        prefs = context.getSharedPreferences("report_record", Context.MODE_PRIVATE);
        executor = new ScheduledThreadPoolExecutor(1);
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加记录
     *
     * @param type
     * @param uid
     */
    public void addRecord(int type, int objType, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The counter keeps rising across calls until a successful upload leaves no record behind.
        int count = prefs.getInt(KEY_ITEM_COUNT, 0) + 1;
        ReportBean bean = new ReportBean();
        bean.setType(type);
        bean.setObj_type(objType);
        bean.setObj_id(uid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_ITEM_COUNT, count);
        // Type 4 (TYPE_DIRECT) records are keyed by uid, so a repeat for the same uid overwrites
        // the earlier record while the counter still rises. Other types get a new key per call,
        // e.g. the third record since the last clean upload is stored under "3".
        if (type == 4) {
            String key = uid;
            editor.putString(key, JSONObject.toJSONString(bean));
        } else {
            editor.putString(String.valueOf(count), JSONObject.toJSONString(bean));
        }

        editor.apply();

        // A configured limit of zero or below is re-read on every call and makes every record
        // trigger an upload.
        if (maxCount <= 0) {
            maxCount = readMaxCount();
        }
        //当记录数量达到最大上报数量时，上报
        if (count >= maxCount) {
            upload();
        }
    }

    /**
     * 尝试上报行为数据
     */
    public void upload() {
        // One upload at a time: records added while one is under way wait for the next.
        if (!uploading && NetworkUtils.isNetworkAvailable(context)) {
            uploading = true;
            executor.execute(new ReportUploader());
        }
    }

    /**
     * 读取最大的上报数量配置值
     *
     * @return
     */
    private int readMaxCount() {
        int count = DEFAULT_MAX_COUNT;
        // A missing or non-numeric config value keeps the default of 100.
        String str = RemoteConfig.getInstance().getConfig2("g_common_report_max_count");
        if (!TextUtils.isEmpty(str)) {
            try {
                count = Integer.parseInt(str);
            } catch (Exception e) {

            }
        }
        return count;
    }

    private class ReportUploader implements Runnable {

        @Override
        public void run() {
            Map<String, ?> data = prefs.getAll();
            // The counter is taken out of the snapshot so only record values go into the array; a
            // missing or zero counter means nothing is sent and the flag is cleared.
            Integer count = (Integer) data.remove(KEY_ITEM_COUNT);
            if (count != null && count > 0) {
                try {
                    StringBuffer sb = new StringBuffer();
                    sb.append("[");
                    Iterator iterator = data.values().iterator();
                    String value;
                    while (iterator.hasNext()) {
                        // Each remaining value is a JSON string written by addRecord, so joining
                        // them with commas inside brackets yields a JSON array.
                        value = (String) iterator.next();
                        sb.append(value).append(",");
                    }
                    // Drops the trailing comma.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("]");

                    //网络请求
                    HashMap<String, String> params = new HashMap<>();
                    params.put("params[data_json]", sb.toString());
                    params.put("api", "common.report");
                    // The flag stays set until one of the two listeners runs, so no second upload
                    // starts in the meantime.
                    ApiRequests.requestApi(params, TAG, new VolleyResponse.ResponseListener<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResponse(String s) {
                            uploading = false;
                            try {
                                BooleanBean result = JSON.parseObject(s, BooleanBean.class);
                                if (result != null && result.isData()) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Only the records that were sent are removed; any added while the
                                    // request was in flight stay for the next upload.
                                    Map<String, Object> current = new HashMap<String, Object>(prefs.getAll());
                                    for (Map.Entry<String, ?> entry : data.entrySet()) {
                                        // A key is removed only if its stored value still equals
                                        // the sent one; e.g. a type 4 record rewritten for the
                                        // same uid during the request keeps its new value.
                                        if (entry.getValue() != null && entry.getValue().equals(current.get(entry.getKey()))) {
                                            editor.remove(entry.getKey());
                                            current.remove(entry.getKey());
                                        }
                                    }
                                    // The counter is cleared only when no record is left, so
                                    // numbering restarts at 1; otherwise it keeps rising and the
                                    // remaining records keep their keys.
                                    current.remove(KEY_ITEM_COUNT);
                                    if (current.isEmpty()) {
                                        editor.remove(KEY_ITEM_COUNT);
                                    }
                                    // commit writes synchronously, unlike the apply used in
                                    // addRecord.
                                    editor.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new VolleyResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a failed request nothing is removed; the records wait for the
                            // next upload.
                            uploading = false;
                        }
                    }, false);

                } catch (Exception e) {
                    uploading = false;
                    e.printStackTrace();
                }
            } else {
                uploading = false;
            }
        }
    }

}
