package com.aldatro.bus.sns.ui.view.channelmanage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that reports its full content height, for use inside a scrolling parent that would
 * otherwise cut it to one row.
 */
public class OtherGridView extends GridView {
	
	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Measure with the largest possible height so every row is laid out inside a scrolling parent
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
