/*
 * Fills one news-style row of a post list from a post bean: title with a fallback string, top
 * marker, comment count with its dot, publish time and an optional cover image. It also makes a
 * tap on the row open the post through a DynamicOpenListener. attachContext must run before
 * binding, since it stores the context used for strings and images and creates that open listener.
 * The listener's callbacks pass deletions and updates back to the list through headerCallback, and
 * on a dislike removal also hand the id to commentCallback. Both callbacks are read when those
 * events fire, so they may be set after attachContext.
 */
package com.aldatro.bus.sns.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.AppConstants;
import com.evvenix.adapter.BaseBeanAdapter;
import com.evvenix.bean.BaseBean;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter;
import com.aldatro.bus.sns.ui.listener.DynamicActionListener;
import com.aldatro.bus.sns.ui.listener.DynamicOpenListener;

import java.util.List;

/**
 * Binds a news-list row (display types 101-200): title, top marker, comment count, time and a
 * cover; a tap opens the post by its media type, and the row follows deletions and updates made
 * from there.
 */
public class NewsListItemBinder extends BaseBeanAdapter {

    private Context context;
    private int mode;
    private boolean showCover = true;
    private DynamicOpenListener listener;
    private DynamicListAdapter.DividerClickListener commentCallback;
    private DynamicListAdapter.DynamicItemListener headerCallback;

    @Override
    public void attachContext(Context context) {
        this.context = context;
        // The cast means the context must be an Activity; any other Context fails here with
        // ClassCastException.
        listener = new DynamicOpenListener((Activity) context);
        listener.setListener(new DynamicActionListener.DynamicActionCallback() {
            @Override
            public void onItemDeleted(int position) {
                if (headerCallback != null) {
                    headerCallback.onItemRemove(position);
                }
            }

            @Override
            public void onItemUpdated(int position, DynamicListBean.DataBean dataBean) {
                if (headerCallback != null) {
                    headerCallback.onItemChange(position, dataBean);
                }
            }

            @Override
            public void onItemRemoved(int position, String id, boolean dislike) {
                // Only a dislike removal with a non-empty id reaches commentCallback; the row is
                // removed through headerCallback in either case.
                if (dislike && !TextUtils.isEmpty(id) && commentCallback != null) {
                    commentCallback.onTextClick(id);
                }
                if (headerCallback != null) {
                    headerCallback.onItemRemove(position);
                }
            }
        });
    }

    @Override
    public void setColumnCount(int columnCount) {
        this.mode = columnCount;
    }

    public void setCommentCallback(DynamicListAdapter.DividerClickListener commentCallback) {
        this.commentCallback = commentCallback;
    }

    /** Whether rows show their cover image. */
    public void setVisible(boolean showCover) {
        this.showCover = showCover;
    }

    public void setHeaderCallback(DynamicListAdapter.DynamicItemListener headerCallback) {
        this.headerCallback = headerCallback;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder itemHolder, BaseBean itemBean, int position) {
        DynamicListBean.DataBean item = (DynamicListBean.DataBean) itemBean;
        NewsListViewHolder holder = (NewsListViewHolder) itemHolder;
        // A null bean is skipped, and the row keeps whatever it showed before.
        if (item == null) {
            return;
        }
        holder.title.setText(TextUtils.isEmpty(item.getTitle())
                ? context.getString(R.string.community_news_title_empty) : item.getTitle());
        holder.topIcon.setVisibility(item.getIs_top() == 1 ? View.VISIBLE : View.GONE);
        // A zero count hides both the count and its separator dot; otherwise the formatted count
        // is shown with a fixed suffix string.
        if (item.getPost_count() == 0) {
            holder.commentCount.setVisibility(View.GONE);
            holder.dotView.setVisibility(View.GONE);
        } else {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.dotView.setVisibility(View.VISIBLE);
            holder.commentCount.setText(TextUtil.formatCount(item.getPost_count()) + "评论");
        }
        holder.publishTime.setText(TimeUtils.formatPublishTime(item.getPublish_time()));

        // Image posts (media_type 1) take the url of their first image as the cover, and every
        // other type takes cover_image. An image post with a null or empty image list therefore
        // gets no cover.
        String coverUrl = null;
        if (1 == item.getMedia_type()) {
            List<DynamicListBean.DataBean.ImgUrlsBean> images = item.getImg_urls();
            if (images != null && images.size() > 0) {
                coverUrl = images.get(0).getUrl();
            }
        } else {
            coverUrl = item.getCover_image();
        }
        if (!showCover || TextUtils.isEmpty(coverUrl)) {
            holder.cover.setVisibility(View.GONE);
        } else {
            holder.cover.setVisibility(View.VISIBLE);
            // While loading, the view shows a colour background with centred content; CENTER_CROP
            // is stored under tag_image_scale_type for code that reads the tag once loading
            // completes.
            holder.cover.setBackgroundResource(R.color.b_1);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.cover.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().loadImageWithCallback(context, coverUrl, holder.cover,
                    AppConstants.noPlaceholderOptions, ImageOptions.createLoadListener());
        }
        bindClickListeners(position, item, holder);
    }

    public void bindClickListeners(final int position, final DynamicListBean.DataBean item, NewsListViewHolder holder) {
        // position and item are captured when the row is bound, so a tap reports the values of
        // that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    /** The same row views as the community article row. */
    public static class NewsListViewHolder extends NewsItemBinder.NewsViewHolder {
        public NewsListViewHolder(View itemView) {
            super(itemView);
        }
    }
}
