/*
 * Fetches the content list for a post id and hands its first three entries to the layout's handler
 * as a what=0 message. Each entry goes in as an ADModel plus its loaded Bitmap, under the keys
 * model1..3 and bitmap1..3, along with read_more and name. A non-200 code, fewer than three
 * entries or a parse error sends a what=1 message with no data instead. All network and bitmap
 * calls run synchronously inside run, before the message is posted.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.ixlara.reader.http.HttpLoader;
import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.loader.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告子线程
 */
final class BannerAdFetcher implements Runnable {

	final CompactFeedAdLayout layout;
	final Activity activity;
	final String postId;

	BannerAdFetcher(CompactFeedAdLayout layout, Activity activity,
			String postId) {
		this.layout = layout;
		this.activity = activity;
		this.postId = postId;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		String jsonStr = HttpLoader
				.fetchJson(
						this.activity,
						"https://api.books.example/api/v2/postion/content?post_id="
								+ this.postId);
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A missing code becomes -100 and takes the failure branch.
			int code = json.optInt("code", -100);
			if (code == 200) {
				JSONArray content = json.optJSONArray("content");
				// At least three entries are needed and any extra ones are ignored, so a list of
				// five shows entries 0 to 2, while a list of two sends what=1.
				if (content != null && content.length() >= 3) {
					message.what = 0;
					JSONObject jsonObject1 = new JSONObject("" + content.get(0));

					ADModel first = new ADModel();
					// author maps to text1, brief to tag, name to subtitle and content_id to
					// title; BannerAdHandler displays the subtitle and text1.
					first.setText1(jsonObject1.optString("author"));
					first.setTag(jsonObject1.optString("brief"));
					first.setSubtitle(jsonObject1.optString("name"));
					first.setTitle(jsonObject1.optString("content_id"));
					first.setType(jsonObject1.optInt("type"));
					Bitmap b1 = HttpLoader.getInstance(activity)
							.loadBitmap(jsonObject1.optString("image_url"));
					bundle.putParcelable("bitmap1", b1);
					bundle.putParcelable("model1", first);

					JSONObject jsonObject2 = new JSONObject("" + content.get(1));
					ADModel second = new ADModel();
					second.setText1(jsonObject2.optString("author"));
					second.setTag(jsonObject2.optString("brief"));
					second.setSubtitle(jsonObject2.optString("name"));
					second.setTitle(jsonObject2.optString("content_id"));
					second.setType(jsonObject2.optInt("type"));
					Bitmap b2 = HttpLoader.getInstance(activity)
							.loadBitmap(jsonObject2.optString("image_url"));
					bundle.putParcelable("bitmap2", b2);
					bundle.putParcelable("model2", second);

					JSONObject jsonObject3 = new JSONObject("" + content.get(2));

					ADModel third = new ADModel();
					third.setText1(jsonObject3.optString("author"));
					third.setTag(jsonObject3.optString("brief"));
					third.setSubtitle(jsonObject3.optString("name"));
					third.setTitle(jsonObject3.optString("content_id"));
					third.setType(jsonObject3.optInt("type"));

					Bitmap b3 = HttpLoader.getInstance(activity)
							.loadBitmap(jsonObject3.optString("image_url"));
					bundle.putParcelable("bitmap3", b3);
					bundle.putParcelable("model3", third);

					// read_more and name come from the top-level object, not from an entry; they
					// label the header and the view-more action.
					bundle.putInt("read_more", json.optInt("id"));
					bundle.putString("name", json.optString("name"));
					LogUtil.log("sun", "id=" + json.optInt("id"));
					message.setData(bundle);
					layout.handler.sendMessage(message);

				} else {
					message.what = 1;
					layout.handler.sendMessage(message);
				}
			} else {
				message.what = 1;
				layout.handler.sendMessage(message);
			}
		} catch (JSONException e) {
			// An exception thrown after some keys are put still sends a bare message, since
			// setData runs only on the success path.
			e.printStackTrace();
			message.what = 1;
			layout.handler.sendMessage(message);
		}
	}
}
