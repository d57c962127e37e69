/*
 * Builds the expanded section under a detail item: a tag strip, one advert block and a list of
 * recommended items, all inflated once into a single root view. DetailExpandContent creates its
 * advert helper and a listener that delegates to it, inflates the layout, then asks the helper to
 * load adverts, all in the constructor. Data arrives through setData or onBind. Both store the
 * item and call refreshContent, which rebinds tags, the advert block and the recommendations in
 * that order. Taps open user, album, tag or detail screens, and each of these casts the holder's
 * context to Activity.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.advert.NewsDetailAdvertHelper;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.DynamicRecommendBean;
import com.aldatro.bus.sns.bean.DynamicTagListBean;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.TagDetailActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.listener.DelegatingDynamicListener;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Wrapper type that only forwards its constructors to ItemWarpperView; the content lives in the
 * nested DetailExpandContent holder.
 */
public class DynamicDetailExpandWrapperView extends ItemWarpperView {

	public DynamicDetailExpandWrapperView(Context context) {
		super(context);
	}

	public DynamicDetailExpandWrapperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds the inflated expand layout and keeps the current item in dataBean. Every bind step
	 * reads that field, so nothing is drawn until setData or onBind supplies a non-null item.
	 */
	public static class DetailExpandContent extends ItemHolder {
		private Context context;
		private TagFlowLayout tagLayout;
		private LinearLayout advertLayout;
		private LinearLayout recommendLayout;

		private View rootLayout;
		private View userInfoLayout;
		private CircleImageView userAvatarView;
		private TextView userNameView;
		private TextView publishTimeView;
		private TextView contentTextView;
		private DynamicMediaView mediaView;
		private View recommendTitleView;

		private NewsDetailAdvertHelper detailPresenter;
		private DynamicListBean.DataBean dataBean;

		/**
		 * Fixed position passed with every advert click to clickListener; nothing in this holder
		 * changes it.
		 */
		private int itemPosition = 1000;

		private DelegatingDynamicListener clickListener;

		/**
		 * The listener is built from detailPresenter, so the helper is created first. Views are
		 * inflated before loadAdverts runs.
		 */
		public DetailExpandContent(Context context) {
			this.context = context;
			this.detailPresenter = new NewsDetailAdvertHelper(context);
			this.clickListener = new DelegatingDynamicListener(detailPresenter);
			initViews(context);
			this.detailPresenter.loadAdverts(true);
		}

		/**
		 * A null item is ignored, which keeps the previous item and the views as they were.
		 */
		public void setData(DynamicListBean.DataBean dataBean) {
			if (dataBean != null) {
				this.dataBean = dataBean;
				refreshContent();
			}
		}

		public View getRootView() {
			return rootLayout;
		}

		@Override
		public void onBind() {
			// Casts the holder's generic data without a null check; if it is null, refreshContent
			// skips all binding.
			dataBean = (DynamicListBean.DataBean) data;
			refreshContent();

		}

		@Override
		public void onUnbind() {

		}

		private void initViews(Context context) {
			// Inflated with no parent; callers reach this view through getRootView and attach it
			// themselves.
			rootLayout = LayoutInflater.from(context).inflate(R.layout.view_dynamic_detail_expand, null);
			tagLayout = (TagFlowLayout) rootLayout.findViewById(R.id.tag_layout);
			advertLayout = (LinearLayout) rootLayout.findViewById(R.id.advert_layout);
			recommendTitleView = rootLayout.findViewById(R.id.recommend_title);
			recommendLayout = (LinearLayout) rootLayout.findViewById(R.id.recommend_layout);

			mediaView = (DynamicMediaView) rootLayout.findViewById(R.id.mediaview);

			userInfoLayout = rootLayout.findViewById(R.id.user_info_layout);
			userAvatarView = (CircleImageView) rootLayout.findViewById(R.id.user_avatar);
			userNameView = (TextView) rootLayout.findViewById(R.id.user_name);
			publishTimeView = (TextView) rootLayout.findViewById(R.id.publish_time);
			contentTextView = (TextView) rootLayout.findViewById(R.id.content_text);
		}

		private void refreshContent() {
			if (dataBean != null) {
				bindTags();
				bindUserInfo();
				bindRecommend();
			}
		}

