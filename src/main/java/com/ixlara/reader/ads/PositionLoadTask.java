/*
 * Fills a slideshow's ad list from one position's content and starts the display. When nothing
 * usable comes back, it removes the slideshow's views instead. Each entry becomes an ADModel
 * holding content_id, image URL, type, name and its downloaded bitmap, and is appended to
 * owner.ads. After the loop it calls loadAdAsync(0), code 0 being the first-build code in
 * PanelHandler. Fetching and image loads block, so run must be used off the UI thread.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.http.HttpLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位内容加载任务
 */
final class PositionLoadTask implements Runnable {
    final AdBannerSlideshow owner;
    final Activity activity;
    final String postId;

    PositionLoadTask(AdBannerSlideshow owner, Activity context, String postId) {
        this.owner = owner;
        this.activity = context;
        this.postId = postId;
    }

    @Override
    public final void run() {
        String processUrl = "https://readapi.bookreader.example/api/v2/postion/content?post_id=" + postId;
        String json = HttpLoader.fetchJson(activity, processUrl);

        try {
            JSONObject compObj = new JSONObject(json);
            int endLength = compObj.optInt("code", -100);
            
            if(endLength == 200) {
                JSONArray posArray = compObj.optJSONArray("content");
                
                if(posArray != null && posArray.length() > 0) {
                    // Every entry is appended even when its image fails to load; in that case its
                    // bitmap is null.
                    for (int i = 0; i < posArray.length(); i++) {
                        ADModel model = new ADModel();
                        JSONObject obj = new JSONObject("" + posArray.get(i));
                        model.setTitle(obj.optString("content_id"));
                        model.setImageUrl(obj.optString("image_url"));
                        model.setType(obj.optInt("type"));
                        model.setSubtitle(obj.optString("name"));
                        Bitmap bamp = HttpLoader.getInstance(owner.activity).loadBitmap(model.getImageUrl());
                        model.setBitmap(bamp);
                        owner.ads.add(model);
                    }
                    
                    // Called once, only after all entries are added, so the first frame sees the
                    // whole list.
                    owner.loadAdAsync(0);
                } else {
                    clearParent();
                }
            } else {
                clearParent();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clearParent();
        }
    }

    /**
     * View changes must happen on the UI thread, so the removal is posted through the activity.
     */
    private void clearParent() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(owner.parent.getChildCount() > 0) {
                    owner.parent.removeAllViews();
                }
            }
        });
    }
}
