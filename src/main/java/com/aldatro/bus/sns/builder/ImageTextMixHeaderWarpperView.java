/*
 * Builds the header for an image-and-text detail: a name line that joins author and source, the
 * title, the publish time and an image media view. ImageTextHeaderContent wires a DynamicDao that
 * reports back to it, video and GIF helpers, and a visible-item tracker that is attached in
 * onBind. onBind always requests the detail and draws nothing from the bound data itself, so the
 * views fill in only when request 109 succeeds. Request 110 only replaces dataBean and notifies
 * the listener. Errors first complete the refresh view's load, and code 603 also shows a toast and
 * finishes the activity.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.TimeUtils;
import com.evvenix.utils.Logger;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicBaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;
import com.aldatro.bus.sns.dynamic.VideoPlaybackHelper;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.listener.DynamicActionListener;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;
import com.aldatro.bus.sns.ui.view.popup.CopyHintPopup;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

public class ImageTextMixHeaderWarpperView extends ItemWarpperView {
	/**
	 * Tags this holder's detail requests, and onUnbind passes it to DynamicDao.onDestroy.
	 */
	private static final String TAG = "DynamicHeaderView";

	public ImageTextMixHeaderWarpperView(Context context) {
		super(context);
	}

	public ImageTextMixHeaderWarpperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ImageTextMixHeaderWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Receives network results as an AdvertDataListener and scroll changes as a
	 * VisibleItemListener, both applied to the item in dataBean.
	 */
	public static class ImageTextHeaderContent extends ItemHolder implements AdvertDataListener, VisibleItemTracker.VisibleItemListener {

		private Context context;
		private LinearLayout rootLayout;

		private TextView userNameView;
		private TextView publishTimeView;
		private TextView contentView;
		private DynamicMediaView mediaView;

		private DynamicDao dynamicDao;
		private DynamicListBean.DataBean dataBean;

		private ImageTextHeaderListener listener;

		private int mediaPosition;

		private VideoPlaybackHelper mediaController;
		private GifVideoHelper mediaPlaybackController;
		private VisibleItemTracker scrollHelper;

		private int mediaId = 1000000;

		/**
		 * Set on the first setData that has images. It also gates reloadMedia, so no GIF playback
		 * starts before then.
		 */
		private boolean mediaBound;

		public ImageTextHeaderContent(Context context) {
			// initViews takes the context as a parameter, and its long-click listener captures
			// that parameter, so it can run before the field is set.
			initViews(context);
			this.context = context;
			this.dynamicDao = new DynamicDao();
			this.dynamicDao.setListener(this);
			// The cast requires an Activity context; any other Context throws ClassCastException.
			this.mediaController = new VideoPlaybackHelper((Activity)context);
			this.mediaPlaybackController = new GifVideoHelper(context);
			this.scrollHelper = new VisibleItemTracker(context,this);
		}

		private void initViews(Context context) {
			rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_image_text_mix_detail, null);

			publishTimeView = (TextView) rootLayout.findViewById(R.id.publish_time);
			userNameView = (TextView) rootLayout.findViewById(R.id.user_name);
			contentView = (TextView) rootLayout.findViewById(R.id.content_text);
			contentView.setMaxLines(800);
			mediaView = (DynamicMediaView) rootLayout.findViewById(R.id.mediaview);

			OnLongClickListener onLongClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The copy popup is offered only when the item's content field is non-empty,
					// and it copies whatever contentView currently shows.
					if (dataBean != null && !TextUtils.isEmpty(dataBean.getContent())) {
						CopyHintPopup copyHintPopup = new CopyHintPopup(context);
						copyHintPopup.showCopyHint(v, contentView.getText().toString());
						return true;
					}
					return false;
				}
			};

			contentView.setOnLongClickListener(onLongClickListener);
		}

		@Override
		public void onBind() {
			WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
			getRefreshView().getRecyclerView().setLayoutManager(layoutManager);
			this.scrollHelper.attach(getRefreshView().getRecyclerView(),layoutManager);
			dataBean = (DynamicListBean.DataBean) data;
			// Always issues request 109, so dataBean must be non-null here; the bound data is not
			// drawn until the response arrives.
			requestDetail();
		}

		@Override
		public void onUnbind() {
			if (this.dynamicDao != null) {
				this.dynamicDao.onDestroy(TAG);
			}
		}

		/**
		 * Updates only the views and never assigns dataBean; the 109 handler sets the field before
		 * calling this.
		 */
		public void setData(DynamicListBean.DataBean data) {
			if (data != null) {
				// Author "A" with source "S" gives "A@S". A null author with source "S" gives
				// "@S", and a null author with an empty source gives an empty line.
				StringBuilder userName = new StringBuilder();
				if (data.getAuthor() != null) {
					userName.append(data.getAuthor());
				}

				if (!TextUtils.isEmpty(data.getSource())) {
					userName.append("@").append(data.getSource());
				}

				userNameView.setText(userName.toString());

				// The text area shows the title; an empty title hides it.
				String content = data.getTitle();
				if (TextUtils.isEmpty(content)) {
					contentView.setVisibility(View.GONE);
				} else {
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(content);
				}

				// Media visibility depends on the image list, so a null or empty list hides it.
				if (data.getImg_urls() == null || data.getImg_urls().size() == 0) {
					mediaView.setVisibility(View.GONE);
				} else if (!mediaBound) {
					mediaBound = true;
					mediaView.setVisibility(View.VISIBLE);
					mediaView.setClickEnabled(false);
					mediaView.bindItem(data, mediaId);
					mediaView.setMediaListener(new DynamicActionListener((Activity) context));
					// Unlike the first-time path in the other header, only GIF playback starts
					// here and no video click handling is set up.
					this.mediaPlaybackController.playGifs(mediaView, mediaId, mediaPosition, data);
				} else {
					mediaView.setItemData(data,mediaId);
				}
				// Uses publish_time, formatted by TimeUtils.
				publishTimeView.setText(TimeUtils.formatTime(data.getPublish_time()));
			}

		}

		public void reloadMedia() {
			try {
				// Does nothing until media has been bound, and swallows any exception from the
				// helper.
				if (mediaBound && this.mediaPlaybackController != null) {
					this.mediaPlaybackController.playGifs(mediaView, mediaId, mediaPosition, dataBean);
				}
			} catch (Exception e) {
				//ignore
			}
		}

		public void stopMedia() {
			if (this.mediaController != null) {
				this.mediaController.onScrollIdle();
			}
			if (this.mediaPlaybackController != null) {
				this.mediaPlaybackController.stopPlayback();
			}
		}

		// Request code 109: load the detail and show it
		public void requestDetail() {
			this.dynamicDao.getNewsDetail(109, TAG, dataBean.getId(), false);
		}

		// Request code 110: refresh the detail without rebinding the views
		public void requestRefreshDetail() {
			this.dynamicDao.getNewsDetail(110, TAG, dataBean.getId(), false);
		}

		@Override
		public void onTopItemChanged(View newTopView, int topPosition) {
			// The position resets on every top-item change, so a reload at position 0 always plays
			// from media position 0.
			mediaPosition = 0;
			if (topPosition == 0) {
				reloadMedia();
			}
		}

		@Override
		public void onRangeChanged(int firstVisible, int lastVisible) {
			// Playback stops once position 0 is no longer the first visible item.
			if (firstVisible > 0) {
				stopMedia();
			}
		}

		@Override
		public void onSuccess(int requestCode, BaseBean object) {
			switch (requestCode) {
			case 109:
				Logger.error("REQUEST_CODE_TEEN");
				DynamicBaseBean bean = (DynamicBaseBean) object;
				// A null response or null data is ignored, leaving the field and the views as they
				// were.
				if (bean != null && bean.getData() != null) {
					dataBean = bean.getData();
					setData(bean.getData());
					if (listener != null) {
						listener.onDetailLoaded(bean.getData());
					}
				}
				break;
			case 110:
				DynamicBaseBean refreshBean = (DynamicBaseBean) object;
				if (refreshBean != null && refreshBean.getData() != null) {
					// Only the field and the listener get the refreshed item; the views stay as
					// they are until setData runs again.
					dataBean = refreshBean.getData();
					if (listener != null) {
						listener.onDetailRefreshed(refreshBean.getData());
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onError(VolleyError error, int requestCode) {
			// Runs for every error, before the 603 check, so the refresh view's load is always
			// completed.
			getRefreshView().onLoadComplete(true,true);
			if (error != null && "603".equals(error.getmErrorCode())){
				ToastUtils.showShortToast(context,context.getString(R.string.dynamic_not_exist));
				ActivityLauncher.finishActivity((Activity)context);
			}

		}

		public void setMediaPosition(int mediaPosition) {
			this.mediaPosition = mediaPosition;
		}

		public void setListener(ImageTextHeaderListener listener) {
			this.listener = listener;
		}

		public View getRootView() {
			return rootLayout;
		}

		public DynamicListBean.DataBean getDataBean() {
			return dataBean;
		}

		/**
		 * Lets the owner react when request 109 has loaded the detail and when request 110 has
		 * refreshed it.
		 */
		public interface ImageTextHeaderListener {
			void onDetailLoaded(DynamicListBean.DataBean dataBean);

			void onDetailRefreshed(DynamicListBean.DataBean dataBean);

		}
	}

}
