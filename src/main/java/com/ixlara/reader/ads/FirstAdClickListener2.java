/*
 * Reports panel.fourthAdModel to the panel's ad listener, reading the field at click time rather
 * than when the listener was created.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class FirstAdClickListener2 implements View.OnClickListener {
	final AdMessageHandler handler;

	FirstAdClickListener2(AdMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.panel.adListener.onAdClick(handler.panel.fourthAdModel);
	}
}
