/*
 * Reports layout.firstAdModel to the ad listener, reading the field at click time rather than when
 * the listener was created.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class BannerFirstClickListener implements View.OnClickListener {
	final BannerAdHandler handler;

	BannerFirstClickListener(BannerAdHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.layout.adListener.onAdClick(handler.layout.firstAdModel);
	}
}
