/*
 * Controls the share sheet for one feed post on top of BaseShareController, supplying the post's
 * link, title, text, owner and a per-platform image. Constructing it fixes the post id and builds
 * the request listener before handing it to DynamicDao. It also starts a background download of
 * the cover, so a local file path can be offered to Weibo. Share, copy, favourite and report
 * actions are refused with a toast unless the post status is null or "1". Delete opens a confirm
 * dialog, and its request (code 102) reports progress and result back through the listener.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.evvenix.AppState;
import com.evvenix.bean.BaseBean;
import com.evvenix.glide.wrapper.core.ImageRequest;
import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share2.ShareHandler;
import com.evvenix.share2.ShareManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;
import com.aldatro.bus.sns.ui.listener.IShareDialogListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 动态分享控制
 */
public class ShareDialog2 extends BaseShareController {

    /**
     * Request tag passed with every DynamicDao call made here.
     */
    private final String tag = "DynamicShareHelper";
    /**
     * Set only from the bean given to the constructor; setDataBean does not change it.
     */
    private String dynamicId;
    /**
     * 动态内容实体
     */
    protected DynamicListBean.DataBean dataBean;
    /**
     * 动态数据处理
     */
    private DynamicDao dynamicDao;
    private AdvertDataListener listener;
    /**
     * 是否可删除
     */
    private boolean deleteVisible;
    /**
     * Remote cover URL, computed once in the constructor.
     */
    private String coverUrl;

    /**
     * Local cover file path written by the background task in loadCoverImage. It stays empty until
     * that task succeeds and is read only for Weibo.
     */
    private String imagePath;
    private DeleteDialog deleteDialog;

    /**
     * initListener must run before dynamicDao.setListener, or the DAO would receive a null
     * listener. getCoverUrl runs before loadCoverImage because the download needs the URL.
     */
    public ShareDialog2(FragmentActivity activity, DynamicListBean.DataBean bean) {
        super(activity);
        this.dataBean = bean;
        if (this.dataBean == null) {
            throw new IllegalArgumentException("Be shared object content can not be null!");
        }
        this.dynamicId = dataBean.getId();
        initTitle();
        initListener();
        dynamicDao = new DynamicDao();
        dynamicDao.setListener(listener);
        coverUrl = getCoverUrl();
        loadCoverImage(coverUrl);
    }

