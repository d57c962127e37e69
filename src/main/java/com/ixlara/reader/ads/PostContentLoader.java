/*
 * Fetches the content list for one post id through HttpLoader.fetchJson and hands it to the panel.
 * A response whose code is 200 and whose "content" array has 3 to 5 items goes to parseAds with
 * count 3, and one with 6 or more items goes with count 6. Any other outcome, including a JSON
 * parse error, sends a what-1 message that makes AdHandler clear the container. run blocks on the
 * network call.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.os.Message;

import com.ixlara.reader.http.HttpLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PostContentLoader implements Runnable
{
    final Activity activity;
    final String postId;
    final AdViewBuilder panel;

    PostContentLoader(AdViewBuilder panel, Activity activity, String postId)
    {
        this.panel = panel;
        this.activity = activity;
        this.postId = postId;
    }

    @Override
    public void run()
    {
        // The message is used only on the failure paths; parseAds is given no message.
        Message msg = new Message();
        String url = "https://api.books.example/api/v2/postion/content?post_id=" + this.postId;
        String result = HttpLoader.fetchJson(this.activity, url);
        JSONObject respObj;
        try
        {
            respObj = new JSONObject(result);
            // A missing "code" becomes -100, which counts as failure.
            if (respObj.optInt("code", -100) == 200)
            {
                JSONArray itemsArray = respObj.optJSONArray("content");
                // For example, 4 items give parseAds(3, ...), 7 items give parseAds(6, ...), and 2
                // items or a missing array fall through to the clearing branch.
                if (itemsArray != null && itemsArray.length() >= 3 && itemsArray.length() < 6)
                {
                    this.panel.parseAds(3, respObj, itemsArray);

                } else if (itemsArray != null && itemsArray.length() >= 6)
                {
                    this.panel.parseAds(6, respObj, itemsArray);

                } else
                {
                    msg.what = 1;
                    this.panel.handler.sendMessage(msg);
                }
            } else
            {
                msg.what = 1;
                this.panel.handler.sendMessage(msg);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            msg.what = 1;
            this.panel.handler.sendMessage(msg);
        }
    }

}
