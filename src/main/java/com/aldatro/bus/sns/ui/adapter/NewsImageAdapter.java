/*
 * Shows the image thumbnails of one list entry in three cells, loads each URL through ImageLoader
 * and reports taps to an ImageListAdapter.OnImageClickListener. The image list and the Context
 * come from the constructor and the listener from setListener. getItem maps a cell index to a list
 * entry, or to null when the index is past the end.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.glide.wrapper.core.ImageLoader;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;

import java.util.List;

public class NewsImageAdapter extends RecyclerView.Adapter<NewsImageAdapter.NewsImageViewHolder> {

    private List<DynamicListBean.DataBean.ImgUrlsBean> images;

    private Context context;

    private ImageListAdapter.OnImageClickListener listener;


    /**
     * images must be non-null, since getItem reads its size on every bind.
     */
    public NewsImageAdapter(Context context, List<DynamicListBean.DataBean.ImgUrlsBean> images) {

        this.context = context;
        this.images = images;
    }

    public void setListener(ImageListAdapter.OnImageClickListener listener) {
        this.listener = listener;
    }


    @Override
    public NewsImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new NewsImageViewHolder(LayoutInflater.from(context).inflate(R
                .layout.item_news_list_image,
                viewGroup, false));
    }


    @Override
    public void onBindViewHolder(final NewsImageViewHolder holder, final int position) {

        // Cells past the end of the list get a null image and an empty URL, so all three cells are
        // bound whatever the list length; with two images, cell 2 loads the empty URL.
        final DynamicListBean.DataBean.ImgUrlsBean image = (DynamicListBean.DataBean.ImgUrlsBean) getItem
                (position);
        String url = "";
        if (image != null) {
            url = image.getUrl();
        }

        // CENTER is applied now, while CENTER_CROP is stored in a view tag under
        // tag_image_scale_type, separate from the scale type in use.
        holder.image.setScaleType(ImageView.ScaleType.CENTER);
        holder.image.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().loadImageWithCallback(context, url, holder
                        .image, ImageOptions.thumbnailOptions,
                ImageOptions.createLoadListener());

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap on a cell with no image passes null as the image.
                    listener.onImageClick(image, holder.image, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Always reports three cells, whatever the number of images.
        return 3;
    }


    public Object getItem(int position) {
        if (position >= 0 && position < images.size()) {
            return images.get(position);
        } else {
            return null;
        }
    }

    public static class NewsImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public NewsImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageview);

        }
    }

}
