/*
 * Serves the pages of a banner carousel from a list of banner beans: each page is a centre-cropped
 * ImageView that loads the banner's cover URL and sends taps to the registered listener. When
 * reporting is on, setPrimaryItem calls onItemShow once each time a different page comes to the
 * front. startAutoScroll and updateData reset the remembered page, so the current one is reported
 * again. getItemPosition always answers POSITION_NONE, so updateData makes the pager rebuild every
 * page instead of keeping the old ones.
 */
package com.aldatro.bus.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.support.lib.autoScrollViewpager.RecyclingPagerAdapter;
import com.aldatro.bus.base.bean.BannerListBean;

import java.util.List;

/**
 * Pages of a banner carousel, one cover image per banner; a tap goes to the click listener and,
 * once showing is started, each page brought to the front is reported to onItemShow.
 */
public class BannerPagerAdapter extends RecyclingPagerAdapter {

    public interface OnBannerClickListener {
        void onItemShow(int position, BannerListBean.DataBean itemBean);

        void onItemClick(int position, BannerListBean.DataBean itemBean);
    }

    private Context context;
    private List<BannerListBean.DataBean> banners;
    private OnBannerClickListener listener;
    private boolean reportShow;
    /**
     * Last position passed to onItemShow; -1 stands for none, so any page position differs from
     * it.
     */
    private int shownPosition = -1;

    public BannerPagerAdapter(Context context, List<BannerListBean.DataBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /** Starts (or stops) reporting the page in front to onItemShow. */
    public void startAutoScroll(boolean reportShow) {
        this.reportShow = reportShow;
        shownPosition = -1;
    }

    public void updateData(List<BannerListBean.DataBean> banners) {
        this.banners = banners;
        shownPosition = -1;
        notifyDataSetChanged();
    }

    public BannerListBean.DataBean getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing; getView and
        // setPrimaryItem then skip the listener.
        if (banners == null || position < 0 || position >= banners.size()) {
            return null;
        }
        return banners.get(position);
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : null;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final BannerListBean.DataBean bean = getItem(position);
        // Cleared first so a recycled page never keeps the previous banner's picture, including
        // when this bean has no cover URL.
        imageView.setImageDrawable(null);
        if (bean != null && bean.getCover_url() != null) {
            ImageLoader.getInstance().loadImage(context, bean.getCover_url(), imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && bean != null) {
                    listener.onItemClick(position, bean);
                }
            }
        });
        return imageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (reportShow && position != shownPosition) {
            // Recorded even when there is no listener or bean, so that page is not reported later
            // unless the data or the reporting is reset.
            shownPosition = position;
            BannerListBean.DataBean bean = getItem(position);
            if (listener != null && bean != null) {
                listener.onItemShow(position, bean);
            }
        }
    }
}
