/*
 * Full-screen chooser offering video, photo and cancel. The constructor inflates and wires all
 * views once, and showAtBottom only shows the window at the origin. Video opens page 18 through
 * the app's user cache; photo dismisses and then calls the listener. Cancel and taps on the
 * surrounding layout just dismiss.
 */
package com.aldatro.bus.sns.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.aldatro.bus.sns.R;

public class MediaSelectPopup extends PopupWindow {
	private MediaSelectListener listener;
	private Context context;
	private View contentView;
	private TextView videoText;
	private TextView photoText;
	private TextView cancelText;
	private RelativeLayout layout;

	public void setListener(MediaSelectListener listener){
		this.listener = listener;
	}

	/**
	 * The context must be an Activity: the video click and showAtBottom both cast it.
	 */
	public MediaSelectPopup(Context context){
		super(context);
		this.context = context;
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setFocusable(true);

		contentView = LayoutInflater.from(context).inflate(R.layout.view_select, null);
		layout = (RelativeLayout) contentView.findViewById(R.id.select_layout);
		videoText = (TextView) contentView.findViewById(R.id.select_text_video);
		photoText = (TextView) contentView.findViewById(R.id.select_text_photo);
		cancelText = (TextView) contentView.findViewById(R.id.select_text_cancel);

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		videoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the page and closes the chooser; no listener call is made for video.
				AppManager.getInstance().getUserCache().openPage((Activity) context, 18, null);
				dismiss();
			}
		});
		photoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is already dismissed when onPhotoSelected runs; with no listener a tap
				// only closes it.
				dismiss();
				if (listener != null) {
					listener.onPhotoSelected();
				}

			}
		});
		// Width is the display's pixel width and height MATCH_PARENT, so the chooser covers the
		// screen.
		applyScreenWidth(context);
		this.setContentView(contentView);
	}

	public void showAtBottom(View anchor) {
		// API 24 and later show at (0, 0); earlier versions shift the window up by the top of the
		// visible display frame.
		if (Build.VERSION.SDK_INT >= 24) {
			showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		} else {
			showAtLocation(anchor, Gravity.NO_GRAVITY, 0, -getStatusBarHeight((Activity)context));
		}
	}

	private void applyScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Returns rect.top of the decor view's visible display frame.
	 */
	public static int getStatusBarHeight(Activity activity){
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	public interface MediaSelectListener {
		void onPhotoSelected();
	}
}
