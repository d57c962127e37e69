/*
 * Wrapper type whose constructors forward to ItemWarpperView, plus EmptyListContent, a holder
 * whose onBind and onUnbind both do nothing, so binding it adds no views, data or behavior.
 */
package com.aldatro.bus.sns.builder;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

public class DynamicListViewWarpperView extends ItemWarpperView {
	public DynamicListViewWarpperView(Context context) {
		super(context);
	}

	public DynamicListViewWarpperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public DynamicListViewWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public static class EmptyListContent extends ItemHolder {
		@Override
		public void onBind() {
		}

		@Override
		public void onUnbind() {
		}
	}

}
