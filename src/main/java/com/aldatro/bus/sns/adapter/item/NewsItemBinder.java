/*
 * Binds a news row: a title with an inline video icon for video items, a pinned marker, the
 * comment count, publish time and a cover image of fixed width. attachContext must run first; it
 * stores the context, computes the cover width from the screen, prepares the shared icon drawable
 * and creates the open listener, casting the context to Activity. The cover URL is the first image
 * for media type 1 and the cover image field otherwise, and a row with no URL hides its cover.
 * Tapping the row opens the item through the listener.
 */
package com.aldatro.bus.sns.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.adapter.BaseBeanAdapter;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.roundedimageview.RoundedImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.listener.DynamicOpenListener;

import java.util.List;

public class NewsItemBinder extends BaseBeanAdapter {

    /**
     * Cover width in pixels, 44% of the screen width, truncated. Example: a 1080 px wide screen
     * gives 1080 × 0.44 = 475.2, stored as 475.
     */
    protected int coverWidth;
    private DynamicOpenListener listener;
    private Context context;
    /**
     * One drawable shared by every video title span this binder builds.
     */
    private Drawable videoIcon;

    @Override
    public void attachContext(Context context) {
        this.context = context;
        this.coverWidth = (int) ((float) DensityUtils.getScreenWidth((Activity) this.context) * 0.44);

        videoIcon = context.getResources().getDrawable(R.drawable.wljx_zx_video_t_ic);
        // An ImageSpan draws its drawable within the drawable's bounds, so they are set once to
        // the intrinsic size; unset bounds would be zero-sized.
        videoIcon.setBounds(0, 0, videoIcon.getIntrinsicWidth(), videoIcon.getIntrinsicHeight());

        listener = new DynamicOpenListener((Activity) context);
    }

    @Override
    public void setColumnCount(int columnCount) {

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder itemHolder, BaseBean itemBean, int position) {
        DynamicListBean.DataBean item = (DynamicListBean.DataBean) itemBean;
        NewsViewHolder holder = (NewsViewHolder) itemHolder;
        if (item != null) {
            String title;
            // A null or empty title uses the string resource instead.
            if (TextUtils.isEmpty(item.getTitle())) {
                title = context.getString(R.string.community_news_title_empty);
            } else {
                title = item.getTitle();
            }
            if (item.isVideoBean()) {
                // leading spaces leave room for the video icon drawn over the first character
                SpannableString span = new SpannableString("   " + title);
                // Only index 0 is replaced by the icon, so the two spaces after it separate icon
                // and title. Example: title "A" becomes "   A" with the icon at index 0.
                span.setSpan(new ImageSpan(videoIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(span);
            } else {
                holder.title.setText(title);
            }

            // Only is_top equal to 1 shows the marker.
            holder.topIcon.setVisibility(item.getIs_top() == 1 ? View.VISIBLE : View.GONE);
            // A zero count hides both the count and its dot separator; any other value shows the
            // formatted count with a suffix.
            if (item.getPost_count() == 0) {
                holder.commentCount.setVisibility(View.GONE);
                holder.dotView.setVisibility(View.GONE);
            } else {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.dotView.setVisibility(View.VISIBLE);
                holder.commentCount.setText(TextUtil.formatCount(item.getPost_count()) + "评论");
            }
            holder.publishTime.setText(TimeUtils.formatPublishTime(item.getPublish_time()));
            // Width is written into the existing layout params on every bind, since the holder may
            // have been reused.
            holder.cover.getLayoutParams().width = this.coverWidth;
            holder.cover.setBackgroundResource(R.color.b_1);
            // While loading, the cover shows the background colour centred without cropping; the
            // tag keeps CENTER_CROP under tag_image_scale_type for code that reads it.
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.cover.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.CENTER_CROP);


            String coverUrl = null;
            // Media type 1 takes the first image's URL; a null or empty image list leaves coverUrl
            // null.
            if (1 == item.getMedia_type()) {
                List<DynamicListBean.DataBean.ImgUrlsBean> images = item.getImg_urls();
                if (images != null && images.size() > 0) {
                    coverUrl = images.get(0).getUrl();
                }
            } else {
                coverUrl = item.getCover_image();
            }

            // Only null hides the cover; an empty string still counts as a URL and is passed to
            // the loader.
            if (coverUrl == null) {
                holder.cover.setVisibility(View.GONE);
            } else {
                holder.cover.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImageWithCallback(this.context, coverUrl, holder.cover, AppConstants.noPlaceholderOptions,
                        ImageOptions.createLoadListener());
            }

            bindItemClick(position, item, holder);
        }
    }

    /**
     * Position and item are captured at bind time and passed on each tap.
     */
    public void bindItemClick(int position, DynamicListBean.DataBean item, NewsViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    /**
     * Finds the row's child views once per holder.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public View topIcon;
        public TextView commentCount;
        public View dotView;
        public TextView publishTime;
        public RoundedImageView cover;

        public NewsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_title);
            topIcon = itemView.findViewById(R.id.top_icon);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            dotView = itemView.findViewById(R.id.dot_view);
            publishTime = (TextView) itemView.findViewById(R.id.publish_time);
            cover = (RoundedImageView) itemView.findViewById(R.id.news_cover);
        }
    }
}
