/*
 * Four-item menu (refresh, go home, share, open) for a web page; each tap dismisses it and then
 * forwards to the listener. The layout is inflated and measured once in the constructor. Its
 * measured width and height are kept in final fields so showAtAnchor can place the popup above the
 * anchor before any layout pass.
 */
package com.aldatro.bus.sns.ui.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.sns.R;

public class WebMenuPopup extends PopupWindow {
	private final int height;
	private final int width;
	private WebMenuListener listener;

	public void setListener(WebMenuListener listener){
		this.listener = listener;
	}

	public WebMenuPopup(Context context){
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);

		View pop = LayoutInflater.from(context).inflate(R.layout.view_home_web_pop, null);
		setContentView(pop);

		// UNSPECIFIED used as a whole spec means size 0 with no limit, so the measured values are
		// the layout's natural size.
		pop.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		height = pop.getMeasuredHeight();
		width = pop.getMeasuredWidth();

		TextView refresh = (TextView) pop.findViewById(R.id.pop_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action dismisses first; with no listener set, a tap only closes the menu.
				dismiss();
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});

		TextView goHome = (TextView) pop.findViewById(R.id.pop_go_home);
		goHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onGoHome();
				}
			}
		});

		TextView share = (TextView) pop.findViewById(R.id.pop_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onShare();
				}
			}
		});

		TextView open = (TextView) pop.findViewById(R.id.pop_open);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onOpen();
				}
			}
		});
	}

	public void showAtAnchor(View anchor){
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// x = anchor left - half the width - 34dp, y = anchor top - height; e.g. anchor at (900,
		// 1600), popup 300x400, 34dp = 68px gives (682, 1200), so the popup's bottom rests on the
		// anchor's top.
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - width / 2 - DensityUtils.dip2px(anchor.getContext(),34), location[1] - height);
	}

	public interface WebMenuListener {
		void onRefresh();

		void onGoHome();

		void onShare();

		void onOpen();
	}
}
