/*
 * Fetches an ad position's content on a background thread and sends the parsed result to an
 * AdCardView's updateHandler. The Bundle keys match what DetailHandler reads for message 0. It
 * needs at least four entries. The first becomes the cover item and is the only one with a bitmap;
 * the next three carry the status field in y2 for the list rows. Success sends message 0 with
 * model1 to model4, bitmap1, read_more and name. Any failure sends an empty message 1. The network
 * and image calls block, so run belongs on a worker thread.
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
 * 4个书籍信息加载任务
 */
final class FourItemDetailLoadTask implements Runnable {
    final AdCardView owner;
    final Activity activity;
    final String postId;

    FourItemDetailLoadTask(AdCardView owner, Activity context, String postId) {
        this.owner = owner;
        this.activity = context;
        this.postId = postId;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        Bundle data = new Bundle();
        
        String url = "https://readapi.bookreader.example/api/v2/postion/content?post_id=" + postId;
        String json = HttpLoader.fetchJson(activity, url);

        try {
            JSONObject compObj = new JSONObject(json);
            // A missing code field defaults to -100, so it is treated the same as the offline
            // reply from fetchJson.
            int endLength = compObj.optInt("code", -100);
            
            if(endLength == 200) {
                JSONArray posArray = compObj.optJSONArray("content");

                // Only the first four entries are used, and any later entries are ignored.
                if(posArray != null && posArray.length() >= 4) {
                    msg.what = 0;
                    // Each entry is converted to a string and parsed again, so a non-object entry
                    // throws JSONException and ends in message 1.
                    JSONObject timeObj = new JSONObject("" + posArray.get(0));
                    ADModel model = new ADModel();
                    model.setText1(timeObj.optString("author"));
                    model.setTag(timeObj.optString("brief"));
                    model.setSubtitle(timeObj.optString("name"));
                    model.setTitle(timeObj.optString("content_id"));
                    model.setType(timeObj.optInt("type"));
                    // Only the cover item gets an image. A failed download leaves bitmap1 null,
                    // and the cover ImageView is cleared.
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
                    // status feeds y2, which DetailHandler checks for type 1 items. Status 0 or a
                    // missing field gives the first label, and any other value gives the second.
                    model1.setY2(dateObj.optInt("status"));
                    data.putParcelable("model2", model1);
                    
                    JSONObject calObj = new JSONObject("" + posArray.get(2));
                    ADModel model2 = new ADModel();
                    model2.setText1(calObj.optString("author"));
                    model2.setTag(calObj.optString("brief"));
                    model2.setSubtitle(calObj.optString("name"));
                    model2.setTitle(calObj.optString("content_id"));
                    model2.setType(calObj.optInt("type"));
                    model2.setY2(calObj.optInt("status"));
                    data.putParcelable("model3", model2);
                    
                    JSONObject userObj = new JSONObject("" + posArray.get(3));
                    ADModel model3 = new ADModel();
                    model3.setText1(userObj.optString("author"));
                    model3.setTag(userObj.optString("brief"));
                    model3.setSubtitle(userObj.optString("name"));
                    model3.setTitle(userObj.optString("content_id"));
                    model3.setType(userObj.optInt("type"));
                    model3.setY2(userObj.optInt("status"));
                    data.putParcelable("model4", model3);
                    
                    msg.setData(data);
                    data.putInt("read_more", compObj.optInt("id"));
                    data.putString("name", compObj.optString("name"));
                    LogUtil.log("sun", "id=" + compObj.optInt("id"));
                    msg.setData(data);
                    // Message 0 carries the four models and the cover bitmap to the card's
                    // handler.
                    owner.updateHandler.sendMessage(msg);
                } else {
                    msg.what = 1;
                    owner.updateHandler.sendMessage(msg);
                }
            } else {
                msg.what = 1;
                owner.updateHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg.what = 1;
            owner.updateHandler.sendMessage(msg);
        }
    }
}
