/*
 * Fetches one ad position's content on a background thread and hands the result to a feed layout's
 * handler. It needs at least five entries. Each of the first five becomes an ADModel with a cover
 * bitmap, stored under model1 to model5 and bitmap1 to bitmap5 together with the position id and
 * name, and the Bundle is sent as message 0. An error code, a short list or unparsable JSON sends
 * an empty message 1 instead. The HTTP request and every image download block, so run must be
 * called off the UI thread.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.http.HttpLoader;
import com.ixlara.reader.loader.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 5个书籍信息加载任务
 */
final class FiveItemDetailLoadTask implements Runnable {
    final FeedAdLayout owner;
    final Activity activity;
    final String postId;

    FiveItemDetailLoadTask(FeedAdLayout owner, Activity context, String postId) {
        this.owner = owner;
        this.activity = context;
        this.postId = postId;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        Bundle data = new Bundle();
        
        // postId is appended to the query exactly as given, without URL encoding.
        String url = "https://readapi.bookreader.example/api/v2/postion/content?post_id=" + postId;
        // fetchJson never returns null. On failure it returns a small JSON object with a negative
        // code, which fails the check below and leads to message 1.
        String json = HttpLoader.fetchJson(activity, url);

        try {
            JSONObject compObj = new JSONObject(json);
            // The -100 default covers a response with no code field, and only exactly 200 counts
            // as success. For example, being offline gives code -100 and a non-200 HTTP reply
            // gives -98, and both end in message 1.
            int endLength = compObj.optInt("code", -100);
            
            if(endLength == 200) {
                JSONArray posArray = compObj.optJSONArray("content");

                // Entries after the fifth are ignored. Four or fewer entries, or a missing content
                // array, count as failure.
                if(posArray != null && posArray.length() >= 5) {
                    msg.what = 0;
                    // Each entry is converted to a string and parsed again. An entry that is not a
                    // JSON object throws JSONException and ends in message 1.
                    JSONObject timeObj = new JSONObject("" + posArray.get(0));
                    ADModel model = new ADModel();
                    model.setText1(timeObj.optString("author"));
                    model.setTag(timeObj.optString("brief"));
                    model.setSubtitle(timeObj.optString("name"));
                    // content_id goes into the title field and author into text1. The status field
                    // is not read for these five items.
                    model.setTitle(timeObj.optString("content_id"));
                    model.setType(timeObj.optInt("type"));
                    // A failed download gives a null bitmap, which is stored as null, and the item
                    // is still sent.
                    Bitmap bamp = HttpLoader.getInstance(activity).loadBitmap(timeObj.optString("image_url"));
                    data.putParcelable("bitmap1", bamp);
                    data.putParcelable("model1", model);
                    
                    JSONObject dateObj = new JSONObject("" + posArray.get(1));
                    ADModel model1 = new ADModel();
                    model1.setText1(dateObj.optString("author"));
                    model1.setTag(dateObj.optString("brief"));
                    model1.setSubtitle(dateObj.optString("name"));
                    model1.setTitle(dateObj.optString("content_id"));
                    model1.setType(dateObj.optInt("type"));
                    Bitmap bitmap = HttpLoader.getInstance(activity).loadBitmap(dateObj.optString("image_url"));
                    data.putParcelable("bitmap2", bitmap);
                    data.putParcelable("model2", model1);
                    
                    JSONObject calObj = new JSONObject("" + posArray.get(2));
                    ADModel model2 = new ADModel();
                    model2.setText1(calObj.optString("author"));
                    model2.setTag(calObj.optString("brief"));
                    model2.setSubtitle(calObj.optString("name"));
                    model2.setTitle(calObj.optString("content_id"));
                    model2.setType(calObj.optInt("type"));
                    Bitmap bamp3 = HttpLoader.getInstance(activity).loadBitmap(calObj.optString("image_url"));
                    data.putParcelable("bitmap3", bamp3);
                    data.putParcelable("model3", model2);
                    
                    JSONObject userObj = new JSONObject("" + posArray.get(3));
                    ADModel model3 = new ADModel();
                    model3.setText1(userObj.optString("author"));
                    model3.setTag(userObj.optString("brief"));
                    model3.setSubtitle(userObj.optString("name"));
                    model3.setTitle(userObj.optString("content_id"));
                    model3.setType(userObj.optInt("type"));
                    Bitmap bamp4 = HttpLoader.getInstance(activity).loadBitmap(userObj.optString("image_url"));
                    data.putParcelable("bitmap4", bamp4);
                    data.putParcelable("model4", model3);
                    
                    JSONObject appObj = new JSONObject("" + posArray.get(4));
                    ADModel model4 = new ADModel();
                    model4.setText1(appObj.optString("author"));
                    model4.setTag(appObj.optString("brief"));
                    model4.setSubtitle(appObj.optString("name"));
                    model4.setTitle(appObj.optString("content_id"));
                    model4.setType(appObj.optInt("type"));
                    Bitmap bamp5 = HttpLoader.getInstance(activity).loadBitmap(appObj.optString("image_url"));
                    data.putParcelable("bitmap5", bamp5);
                    data.putParcelable("model5", model4);
                    
                    // The position's own id and name come from the top-level object. optInt
                    // returns 0 when id is absent.
                    data.putInt("read_more", compObj.optInt("id"));
                    data.putString("name", compObj.optString("name"));
                    
                    LogUtil.log("sun", "id=" + compObj.optInt("id"));
                    msg.setData(data);
                    owner.handler.sendMessage(msg);
                } else {
                    msg.what = 1;
                    owner.handler.sendMessage(msg);
                }
            } else {
                msg.what = 1;
                owner.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg.what = 1;
            owner.handler.sendMessage(msg);
        }
    }
}
