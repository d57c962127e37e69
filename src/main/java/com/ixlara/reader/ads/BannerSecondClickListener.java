/*
 * Reports layout.secondAdModel to the ad listener, reading the field at click time rather than
 * when the listener was created.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class BannerSecondClickListener implements View.OnClickListener {
	final BannerAdHandler handler;

	BannerSecondClickListener(BannerAdHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.layout.adListener.onAdClick(handler.layout.secondAdModel);
	}
}