		private void bindTags() {
			// A null or empty tag list hides the whole strip and leaves any earlier adapter in
			// place.
			if (dataBean.getTag_list() == null || dataBean.getTag_list().size() == 0) {
				tagLayout.setVisibility(View.GONE);
			} else {
				final List<DynamicTagListBean.DataBean> tags = dataBean.getTag_list();
				tagLayout.setAdapter(new TagAdapter<DynamicTagListBean.DataBean>(tags) {

					@Override
					public View getView(final FlowLayout parent, int paramInt, DynamicTagListBean.DataBean bean) {
						// Inflated against tagLayout for its layout params but not attached,
						// because the flow layout adds each returned view itself.
						View tagView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail_tag, tagLayout, false);
						TextView textView = (TextView) tagView.findViewById(R.id.textview);
						textView.setText(bean.getName());
						return tagView;
					}
				});

				tagLayout.setVisibility(View.VISIBLE);
				tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					@Override
					public boolean onTagClick(View view, int paramInt, FlowLayout parent) {
						MobclickAgent.onEvent(context, "xiangqing_recommend_tag_click");
						// Reads from the list captured when the adapter was built, so a position
						// always maps to that list. This local also shadows the dataBean field.
						DynamicTagListBean.DataBean dataBean = tags.get(paramInt);
						// Tag types: "1" user, "2" album, "3" tag page
						if ("1".equals(dataBean.getType())) {
							Bundle bundle = new Bundle();
							// A user tag passes only its id, under "user_id".
							bundle.putString("user_id", dataBean.getId());
							ActivityLauncher.startActivity((Activity) context, UserCenterActivity.class, bundle);
						} else if ("2".equals(dataBean.getType())) {
							Bundle bundle = new Bundle();
							// An album is opened with a new AlbumBean that carries only the id,
							// stored as the serializable "content_info".
							AlbumBean detailBean = new AlbumBean();
							detailBean.setId(dataBean.getId());
							bundle.putSerializable("content_info", detailBean);
							ActivityLauncher.startActivity((Activity) context, AlbumDetailActivity.class, bundle);
						} else if ("3".equals(dataBean.getType())) {
							Bundle bundle = new Bundle();
							// A tag page gets the id, the display name as "content_info" and the
							// jump type as "content_type".
							bundle.putString("content_id", dataBean.getId());
							bundle.putString("content_info", dataBean.getName());
							bundle.putString("content_type", dataBean.getTag_jump_type());
							ActivityLauncher.startActivity((Activity) context, TagDetailActivity.class, bundle);
						}
						// The click is reported as consumed even for an unknown type, which opens
						// nothing.
						return true;
					}
				});

			}
		}

		/**
		 * Binds the advert returned by detailPresenter.loadDetailItem, not the fields of dataBean.
		 * A null advert hides advertLayout and returns before any text, media or click listener is
		 * set.
		 */
		private void bindUserInfo() {
			final DynamicListBean.DataBean advert = detailPresenter.loadDetailItem();
			if (advert == null) {
				advertLayout.setVisibility(View.GONE);
				return;
			}
			advertLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImageWithOptions(context, advert.getAvatar(), userAvatarView, AppConstants.avatarOptions);
			userNameView.setText(advert.getAuthor() == null ? "" : advert.getAuthor());
			if (!TextUtils.isEmpty(advert.getContent())) {
				contentTextView.setVisibility(View.VISIBLE);
				contentTextView.setText(advert.getContent());
			} else {
				contentTextView.setVisibility(View.GONE);
			}
			// Whether media shows depends on the bound item's isTextBean, while the media itself
			// comes from the advert.
			if (dataBean.isTextBean()) {
				mediaView.setVisibility(View.GONE);
			} else {
				mediaView.setVisibility(View.VISIBLE);
				// The media view is bound under the fixed id 10001 and reports taps through the
				// delegating listener.
				mediaView.bindItem(advert, 10001);
				mediaView.setMediaListener(clickListener);
			}
			// Exposure is reported each time this runs with a non-null advert, so every
			// refreshContent call reports it again.
			detailPresenter.exposeAdvert(advert);
			publishTimeView.setVisibility(View.VISIBLE);
			// Shows the advert's own tag, or a fixed default label when that tag is null or empty.
			publishTimeView.setText(TextUtils.isEmpty(advert.getAdvertTag())?"\u5e7f\u544a":advert.getAdvertTag());
			userInfoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// A tap on the user area goes through onUserClick, not onItemClick, with
						// the fixed itemPosition.
						clickListener.onUserClick(itemPosition, advert);
					}
				}
			});
			// A tap anywhere else on the root goes to onItemClick with the same fixed position and
			// advert.
			rootLayout.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClick(itemPosition, advert);
					}
				}
			});
		}

		private void bindRecommend() {
			// A null or empty recommendation list hides both the title and the list.
			if (dataBean.getRecommend_list() == null || dataBean.getRecommend_list().size() == 0) {
				recommendTitleView.setVisibility(View.GONE);
				recommendLayout.setVisibility(View.GONE);
			} else {
				recommendTitleView.setVisibility(View.VISIBLE);
				// Old rows are removed first, so repeated refreshes do not stack duplicate rows.
				recommendLayout.removeAllViews();
				recommendLayout.setVisibility(View.VISIBLE);
				final List<DynamicRecommendBean> recommends = dataBean.getRecommend_list();
				for (int i = 0; i < recommends.size(); i++) {
					// Each row's click listener captures its own item through this final local.
					final DynamicRecommendBean recommend = recommends.get(i);
					View recommendView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail_recommend, null);

					TextView textView = (TextView) recommendView.findViewById(R.id.textview);
					textView.setText(recommend.getTitle() == null ? "" : recommend.getTitle());

					recommendView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(context, "xiangqing_recommed_dynamic_click");
							Bundle bundle = new Bundle();
							bundle.putString("content_id", recommend.getId());
							ActivityLauncher.startActivity((Activity) context, DynamicDetailActivity.class, bundle);
						}
					});
					// Only the last row hides its divider; with 3 items, only the row at i == 2
					// loses it.
					if (i == recommends.size() - 1) {
						recommendView.findViewById(R.id.divider).setVisibility(View.GONE);
					}
					// Rows are inflated with no parent, so width and height are given here: full
					// width, height of the content.
					recommendLayout.addView(recommendView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}
}
