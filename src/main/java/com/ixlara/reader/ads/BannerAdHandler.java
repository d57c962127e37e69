/*
 * Applies the results sent by BannerAdFetcher on this handler's looper thread. what 0 builds the
 * three-item layout, then fills its views and click listeners from the bundle. what 1 removes
 * everything from parentView, and any other code is ignored.
 */
package com.ixlara.reader.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ixlara.reader.ads.model.ADModel;

/**
 * 广告信息刷新
 */
final class BannerAdHandler extends Handler {

	final CompactFeedAdLayout layout;

	BannerAdHandler(CompactFeedAdLayout layout) {
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			layout.buildLayout();
			// 设置第一个
			layout.firstAdModel = new ADModel();
			layout.firstAdModel = (ADModel) msg.getData().get("model1");
			layout.firstImage.setImageBitmap((Bitmap) msg.getData().get(
					"bitmap1"));
			// The visible title comes from the model's subtitle (the JSON name) and the second
			// line from text1 (the JSON author).
			layout.firstTitle.setText(layout.firstAdModel.getSubtitle());
			layout.firstSubtitle.setText(layout.firstAdModel.getText1());
			// The listener reads layout.firstAdModel when clicked, so it reports whichever model
			// the latest message stored.
			layout.firstImage.setOnClickListener(new BannerFirstClickListener(
					BannerAdHandler.this));
			// 设置第二个
			layout.secondAdModel = new ADModel();
			layout.secondAdModel = (ADModel) msg.getData().get("model2");
			layout.secondImage.setImageBitmap((Bitmap) msg.getData().get(
					"bitmap2"));
			layout.secondTitle.setText(layout.secondAdModel.getSubtitle());
			layout.secondSubtitle.setText(layout.secondAdModel.getText1());
			layout.secondImage
					.setOnClickListener(new BannerSecondClickListener(
							BannerAdHandler.this));
			// 设置第三个
			layout.thirdAdModel = new ADModel();
			layout.thirdAdModel = (ADModel) msg.getData().get("model3");
			layout.thirdImage.setImageBitmap((Bitmap) msg.getData().get(
					"bitmap3"));
			layout.thirdTitle.setText(layout.thirdAdModel.getSubtitle());
			layout.thirdSubtitle.setText(layout.thirdAdModel.getText1());
			layout.thirdImage
					.setOnClickListener(new BannerThirdClickListener(
							BannerAdHandler.this));
			// 设置查看更多
			int id = msg.getData().getInt("read_more");
			String name = msg.getData().getString("name");
			layout.headerTitle.setText(name);
			layout.viewMore.setOnClickListener(new BannerMoreClickListener(
					BannerAdHandler.this, id, name));
			break;

		case 1:
			// Failure messages carry no bundle, so this branch relies on the message code alone.
			if (layout.parentView.getChildCount() > 0) {
				layout.parentView.removeAllViews();
			}
			break;
		default:
			break;
		}
	}
}
