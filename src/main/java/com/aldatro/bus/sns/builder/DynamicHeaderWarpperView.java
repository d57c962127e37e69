/*
 * Builds the header of a detail screen, which shows one item's author, text, time and media and
 * keeps that item in step with a detail request. DynamicHeaderContent inflates its views, then
 * wires a DynamicDao whose callbacks come back to this holder, plus video and GIF playback helpers
 * and a visible-item tracker. onBind installs a layout manager on the refresh view's RecyclerView,
 * attaches the tracker, shows the bound data and optionally requests the detail. Request 109
 * rebinds the views and notifies the listener, while 110 only replaces dataBean and notifies it.
 * The tracker restarts media when position 0 becomes the top item and stops it once the first
 * visible position passes 0.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.TimeUtils;
import com.evvenix.utils.Logger;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicBaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;
import com.aldatro.bus.sns.dynamic.VideoPlaybackHelper;
import com.aldatro.bus.sns.dynamic.VisibleItemTracker;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.listener.DynamicActionListener;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;
import com.aldatro.bus.sns.ui.view.popup.CopyHintPopup;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

public class DynamicHeaderWarpperView extends ItemWarpperView {
	private static final String TAG = "DynamicHeaderView";

	public DynamicHeaderWarpperView(Context context) {
		super(context);
	}

	public DynamicHeaderWarpperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public DynamicHeaderWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Receives network results as an AdvertDataListener and scroll changes as a
	 * VisibleItemListener, both routed to the one item in dataBean.
	 */
	public static class DynamicHeaderContent extends ItemHolder implements AdvertDataListener, VisibleItemTracker.VisibleItemListener {

		private Context context;
		private LinearLayout rootLayout;

		private CircleImageView avatarView;
		private TextView userNameView;
		private TextView timeView;
		private TextView contentView;
		private DynamicMediaView mediaView;

		private DynamicDao dynamicDao;
		private DynamicListBean.DataBean dataBean;
		/**
		 * False unless setAutoLoadDetail(true) is called before onBind; only then does onBind
		 * issue request 109.
		 */
		private boolean autoLoadDetail;

		private DynamicHeaderListener listener;

		/**
		 * Passed to playGifs. setMediaPosition sets it, but every onTopItemChanged resets it to 0.
		 */
		private int mediaPosition;

		private VideoPlaybackHelper mediaController;
		private GifVideoHelper mediaPlaybackController;
		private VisibleItemTracker scrollHelper;

		/**
		 * Fixed id under which the single media view is bound and played.
		 */
		private int mediaId = 1000000;

		/**
		 * The first non-text setData does the full media setup; later calls only swap the data
		 * with setItemData.
		 */
		private boolean mediaInitialized;

		public DynamicHeaderContent(Context context) {
			// initViews uses its own context parameter, and its listeners capture that parameter,
			// so it can run before the field is assigned.
			initViews(context);
			this.context = context;
			this.dynamicDao = new DynamicDao();
			this.dynamicDao.setListener(this);
			// The cast requires an Activity context; any other Context throws ClassCastException
			// here.
			this.mediaController = new VideoPlaybackHelper((Activity) context);
			this.mediaPlaybackController = new GifVideoHelper(context);
			this.scrollHelper = new VisibleItemTracker(context, this);
		}

		private void initViews(Context context) {
			rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail, null);
			avatarView = (CircleImageView) rootLayout.findViewById(R.id.user_avatar);
			userNameView = (TextView) rootLayout.findViewById(R.id.user_name);
			contentView = (TextView) rootLayout.findViewById(R.id.content_text);
			contentView.setMaxLines(800);
			mediaView = (DynamicMediaView) rootLayout.findViewById(R.id.mediaview);
			timeView = (TextView) rootLayout.findViewById(R.id.content_time);

			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the user area reacts, and only once dataBean is set; it opens that
					// user's page by user_id.
					if (v.getId() == R.id.user_info_layout && dataBean != null) {
						Bundle bundle = new Bundle();
						bundle.putString("user_id", dataBean.getUser_id());
						ActivityLauncher.startActivity((Activity) context, UserCenterActivity.class, bundle);
					}

				}

			};

			OnLongClickListener onLongClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The copy popup appears only when the item has content, and it copies the
					// text currently shown. Otherwise it returns false so the long press is not
					// consumed.
					if (dataBean != null && !TextUtils.isEmpty(dataBean.getContent())) {
						CopyHintPopup copyHintPopup = new CopyHintPopup(context);
						copyHintPopup.showCopyHint(v, contentView.getText().toString());
						return true;
					}
					return false;
				}
			};

			rootLayout.findViewById(R.id.user_info_layout).setOnClickListener(clickListener);
			contentView.setOnLongClickListener(onLongClickListener);
		}

		@Override
		public void onBind() {
			// A new layout manager is made on every bind, and the tracker is attached to that same
			// manager and RecyclerView.
			WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
			getRefreshView().getRecyclerView().setLayoutManager(layoutManager);
			this.scrollHelper.attach(getRefreshView().getRecyclerView(), layoutManager);
			dataBean = (DynamicListBean.DataBean) data;
			setData(dataBean);
			if (autoLoadDetail) {
				requestDetail();
			}
		}

		@Override
		public void onUnbind() {
			if (this.dynamicDao != null) {
				this.dynamicDao.onDestroy(TAG);
			}
		}

		/**
		 * Updates only the views and never assigns dataBean; the 109 handler assigns the field
		 * before calling this.
		 */
		public void setData(DynamicListBean.DataBean data) {
			if (data != null) {
				ImageLoader.getInstance().loadImageWithOptions(context, data.getAvatar(), avatarView, AppConstants.avatarOptions);
				userNameView.setText(data.getAuthor() == null ? "" : data.getAuthor());
				String content = data.getContent();
				// Empty content hides the text. Non-empty content makes it visible again.
				if (TextUtils.isEmpty(content)) {
					contentView.setVisibility(View.GONE);
				} else {
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(content);
				}

				if (data.isTextBean()) {
					mediaView.setVisibility(View.GONE);
				} else if (!mediaInitialized) {
					mediaInitialized = true;
					mediaView.setVisibility(View.VISIBLE);
					mediaView.setClickEnabled(false);
					mediaView.bindItem(data, mediaId);
					mediaView.setMediaListener(new DynamicActionListener((Activity) context));
					// Click handling and GIF playback are started only on this first media setup.
					mediaController.handleItemClick(mediaView, mediaId, data);
					this.mediaPlaybackController.playGifs(mediaView, mediaId, mediaPosition, data);
				} else {
					mediaView.setItemData(data, mediaId);
				}
				timeView.setText(TimeUtils.formatTime(data.getCreate_time()));
			}
		}

		/**
		 * Restarts playback for the current dataBean; any exception from the helpers is swallowed.
		 */
		public void reloadMedia() {
			try {
				if (dataBean != null) {
					this.mediaController.handleItemClick(mediaView, mediaId, dataBean);
					if (this.mediaPlaybackController != null) {
						this.mediaPlaybackController.playGifs(mediaView, mediaId, mediaPosition, dataBean);
					}
				}
			} catch (Exception e) {
				//ignore
			}
		}

		/**
		 * Each helper is null-checked on its own, and one being null does not stop the other.
		 */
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
			// Needs a non-null dataBean, because its id is read before the request is made.
			this.dynamicDao.getNewsDetail(109, TAG, dataBean.getId(), false);
		}

		// Request code 110: refresh the detail without rebinding the views
		public void requestRefreshDetail() {
			this.dynamicDao.getNewsDetail(110, TAG, dataBean.getId(), false);
		}

		@Override
		public void onTopItemChanged(View newTopView, int topPosition) {
			// The position resets on every top-item change, before the check, so a later reload
			// always plays from 0.
			mediaPosition = 0;
			if (topPosition == 0) {
				reloadMedia();
			}
		}

		@Override
		public void onRangeChanged(int firstVisible, int lastVisible) {
			// Media stops as soon as position 0 is no longer the first visible item.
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
				// A null response or null data is ignored, leaving the current views and field
				// unchanged.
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
					// Only the field and the listener see the refreshed item; the views keep the
					// old content until setData runs again.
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
			// Only error code "603" is handled: it shows the not-exist toast and finishes the
			// activity. All other errors are ignored.
			if (error != null && "603".equals(error.getmErrorCode())){
				ToastUtils.showShortToast(context,context.getString(R.string.dynamic_not_exist));
				ActivityLauncher.finishActivity((Activity)context);
			}

		}

		public void setAutoLoadDetail(boolean autoLoadDetail) {
			this.autoLoadDetail = autoLoadDetail;
		}

		public void setMediaPosition(int mediaPosition) {
			this.mediaPosition = mediaPosition;
		}

		public void setListener(DynamicHeaderListener listener) {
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
		public interface DynamicHeaderListener {
			void onDetailLoaded(DynamicListBean.DataBean dataBean);

			void onDetailRefreshed(DynamicListBean.DataBean dataBean);

		}
	}

}
