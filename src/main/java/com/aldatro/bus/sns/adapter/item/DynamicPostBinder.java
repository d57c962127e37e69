/*
 * Binds an advert-style post row: avatar, author, optional text, media unless the item is
 * text-only, and a label showing the advert tag or a fixed fallback. attachContext builds the
 * NewsListAdvertHelper and a DelegatingDynamicListener over it, and must run before any bind. Each
 * bind reports the item to the helper via exposeAdvert and routes taps on the author area and the
 * row through a listener wrapping that same helper.
 */
package com.aldatro.bus.sns.adapter.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.adapter.BaseBeanAdapter;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.advert.NewsListAdvertHelper;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.listener.DelegatingDynamicListener;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;

public class DynamicPostBinder extends BaseBeanAdapter {

    private Context context;
    /**
     * Advert helper created in attachContext and shared by all rows; null until then, and also
     * handed out by getPresenter.
     */
    NewsListAdvertHelper presenter;
    /**
     * Wraps the helper; used only as the media view's listener.
     */
    private DelegatingDynamicListener listener;

    @Override
    public void attachContext(Context context) {
        this.context = context;

        presenter = new NewsListAdvertHelper(context);
        listener = new DelegatingDynamicListener(presenter);
    }

    /**
     * Casts without checks; a null item leaves the recycled holder showing its previous row.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder itemHolder, BaseBean itemBean, int position) {
        DynamicListBean.DataBean item = (DynamicListBean.DataBean) itemBean;
        PostViewHolder holder = (PostViewHolder) itemHolder;
        if (item != null) {
            ImageLoader.getInstance().loadImageWithOptions(context, item.getAvatar(), holder.avatar, AppConstants.avatarOptions);
            holder.author.setText(item.getAuthor());

            // Visibility is set in both branches because the holder may still show a previous row.
            if(!TextUtils.isEmpty(item.getContent())){
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(item.getContent());
            }else{
                holder.content.setVisibility(View.GONE);
            }

            if(item.isTextBean()){
                holder.mediaView.setVisibility(View.GONE);
            }else{
                holder.mediaView.setVisibility(View.VISIBLE);
                holder.mediaView.bindItem(item,position);
                holder.mediaView.setMediaListener(listener);
            }

            // A new listener over the same helper is made on each bind and captured by the two
            // click handlers below.
            DelegatingDynamicListener delegate = new DelegatingDynamicListener(presenter);
            // Runs on every bind, including when a recycled holder shows the same item again.
            presenter.exposeAdvert(item);
            holder.publishTime.setVisibility(View.VISIBLE);
            // A null or empty advert tag falls back to the fixed label.
            holder.publishTime.setText(TextUtils.isEmpty(item.getAdvertTag()) ? "广告" : item.getAdvertTag());
            holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delegate!=null){
                        delegate.onUserClick(position,item);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delegate!=null){
                        delegate.onItemClick(position,item);
                    }
                }
            });
        }

    }

    /**
     * Column count has no effect on this row.
     */
    @Override
    public void setColumnCount(int columnCount) {

    }

    /**
     * Returns the helper from the most recent attachContext, or null before it.
     */
    public NewsListAdvertHelper getPresenter(){
        return presenter;
    }

    /**
     * Finds the row's child views once per holder.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public DynamicMediaView mediaView;
        public View userInfoLayout;
        public CircleImageView avatar;
        public TextView author;
        public TextView publishTime;
        public TextView content;

        public PostViewHolder(View itemView) {
            super(itemView);
            mediaView = (DynamicMediaView) itemView.findViewById(R.id.mediaview);
            userInfoLayout = itemView.findViewById(R.id.user_info_layout);
            avatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            author = (TextView) itemView.findViewById(R.id.user_name);
            publishTime = (TextView) itemView.findViewById(R.id.publish_time);
            content = (TextView) itemView.findViewById(R.id.content_text);
        }
    }

}
