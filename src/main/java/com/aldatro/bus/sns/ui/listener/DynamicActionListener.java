/*
 * Handles taps on feed items with default actions. Item and comment taps open the detail screen
 * for a result and log a report record, user taps open the user center, image taps open a
 * full-screen image pager with shared-element transitions, and menu or share taps show a popup or
 * dialog. Changes to the list (delete, update, removal after a dislike) are not applied here. They
 * are passed back through the DynamicActionCallback given to setListener, and are dropped when no
 * callback is set. The activity given to the constructor launches every screen and is cast to
 * FragmentActivity for the share dialog.
 */
package com.aldatro.bus.sns.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.evvenix.bean.UrlsBean;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.bus.base.transition.SharedElementHelper;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.ReportManager;
import com.aldatro.bus.sns.dynamic.ShareDialog2;
import com.aldatro.bus.sns.dynamic.ShareDialogListenerAdapter;
import com.aldatro.bus.sns.dynamic.VideoShareController;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.ImagePagerActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.dialog.ShareDialog;
import com.aldatro.bus.sns.ui.view.popup.UnlikePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicActionListener implements DynamicItemListener {
    private static final String TAG = DynamicActionListener.class.getSimpleName();

    protected Activity activity;
    protected DynamicDao dynamicDao;
    protected ShareDialog shareDialog;
    /**
     * Receives list-change events from the share dialog and the menu popup; every use checks it
     * for null first.
     */
    protected DynamicActionCallback listener;
    /**
     * Created lazily on the first menu tap and reused afterwards, so its listener is attached only
     * once.
     */
    private UnlikePopup actionPopup;

    public DynamicActionListener(Activity activiy) {
        this.activity = activiy;
        dynamicDao = new DynamicDao();
        shareDialog = new ShareDialog();
    }

    public void setListener(DynamicActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(int position, DynamicListBean.DataBean dataBean) {
        openDynamicDetail(dataBean, position, false);
    }

    @Override
    public void onUserClick(int position, DynamicListBean.DataBean dataBean) {
        // The catch swallows any failure from the bean getters.
        try {
            // Without a user id there is no user center to open, so the tap does nothing.
            if (dataBean == null || dataBean.getUser_id() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            UserCenterBean uc = new UserCenterBean();
            uc.setUser_id(dataBean.getUser_id());
            uc.setNickname(dataBean.getAuthor());
            uc.setAvatar(dataBean.getAvatar());
            // The user center receives the id twice: inside the serialized UserCenterBean and as a
            // plain string.
            bundle.putSerializable("user_info", uc);
            bundle.putString("user_id", dataBean.getUser_id());
            ActivityLauncher.startActivity(activity, UserCenterActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showShareDialog(final int position, final DynamicListBean.DataBean dataBean, boolean deleteEntrance) {

        ShareDialog2 dialog;
        if (deleteEntrance) {
            // When deleteEntrance is true, a VideoShareController is used in place of the plain
            // ShareDialog2. The delete entry is made visible in both cases.
            dialog = new VideoShareController((FragmentActivity) activity, dataBean);
        } else {
            dialog = new ShareDialog2((FragmentActivity) activity, dataBean);
        }
        dialog.setDeleteVisible(true);

        // Maps dialog events to the callback: the deprecated action becomes onItemDeleted, the
        // deprecated click becomes onItemRemoved with a null id and dislike false, and a toggle
        // reaches onItemUpdated only when sharePlatform is true. Exceptions thrown by the callback
        // are swallowed.
        dialog.setDialogListener(new ShareDialogListenerAdapter() {
            @Override
            public void onShareDeprecatedAction(int action) {
                try {
                    if (listener != null) {
                        listener.onItemDeleted(position);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onShareDeprecatedClick(int action) {
                try {
                    if (listener != null) {
                        listener.onItemRemoved(position, null, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onShareToggle(int action, boolean sharePlatform) {
                try {
                    if (sharePlatform && listener != null)
                        listener.onItemUpdated(position, dataBean);
                } catch (Exception e) {
                }
            }
        });
        dialog.setPositionAndShow(0);
    }

    @Override
    public void onItemCommentClick(int position, DynamicListBean.DataBean dataBean) {
        openDynamicDetail(dataBean, position, true);
    }

    @Override
    public void onTextClick(View item, int position, String contentId) {
        try {
            // The view is marked selected before the request is sent, so the UI changes without
            // waiting for any result.
            item.setSelected(true);
            likeDynamic(contentId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextLike(View item, int position, String contentId) {
        try {
            item.setSelected(true);
            likeDynamic(contentId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoPlay(DynamicListBean.DataBean.VideoInfoBean video, int position, LinearLayout item, Drawable bg, boolean isLocal) {

    }

    @Override
    public void onImageClick(DynamicListBean.DataBean dataBean, RecyclerView recyclerView, View item, int innerPosition, int position) {
        // A null bean or a null image list opens nothing.
        if (dataBean == null || dataBean.getImg_urls() == null) {
            return;
        }
        List<DynamicListBean.DataBean.ImgUrlsBean> list = dataBean.getImg_urls();
        List<String> previewList = new ArrayList<>();
        for (DynamicListBean.DataBean.ImgUrlsBean imgUrlsBean : list) {
            if (imgUrlsBean != null) {
                previewList.add(imgUrlsBean.getUrl());
            }
        }
        HashMap<String, View> sharedViews = new HashMap<>();
        ArrayList<UrlsBean> urlsBeans = new ArrayList<UrlsBean>();
        // Each non-null image becomes a UrlsBean: url takes source_url, urlSmall takes url, and
        // isGif is stored as 1 or 0. Null entries are skipped.
        for (int i = 0; i < list.size(); i++) {
            DynamicListBean.DataBean.ImgUrlsBean imgUrlsBean = list.get(i);
            if (imgUrlsBean != null) {
                UrlsBean urls = new UrlsBean();
                urls.setUrl(imgUrlsBean.getSource_url());
                urls.setUrlSmall(imgUrlsBean.getUrl());
                urls.setIsGif(imgUrlsBean.isGif() ? 1 : 0);
                urls.setMp4_url(imgUrlsBean.getMp4_url());
                urlsBeans.add(urls);
                // A shared view is taken only for indexes below the RecyclerView's child count,
                // and child i is paired with image i. For example, with 9 images and 6 laid-out
                // children, only keys 0 to 5 are stored.
                if (i < recyclerView.getChildCount()) {
                    View v = recyclerView.getChildAt(i);
                    if (v != null) {
                        View imageView = v.findViewById(R.id.imageview);
                        if (imageView != null) {
                            sharedViews.put(SharedElementHelper
                                    .transitionKey(i), imageView);
                        }
                    }
                }
            }
        }
        // Stored before the pager starts, so the transition views are already registered when it
        // opens.
        SharedElementHelper.storeSharedViews(sharedViews);
        ReportManager.getInstance().addRecord(1, 1, dataBean.getId());
        // innerPosition is the starting page. The tapped view's size is passed along with three
        // fixed flags.
        Intent intent = ImagePagerActivity.createIntent(activity, urlsBeans, innerPosition, item.getWidth(),
                item.getHeight(), true, false, false);
        // The transition name comes from innerPosition through the same helper that keys the
        // stored views. The result comes back under request code 9001.
        ActivityLauncher.startActivityForResult(activity, intent, item,
                SharedElementHelper.transitionViewName(innerPosition), 9001);
    }

    @Override
    public void onAlbumClick(int position, AlbumBean albumBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content_info", albumBean);
        ActivityLauncher.startActivity(activity, AlbumDetailActivity.class, bundle);
    }

    @Override
    public void onItemMenuShow(int position, DynamicListBean.DataBean dataBean, View menu, View itemView) {
        if (actionPopup == null) {
            actionPopup = new UnlikePopup(activity);
            // The popup reports the position and bean it was given in setData, not the values
            // captured at creation.
            actionPopup.setListener(new UnlikePopup.UnlikeListener() {
                @Override
                public void onUnlikeChanged(int position, DynamicListBean.DataBean news) {
                    if (listener != null) {
                        // A dislike removes the item with its id and dislike set to true.
                        listener.onItemRemoved(position, news.getId(), true);
                    }
                }
            });
        }
        // Must run before updatePosition, so the reused popup shows the current item.
        actionPopup.setData(position, dataBean);
        actionPopup.updatePosition(menu, itemView);
    }

    /**
     * Builds the action map with target_id set to the content id and likeType and target_type both
     * fixed to "1". It is sent through the DAO tagged with this class name.
     */
    protected void likeDynamic(String dynamicId, int type) {
        HashMap<String, String> userAction = new HashMap<String, String>();
        userAction.put("likeType", "1");
        userAction.put("target_id", dynamicId);
        userAction.put("target_type", "1");
        dynamicDao.userActionDynamic(userAction, 0, false, TAG);
    }

    /**
     * Starts the detail screen for a result with request code 201, then logs report record (3, 1,
     * id). dataBean must be non-null, because its id is read for the report.
     */
    private void openDynamicDetail(DynamicListBean.DataBean dataBean, int position, boolean scrollToComment) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_position", position);
        bundle.putSerializable("content_info", dataBean);
        bundle.putBoolean("from_comment", scrollToComment);
        ActivityLauncher.startActivityForResult(activity, DynamicDetailActivity.class, bundle,
                201);

        ReportManager.getInstance().addRecord(3, 1, dataBean.getId());
    }

    /**
     * Lets the owner of the list apply changes that start in the share dialog or the menu popup.
     */
    public interface DynamicActionCallback {
        void onItemDeleted(int position);

        void onItemUpdated(int position, DynamicListBean.DataBean dataBean);

        void onItemRemoved(int position, String id, boolean dislike);
    }
}
