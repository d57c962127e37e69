/*
 * Declares the callbacks a feed item sends for its taps: item, author, share, comment, like text,
 * video, image, album and menu. DynamicActionListener and its subclasses give default screens for
 * them, while DelegatingDynamicListener forwards a few of them to an advert helper.
 */
package com.aldatro.bus.sns.ui.listener;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.DynamicListBean;

public interface DynamicItemListener {
    void onItemClick(int position, DynamicListBean.DataBean dataBean);
    void onUserClick(int position, DynamicListBean.DataBean dataBean);
    void showShareDialog(int position, DynamicListBean.DataBean dataBean, boolean deleteEntrance);
    void onItemCommentClick(int position, DynamicListBean.DataBean dataBean);

    void onTextClick(View item, int position, String contentId);
    void onTextLike(View item, int position, String contentId);

    void onVideoPlay(DynamicListBean.DataBean.VideoInfoBean video, int position, LinearLayout item, Drawable bg, boolean isLocal);

    /**
     * Implementations use innerPosition as the tapped image's index within the item and position
     * as the item's place in the list.
     */
    void onImageClick(DynamicListBean.DataBean dataBean, RecyclerView recyclerView, View item, int innerPosition, int position);

    void onAlbumClick(int position, AlbumBean albumBean);

    void onItemMenuShow(int position, DynamicListBean.DataBean dataBean, View menu, View itemView);
}