    /**
     * The new bean is assigned before the null check. dynamicId and coverUrl keep the values
     * computed in the constructor.
     */
    public void setDataBean(DynamicListBean.DataBean bean) {
        dataBean = bean;
        if (this.dataBean == null) {
            throw new IllegalArgumentException("Be shared object content can not be null!");
        }
    }

    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    /**
     * 请求监听
     */
    private void initListener() {
        // Request codes: 100 is favourite, 101 shows the cancel-favourite toast, and 102 is
        // delete. Only the delete request has start and error handling.
        listener = new AdvertDataListener() {

            @Override
            public void onError(VolleyError error, int what) {
                // Nothing is shown once the activity is finishing.
                if (activity != null && !activity.isFinishing()) {
                    switch (what) {
                        case 102:
                            if (deleteDialog != null && deleteDialog.isShowing2()) {
                                deleteDialog.dismiss();
                            }
                            // With no connectivity a generic retry toast appears. Otherwise,
                            // server code "603" shows the not-exist string and any other error
                            // shows the server's message.
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                ToastUtils.showShortToast(activity, "操作失败,请检查网络后重试");
                            } else {
                                if (error != null && "603".equals(error.getmErrorCode())) {
                                    ToastUtils.showShortToast(activity, activity.getString(R.string.dynamic_not_exist));
                                } else {
                                    ToastUtils.showShortToast(activity, error.getmErrorMsg());
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onStart(int what) {
                switch (what) {
                    case 102:
                        // Switches an open delete dialog into its loading state while the request
                        // runs.
                        showDeleteLoading();
                        break;
                }
            }

            @Override
            public void onSuccess(int what, BaseBean obj) {
                if (activity != null && !activity.isFinishing()) {
                    switch (what) {
                        case 100:
                            ToastUtils.showShortToast(activity, "收藏成功");
                            break;
                        case 101:
                            ToastUtils.showShortToast(activity, "已取消收藏");
                            break;
                        case 102:
                            ToastUtils.showShortToast(activity, "动态删除成功");
                            if (deleteDialog != null && deleteDialog.isShowing2()) {
                                deleteDialog.dismiss();
                            }
                            // After a successful delete the owner is told twice: first through
                            // onShareDeprecatedClick, then as a CLICK_DELETE action, both with
                            // this sheet's position.
                            if (dialogListener != null) {
                                dialogListener.onShareDeprecatedClick(position);
                                dialogListener.onShareAction(position, IShareDialogListener.ShareDialogAction.CLICK_DELETE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * 删除动态
     */
    private void deleteDynamic() {
        // An empty id means nothing is sent to the server, and only the toast below is shown. A
        // post still uploading through the share handler cannot be deleted. Otherwise its pending
        // task is removed before the server delete request goes out.
        if (!TextUtils.isEmpty(dynamicId)) {
            ShareHandler shareHandler1 = ShareManager.getInstance().getShareHandler();
            if (shareHandler1 != null) {
                if (shareHandler1.isUploading(dynamicId)) {
                    ToastUtils.showShortToast(activity, "视频正在上传中，无法删除");
                    return;
                } else {
                    shareHandler1.removeTask(dynamicId);
                }
            }
            dynamicDao.deleteDynamic(102, tag, dynamicId, false);
            return;
        }
        ToastUtils.showShortToast(activity, "动态已删除");
    }

    @Override
    protected String getShareUrl() {
        // The share link has the form space/<spaceId>#/detail/<dynamicId>, the space id being the
        // config's space_id that the application keeps in AppState. For example, space 7 and id 42
        // give "space/7#/detail/42".
        return "space/" + AppState.getLastUrl() + "#/detail/" + dynamicId;
    }

    @Override
    protected String getContentId() {
        return dynamicId;
    }

    @Override
    protected int getShareType() {
        return 1;
    }

    @Override
    protected String getTitle() {
        return dataBean.getTitle();
    }

    @Override
    protected String getContent() {
        // Falls back to the title when the body text is empty, so a title-only post still shares
        // some text.
        return TextUtils.isEmpty(dataBean.getContent()) ? dataBean.getTitle() : dataBean.getContent();
    }

    @Override
    protected String getOwnerId() {
        return dataBean.getUser_id();
    }

    @Override
    protected ShareContent createShareModel(ShareEnum.PlatformType p_type) {
        // WeChat and QQ targets get the remote cover URL, while Weibo gets the local file from
        // loadCoverImage. Each falls back to the launcher icon bitmap when its source is empty,
        // and other platforms keep the base model unchanged.
        ShareContent shareContent = super.createShareModel(p_type);
        switch (p_type) {
            case WX_MOMENTS:
                if (TextUtils.isEmpty(coverUrl)) {
                    shareContent.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
                } else {
                    shareContent.setImageUrl(coverUrl);
                }
                break;
            case WX_FRIEND:
            case QQ:
            case Q_ZONE:
                if (TextUtils.isEmpty(coverUrl)) {
                    shareContent.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
                } else {
                    shareContent.setImageUrl(coverUrl);
                }
                break;
            case SINA_WEIBO:
                // Sharing to Weibo before the cover download finishes uses the icon.
                if (TextUtils.isEmpty(imagePath)) {
                    shareContent.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
                } else {
                    shareContent.setImagePath(imagePath);
                }
                break;
        }
        return shareContent;
    }

    @Override
    protected void onShareAction(ShareEnum.ActionType type, ShareEnum.PlatformType p_type) {
        // START does nothing; COMPLETE reports the toggle as true, and every other action type as
        // false.
        switch (type) {
            case START:
                break;
            case COMPLETE:
                dialogListener.onShareToggle(position, true);
                break;
            default:
                dialogListener.onShareToggle(position, false);
                break;
        }
    }

    private void initTitle() {
        Resources resources = activity.getResources();
        String title = resources.getString(R.string.share_dynamic_title);
        setTitle(title);
    }

    @Override
    protected boolean isReportVisible() {
        return true;
    }

    @Override
    protected boolean isDeleteVisible() {
        return deleteVisible;
    }

    @Override
    protected boolean isReportable(String p_user_id) {
        return super.isReportable(p_user_id);
    }

    /**
     * False keeps the delete, favourite and report row of the sheet for a post (true hides it,
     * as for video and link shares).
     */
    @Override
    protected boolean shouldShowPlatforms() {
        return dataBean == null;
    }

    @Override
    protected void onReportClick(int position) {
        // Only status "1" or a missing status lets the action through; the same gate guards
        // favourite, copy and every share platform.
        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }
        super.onReportClick(position);
        // 需要登录，登录后无后续处理
        if (checkLogin(2001)) {
        }
    }

    @Override
    protected void onDeleteClick(int position) {
        // The base handling runs first, then the confirm dialog opens.
        super.onDeleteClick(position);
        //弹出删除框
        showDeleteDialog();
    }

    @Override
    protected void hideShareDialog(boolean p_b) {
        super.hideShareDialog(p_b);
        // The owner hears of the sheet's visibility change with the same flag.
        dialogListener.onShareToggle(position, p_b);
    }

    @Override
    protected void onCollectClick(int position) {
        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }
        super.onCollectClick(position);
        // Always sends the favourite request with code 100; nothing in this class sends 101.
        dynamicDao.collectDynamic(100, tag, dynamicId, false);
    }

    @Override
    protected void onLoginSuccess(int requestCode, String p_key) {
        super.onLoginSuccess(requestCode, p_key);
        switch (requestCode) {
            default:
                break;
        }
    }

    /**
     * 删除UI对话框
     */
    private void showDeleteDialog() {
        // A dialog that is already showing is dismissed and reused; otherwise a new one is
        // created. Either way, the confirm listener is set before it is shown.
        if (deleteDialog != null && deleteDialog.isShowing2()) {
            deleteDialog.dismiss();
        } else {
            deleteDialog = new DeleteDialog();
        }
        deleteDialog.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDynamic();
            }
        });
        deleteDialog.show(activity);
    }

    private void showDeleteLoading() {
        if (deleteDialog != null && deleteDialog.isShowing2()) {
            deleteDialog.showLoading();
        }
    }

    /**
     * Video posts use the video's image URL and other posts use the first image's getUrl(). Any
     * missing piece gives null, which loadCoverImage and createShareModel treat as no cover.
     */
    protected String getCoverUrl() {
        String url = null;
        if (dataBean == null) {
            return url;
        }
        if (dataBean.isVideoBean()) {
            DynamicListBean.DataBean.VideoInfoBean infoBean = dataBean.getVideo_info();
            if (infoBean == null) {
                return url;
            }
            url = infoBean.getImage_url();
        } else {
            List<DynamicListBean.DataBean.ImgUrlsBean> list = dataBean.getImg_urls();
            if (list == null || list.size() == 0) {
                return url;
            }
            DynamicListBean.DataBean.ImgUrlsBean item = list.get(0);
            if (item == null) {
                return url;
            }
            if (list.size() == 0 && !item.isGif()) {
                url = item.getSource_url();
            } else {
                url = item.getUrl();
            }
        }
        return url;
    }

    protected void loadCoverImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Glide's blocking get() runs in doInBackground so the UI thread is not held. Only a
        // non-empty, readable file sets imagePath, and any failure leaves it unset.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ImageRequest request = new ImageRequest();
                    // The load goes through the ImageRequest loader, and Integer.MIN_VALUE asks
                    // for the original size.
                    File imgFile = Glide.with(activity).using(request).load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (imgFile != null && imgFile.exists() && imgFile.length() > 0 && imgFile.canRead()) {
                        String filePath = imgFile.getAbsolutePath();
                        imagePath = filePath;
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onWxFriendClick(int position) {

        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }

        super.onWxFriendClick(position);
    }

    @Override
    protected void onWxMomentsClick(int position) {
        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }
        super.onWxMomentsClick(position);
    }

    @Override
    protected void onQqClick(int position) {
        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }
        super.onQqClick(position);
    }

    @Override
    protected void onQZoneClick(int position) {
        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }
        super.onQZoneClick(position);
    }

    @Override
    protected void onSinaClick(int position) {
        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }
        super.onSinaClick(position);
    }

    @Override
    protected void onCopyClick(int position) {
        if (dataBean.getStatus() != null && !"1".equals(dataBean.getStatus())) {
            ToastUtils.showShortToast(activity, "动态处理中");
            return;
        }
        super.onCopyClick(position);
    }
}
