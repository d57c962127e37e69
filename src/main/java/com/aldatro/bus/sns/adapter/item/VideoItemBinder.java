/*
 * Binds a video-list row much like a news row: a separate icon view shown for video items, the
 * title, pinned marker, comment count, publish time and cover. attachContext must run before
 * binding; it stores the context and builds the open listener, casting the context to Activity.
 * Unlike the news row, the cover keeps its layout width and visibility and is always passed to the
 * loader, even when no URL was found.
 */
package com.aldatro.bus.sns.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.adapter.BaseBeanAdapter;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.roundedimageview.RoundedImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.listener.DynamicOpenListener;

import java.util.List;

public class VideoItemBinder extends BaseBeanAdapter{

    private Context context;
    private DynamicOpenListener listener;

    @Override
    public void attachContext(Context context) {
        this.context = context;
        // Throws ClassCastException if the context is not an Activity.
        listener = new DynamicOpenListener((Activity) context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder itemHolder, BaseBean itemBean, int position) {
        // Casts without checks; a null item leaves the recycled holder showing its previous row.
        DynamicListBean.DataBean item = (DynamicListBean.DataBean) itemBean;
        VideoViewHolder holder = (VideoViewHolder) itemHolder;
        if (item != null) {
            // The icon view is toggled on every bind, so a reused holder never keeps a previous
            // video's icon.
            holder.videoIcon.setVisibility(item.isVideoBean()?View.VISIBLE:View.GONE);
            // A null or empty title falls back to the string resource.
            holder.title.setText(TextUtils.isEmpty(item.getTitle()) ? context.getString(R.string.community_news_title_empty) : item.getTitle());
            // Only is_top equal to 1 shows the marker.
            holder.topIcon.setVisibility(item.getIs_top() == 1 ? View.VISIBLE : View.GONE);

            // Zero comments hide both the count and its dot; otherwise the formatted count is
            // shown with a suffix.
            if (item.getPost_count() == 0) {
                holder.commentCount.setVisibility(View.GONE);
                holder.dotView.setVisibility(View.GONE);
            } else {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.dotView.setVisibility(View.VISIBLE);
                holder.commentCount.setText(TextUtil.formatCount(item.getPost_count()) + "评论");
            }
            holder.publishTime.setText(TimeUtils.formatPublishTime(item.getPublish_time()));
            holder.cover.setBackgroundResource(R.color.b_1);
            // The cover is centred without cropping while loading; CENTER_CROP is kept in the tag
            // for code reading tag_image_scale_type.
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.cover.setTag(R.id.tag_image_scale_type,ImageView.ScaleType.CENTER_CROP);

            String coverUrl = null;
            // Media type 1 uses the first image URL, or null when the list is null or empty; any
            // other type uses cover_image.
            if(1 == item.getMedia_type()){
                List<DynamicListBean.DataBean.ImgUrlsBean> images = item.getImg_urls();
                if(images!=null && images.size()>0){
                    coverUrl = images.get(0).getUrl();
                }
            }else{
                coverUrl = item.getCover_image();
            }
            // Called even when coverUrl is null; what the row then shows depends on ImageLoader.
            ImageLoader.getInstance().loadImageWithCallback(context,coverUrl,holder.cover, AppConstants.noPlaceholderOptions,ImageOptions.createLoadListener());
            bindItemClick(position,item,holder);

        }
    }

    /**
     * Each tap forwards the position and item captured at bind time.
     */
    public void bindItemClick(int position, DynamicListBean.DataBean item, VideoViewHolder holder){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(position,item);
                }
            }
        });
    }

    /**
     * Column count is ignored.
     */
    @Override
    public void setColumnCount(int columnCount) {

    }

    /**
     * Finds the child views once per holder; the layout needs the video_icon id as well as the ids
     * used by the news row.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder{

        public ImageView videoIcon;
        public TextView title;
        public View topIcon;
        public TextView commentCount;
        public View dotView;
        public TextView publishTime;
        public RoundedImageView cover;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
            title = (TextView) itemView.findViewById(R.id.news_title);
            topIcon = itemView.findViewById(R.id.top_icon);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            dotView = itemView.findViewById(R.id.dot_view);
            publishTime = (TextView) itemView.findViewById(R.id.publish_time);
            cover = (RoundedImageView) itemView.findViewById(R.id.news_cover);

        }
    }

}
