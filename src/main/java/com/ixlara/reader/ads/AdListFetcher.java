/*
 * Loads the ad list for one post id: each JSON entry becomes an ADModel whose bitmap is loaded
 * synchronously, goes into owner.ads, and once the list is complete owner.loadAdAsync(0) starts
 * the display. A non-200 code, an empty list or a parse error instead empties owner.parent.
 */
package com.ixlara.reader.ads;

import android.app.Activity;

import com.ixlara.reader.http.HttpLoader;
import com.ixlara.reader.ads.model.ADModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载广告列表
 */
final class AdListFetcher implements Runnable {

	final AdSlideshow owner;
	final Activity activity;
	final String postId;

	AdListFetcher(AdSlideshow slideShow, Activity activity, String postId) {
		this.owner = slideShow;
		this.activity = activity;
		this.postId = postId;
	}

	@Override
	public void run() {
		String jsonStr = HttpLoader
				.fetchJson(
						activity,
						"https://api.books.example/api/v2/postion/content?post_id="
								+ postId);
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A missing code defaults to -100 and so takes the clearing path.
			int code = json.optInt("code", -100);
			if (code == 200) {
				// A missing content key makes optJSONArray return null, which takes the empty branch.
				JSONArray content = json.optJSONArray("content");
				if (content != null && content.length() > 0) {
					for (int i = 0; i < content.length(); i++) {
						ADModel adModel = new ADModel();
						// An entry that is not a JSON object throws here, which leaves the earlier
						// models in owner.ads but skips loadAdAsync.
						JSONObject jsonObject = new JSONObject("" + content.get(i));
						// content_id is stored as the title and name as the subtitle.
						adModel.setTitle(jsonObject.optString("content_id"));
						adModel.setImageUrl(jsonObject.optString("image_url"));
						adModel.setType(jsonObject.optInt("type"));
						adModel.setSubtitle(jsonObject.optString("name"));
						adModel.setBitmap(HttpLoader.getInstance(owner.activity)
								.loadBitmap(adModel.getImageUrl()));
						owner.ads.add(adModel);
					}
					// This runs once, after all entries are appended, so index 0 is present.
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

	// removeAllViews is posted to the main thread, since this runs on a worker thread.
	private void clearParent() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (owner.parent.getChildCount() > 0) {
					owner.parent.removeAllViews();
				}
			}
		});
	}
}
