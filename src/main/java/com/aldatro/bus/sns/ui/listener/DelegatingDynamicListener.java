package com.aldatro.bus.sns.ui.listener;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.advert.AdvertBaseHelper;

/**
 * Sends item, author and image taps on an advert entry to the AdvertBaseHelper's clickAdvert with
 * the tapped bean, and ignores the other callbacks. With a null delegate, every tap is a no-op.
 */
public class DelegatingDynamicListener implements DynamicItemListener {

    private AdvertBaseHelper delegate;

    public DelegatingDynamicListener(AdvertBaseHelper delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onItemClick(int position, DynamicListBean.DataBean dataBean) {
        if(delegate!=null) {
            delegate.clickAdvert(dataBean);
        }
    }

    @Override
    public void onUserClick(int position, DynamicListBean.DataBean dataBean) {
        if(delegate!=null) {
            delegate.clickAdvert(dataBean);
        }
    }

    @Override
    public void showShareDialog(int position, DynamicListBean.DataBean dataBean, boolean deleteEntrance) {

    }

    @Override
    public void onItemCommentClick(int position, DynamicListBean.DataBean dataBean) {

    }

    @Override
    public void onTextClick(View view, int position, String id) {

    }

    @Override
    public void onTextLike(View view, int position, String id) {

    }

    @Override
    public void onVideoPlay(DynamicListBean.DataBean.VideoInfoBean videoInfo, int position, LinearLayout view, Drawable drawable, boolean isLocal) {

    }

    @Override
    public void onImageClick(DynamicListBean.DataBean dataBean, RecyclerView recyclerView, View view, int innerPosition, int position) {
        if(delegate!=null) {
            delegate.clickAdvert(dataBean);
        }
    }

    @Override
    public void onAlbumClick(int position, AlbumBean albumBean) {

    }

    @Override
    public void onItemMenuShow(int position, DynamicListBean.DataBean dataBean, View v, View anchorView) {

    }
}
