/*
 * Lays out and binds the image grid of one feed item. Cells are sized from the screen width and a
 * column count; pictures load through ImageLoader, and GIFs or short videos play through a
 * GifVideoHelper. setDisplayType sets the column count and cell width that counting and binding
 * read. getItemCount pads the image list to whole rows and can cap it, and getItemViewType turns
 * cell 0 into a "more" cell when that cap is set and reached. bindViewHolder hides every overlay,
 * then sizes the cell, loads the picture or media and installs the click listener; padding cells
 * are cleared instead.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.GifPropertyBean;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;

import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

public class ImageListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DynamicListBean.DataBean.ImgUrlsBean> images;

    /**
     * Read from the Activity in setDisplayType. The more cell spans this width minus a 12dp margin
     * on each side.
     */
    private int screenWidth;
    /**
     * Stays 0 until setDisplayType receives a positive count.
     */
    private int columnCount = 0;
    /**
     * Width of one column in pixels, kept as a float and truncated wherever a size is set.
     */
    private float imageWidth = 0;
    /**
     * Cap on the number of cells. Any non-positive value, including the initial -1, means no cap
     * and no more cell.
     */
    private int maxCount = -1;

    private OnImageClickListener clickListener;

    private GifVideoHelper videoController;

    private boolean wideMode;

    /**
     * Only position 0 can become TYPE_MORE, and only when maxCount is positive and the count has
     * reached it. Example: maxCount 3 with 5 images in 3 columns pads to 6, is capped to 3, and so
     * cell 0 is the more cell.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && maxCount > 0 && getItemCount() >= maxCount) {
            return TYPE_MORE;
        } else {
            return TYPE_IMAGE;
        }
    }

    /**
     * Both view types share one layout and one holder class; the more cell differs only in how it
     * is bound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((ImageViewHolder) holder, position, payloads);
    }

    public ImageListAdapter(Context context, List<DynamicListBean.DataBean.ImgUrlsBean> list) {
        this.context = context;
        images = list;
    }

    /**
     * The context is cast to Activity here, so the adapter must be built with one. On a 1080 px
     * screen at density 3, the margins are 36 px each and the gap 15 px, so 3 columns give (1080 -
     * 72 - 30) / 3 = 326 px per cell. A non-positive count leaves all settings unchanged.
     */
    public void setDisplayType(int count) {
        if (count > 0) {
            this.screenWidth = DensityUtils.getScreenWidth((Activity) context);
            columnCount = ImageListAdapter.this.columnCount = count;
            //需要减去 间距 和 分栏之间的 间隔
            imageWidth = (float) (screenWidth - DensityUtils.dip2px(context, 12) * 2 - DensityUtils.dip2px(context, 5) * (count - 1)) / count;
        }
    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    public void setClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    public void setWideMode(boolean wide) {
        wideMode = wide;
    }

    public void setGifHelper(GifVideoHelper videoController) {
        this.videoController = videoController;
    }

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_MORE = 2;

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_list_image, parent, false));
    }


    /**
     * A payload, when present, is cast to ImgUrlsBean, and only its media is rebound through
     * bindMedia. The cell's size and click listener stay as they were.
     */
    public void bindViewHolder(final ImageViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else {
            DynamicListBean.DataBean.ImgUrlsBean data = (DynamicListBean.DataBean.ImgUrlsBean) payloads.get(0);
            if (data != null) {
                bindMedia(data, holder, position);
            }
        }
    }

    /**
     * A recycled holder can still show overlays from an earlier item, so all of them are hidden
     * first, and each branch below turns on only what it needs.
     */
    public void bindViewHolder(final ImageViewHolder holder, final int position) {

        holder.gifIndicator.setVisibility(View.GONE);
        holder.largeImageButton.setVisibility(View.GONE);
        holder.largeImageButton2.setVisibility(View.GONE);
        holder.gifImage.setVisibility(View.GONE);
        holder.gifVideoLayout.setVisibility(View.GONE);
        holder.imageCountLayout.setVisibility(View.GONE);

        // Padding cells past the end of images give null; their image and click listener are
        // cleared so they stay blank and pass taps on to the row, as a new cell does.
        final DynamicListBean.DataBean.ImgUrlsBean bean = (DynamicListBean.DataBean.ImgUrlsBean) getImage(position);
        if (bean != null) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams adjustParams = (RelativeLayout.LayoutParams) (holder.itemContainer.getLayoutParams());
            // Images no wider than a column keep their own pixel size. Wider ones are scaled down
            // to the column width with the aspect ratio kept: 652x400 in a 326 px column becomes
            // 326x200. These params are changed in place on the existing layout params object.
            if (bean.getWidth() <= imageWidth) {
                adjustParams.width = bean.getWidth();
                adjustParams.height = bean.getHeight();
            } else {
                float height = bean.getHeight() * imageWidth / bean.getWidth();
                adjustParams.width = (int) imageWidth;
                adjustParams.height = (int) height;
            }
            // Still images load their source URL directly. GIFs go through bindMedia, which loads
            // the url still frame and may start playback.
            if (!bean.isGif()) {
                ImageLoader.getInstance().loadImageWithCallback(context, bean.getSource_url(), holder.image,
                        AppConstants.noPlaceholderOptions, ImageOptions.createLoadListener());
            } else {
                bindMedia(bean,holder,position);
            }
            // On the more cell, bindImage runs after the load above. It resizes the cell, loads
            // the image again, and shows the total image count.
            if (getItemViewType(position) == TYPE_MORE) {
                bindImage(bean, holder, position);
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean imageLoaded = (Boolean) holder.image.getTag(R.id.tag_image_loaded);
                    if (imageLoaded != null) {
                        if (imageLoaded.booleanValue()) {

                        }
                    }
                    if (clickListener != null) {
                        clickListener.onImageClick(bean, holder.image, position);
                    }
                }
            });

            // The row's own listener is cleared, so a tap on a real image is handled only by the
            // image view.
            holder.itemView.setOnClickListener(null);
        } else {
            // Glide.clear cancels any pending request into this recycled view, so a late result
            // cannot fill a padding cell.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow its image if the list changes.
        return position;
    }

    /**
     * Pads up to a multiple of the column count so rows fill completely, e.g. 4 images in 3
     * columns gives 6. The padding is computed from columnCount.
     * If setDisplayType was never called, columnCount is 0 and the modulo throws
     * ArithmeticException when images is non-null. A positive maxCount caps the result.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (images != null) {
            count = images.size();
            if (count % columnCount != 0) {
                count += (columnCount - count % columnCount);
            }
        }
        int result = count;
        if (maxCount > 0 && count > maxCount) {
            result = maxCount;
        }
        return result;
    }


    /**
     * Bounds are checked against the real image list, not the padded count, so padding positions
     * get null. images must be non-null.
     */
    public Object getImage(int position) {
        if (position >= 0 && position < images.size()) {
            return images.get(position);
        }
        return null;
    }

    private void layoutImage(DynamicListBean.DataBean.ImgUrlsBean image, ImageViewHolder holder) {
        int width = image.getWidth();
        int height = image.getHeight();
        int actualHeight = (int) imageWidth;
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        boolean scrollTop = false;
        if (wideMode) {
            actualHeight = (int) (imageWidth * 9f / 16f);
            scaleType = ImageView.ScaleType.FIT_XY;
        } else {
            if (width > 0 && height > 0) {
                float ratio = (float) height / width;
                //保留原图片的宽高比
                if (ratio >= 0.2 && ratio <= 2) {
                    scaleType = ImageView.ScaleType.FIT_XY;
                    actualHeight = (int) (imageWidth * ratio);
                    //如果不是长图或宽图，要隐藏长图标记
                    holder.largeImageButton.setVisibility(View.GONE);
                      } else if (ratio > 2) {
                    actualHeight = (int) imageWidth;
                    scaleType = ImageView.ScaleType.FIT_START;
                    scrollTop = true;
                    if (!image.isGif()) {
                    }
                } else if (ratio < 0.2) {
                    actualHeight = (int) (imageWidth / 3);
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    if (!image.isGif()) {
                    }
                }

            }
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
        holder.itemView.setLayoutParams(params);
        if (!image.isGif()) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setTag(R.id.tag_image_scale_type, scaleType);
            if (scrollTop) {
                ImageLoader.getInstance().loadImageWithCallback(context, image.getUrl(), holder.image,
                        ImageOptions.avatarOptions, ImageOptions.createLoadListener(), new CropTransformation(context, (int) imageWidth, (int) imageWidth, CropTransformation.CropType.TOP));
            } else {
                ImageLoader.getInstance().loadImageWithCallback(context, image.getUrl(), holder.image,
                        ImageOptions.avatarOptions, ImageOptions.createLoadListener());
            }

        } else {
            holder.gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Used only for the TYPE_MORE cell. The height-to-width ratio picks the crop. Above 2, the
     * image is cropped from the top and the long-image badge is shown. Above 1 and up to 2, it is
     * cropped from the top without the badge. At 1 or below, or with unknown sizes, it loads
     * uncropped.
     */
    private void bindImage(DynamicListBean.DataBean.ImgUrlsBean image, ImageViewHolder holder, int position) {
        int width = image.getWidth();
        int height = image.getHeight();
        boolean scrollTop = false;
        boolean verScroll = false;
        if (width > 0 && height > 0) {
            float ratio = (float) height / width;
            if (ratio > 2) {
                //超长图
                scrollTop = true;
            } else if (ratio > 1) {
                //竖图，从顶部裁剪
                verScroll = true;
            }
        }
        int itemViewType = getItemViewType(position);

        int actualWidth = (int) imageWidth;
        int actualHeight = height;
        // The more cell spans the full width minus the margins and is two thirds as tall: 1008 x
        // 672 px on a 1080 px screen at density 3. The count shows the full number of images, not
        // the capped cell count.
        if (itemViewType == TYPE_MORE) {
            actualWidth = screenWidth - DensityUtils.dip2px(context, 12) * 2;
            actualHeight = actualWidth * 2 / 3;

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
            holder.itemView.setLayoutParams(params);
            holder.imageCountLayout.setVisibility(View.VISIBLE);
            holder.imageCountText.setText(String.valueOf(images != null ? images.size() : 0));
        } else {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
            holder.itemView.setLayoutParams(params);
        }

        if (!image.isGif()) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.CENTER_CROP);
            if (scrollTop || verScroll) {
                if (scrollTop) {
                    holder.largeImageButton2.setVisibility(View.VISIBLE);
                }
                // The crop target uses the cell's computed width and height, so the top of a tall
                // image fills the cell.
                ImageLoader.getInstance().loadImageWithCallback(context, image.getUrl(), holder.image,
                        ImageOptions.userAvatarOptions, ImageOptions.createLoadListener(), new CropTransformation(context, actualWidth, actualHeight, CropTransformation.CropType.TOP));
           } else {
                ImageLoader.getInstance().loadImageWithCallback(context, image.getUrl(), holder.image,
                        ImageOptions.userAvatarOptions, ImageOptions.createLoadListener());
            }
        } else {
            holder.gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void bindGif(DynamicListBean.DataBean.ImgUrlsBean image, final ImageViewHolder holder, GifPropertyBean gifProperty) {
        boolean isCompress = gifProperty != null && gifProperty.getStatus() == 3;
        if (isCompress) {
            holder.gifImage.setVisibility(View.VISIBLE);
            holder.gifImage.setTag(R.id.tag_image_loaded, false);
            Glide.with(context).load(image.getSource_url()).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.image.setTag(R.id.tag_image_loaded, true);
                    return false;
                }
            }).into(getItemCount() == 1 ? new GlideDrawableImageViewTarget(holder.gifImage) : new GlideDrawableImageViewTarget(holder.gifImage, 1));
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.CENTER_CROP);
            holder.gifImage.setVisibility(View.GONE);
            if (getItemCount() == 1) {
                holder.gifIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.largeImageButton2.setVisibility(View.VISIBLE);
                holder.largeImageButton2.setImageResource(R.drawable.ksc_home_gif_xt);
            }
            ImageLoader.getInstance().loadImageWithCallback(context, image.getUrl(), holder.image,
                    getItemCount() == 1 ? ImageOptions.avatarOptions : ImageOptions.userAvatarOptions, ImageOptions.createLoadListener());
        }
    }

    /**
     * 绑定Gif图片，开启自动播放时播放Gif或视频
     */
    private void bindMedia(final DynamicListBean.DataBean.ImgUrlsBean bean, final ImageViewHolder holder, final int position) {
        // The still frame from getUrl is loaded first in every case. Playback needs both the
        // bean's start-play flag and a GifVideoHelper. A non-empty mp4 URL wins and plays in
        // gifVideoLayout; otherwise the source URL plays as a GIF in gifImage. With neither URL,
        // the method returns before start() is called.
        if (bean != null) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setTag(R.id.tag_image_scale_type, ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().loadImageWithCallback(context, bean.getUrl(), holder.image,
                    AppConstants.noPlaceholderOptions, ImageOptions.createLoadListener());

            if (bean.isStart_play() && videoController != null) {
                String videoUrl = bean.getMp4_url();
                if (TextUtils.isEmpty(videoUrl)) {
                    String gifUrl = bean.getSource_url();
                    if (!TextUtils.isEmpty(gifUrl)) {
                        //播放gif
                        holder.gifImage.setVisibility(View.VISIBLE);
                        holder.gifVideoLayout.setVisibility(View.GONE);
                        videoController.playGifImage(holder.gifImage, gifUrl);
                    } else {
                        return;
                    }
                } else {
                    //播放视频
                    holder.gifVideoLayout.setVisibility(View.VISIBLE);
                    holder.gifImage.setVisibility(View.GONE);
                    videoController.playVideo(holder.gifVideoLayout, videoUrl, 4);
                }
                videoController.start();
            } else {
                holder.gifImage.setVisibility(View.GONE);
                holder.gifVideoLayout.setVisibility(View.GONE);
                // Without playback, a grid of exactly one cell shows the small GIF indicator, and
                // larger grids show the GIF badge on largeImageButton2. The count includes
                // padding, so one image in a 3-column grid pads to 3 cells and gets the badge.
                if (getItemCount() == 1) {
                    holder.gifIndicator.setVisibility(View.VISIBLE);
                    holder.largeImageButton2.setVisibility(View.GONE);
                } else {
                    holder.gifIndicator.setVisibility(View.GONE);
                    holder.largeImageButton2.setVisibility(View.VISIBLE);
                    holder.largeImageButton2.setImageResource(R.drawable.ksc_home_gif_xt);
                }

            }
        }
    }

    /**
     * Looks up every child view once, when the holder is created, so binding never searches the
     * view tree. All of these ids come from item_dynamic_list_image.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public View itemContainer;
        public ImageView image;
        public ImageView gifIndicator;
        public View largeImageButton;
        public ImageView largeImageButton2;
        public ImageView gifImage;
        public View imageCountLayout;
        public TextView imageCountText;

        public FrameLayout gifVideoLayout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_view);
            image = (ImageView) itemView.findViewById(R.id.imageview);
            gifIndicator = (ImageView) itemView.findViewById(R.id.gif_indicator);
            largeImageButton = itemView.findViewById(R.id.lagre_image_btn);
            largeImageButton2 = (ImageView) itemView.findViewById(R.id.large_image_btn2);
            gifImage = (ImageView) itemView.findViewById(R.id.imageview_gif);
            gifVideoLayout = (FrameLayout) itemView.findViewById(R.id.gif_video_layout);
            imageCountLayout = itemView.findViewById(R.id.image_count_layout);
            imageCountText = (TextView) itemView.findViewById(R.id.image_count);
        }
    }

    /**
     * Receives the tapped bean, the image view that was tapped and the cell position. Padding
     * cells never call it.
     */
    public interface OnImageClickListener {
        void onImageClick(DynamicListBean.DataBean.ImgUrlsBean image, View v, int position);
    }
}
