/*
 * Drives sharing of one image post. setPositionAndShow picks the image at a position and remembers
 * the post's first image; for a GIF it also starts a background download, which stores the local
 * file path in shareImagePath. The click handlers either share straight through platformShare or
 * pass the choice to dialogListener, which can send a local path back through shareWithPlatform.
 * The handoff covers a GIF for WeChat friend and QQ, and a still image for Weibo. createShareModel
 * builds platform content from selectedImage, firstImage and shareImagePath, so all three must
 * match the current selection before a share starts.
 */
package com.aldatro.bus.sns.dynamic;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evvenix.glide.wrapper.core.ImageRequest;
import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;
import com.bumptech.glide.Glide;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.listener.IShareDialogListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImageShareController extends BaseShareController {
    /**
     * Post being shared; the content, URL, content-id and owner getters return null while it is
     * null.
     */
    private DynamicListBean.DataBean dynamicData;

    /**
     * Image at index 0 of the post; its url stands in for a GIF that has no local file yet.
     */
    private DynamicListBean.DataBean.ImgUrlsBean firstImage;
    /**
     * Image chosen in setPositionAndShow; null until a valid position is given, and while it is
     * null each click handler only dismisses the dialog.
     */
    private DynamicListBean.DataBean.ImgUrlsBean selectedImage;
    /**
     * Local file path used for Weibo and GIF shares; set by the GIF download or overwritten by
     * shareWithPlatform, and never cleared here.
     */
    private String shareImagePath;

    public ImageShareController(FragmentActivity activity, DynamicListBean.DataBean dynamicData) {
        super(activity);
        this.dynamicData = dynamicData;
    }

    @Override
    protected String getTitle() {
        return dynamicData.getTitle();
    }

    @Override
    protected String getContent() {
        return dynamicData != null ? dynamicData.getContent() : null;
    }

    @Override
    protected String getShareUrl() {
        // The post id is returned as the share URL value.
        return dynamicData != null ? dynamicData.getId() : null;
    }

    @Override
    protected int getShareType() {
        return 1;
    }

    @Override
    protected String getContentId() {
        return dynamicData != null ? dynamicData.getId() : null;
    }

    @Override
    protected String getOwnerId() {
        return dynamicData != null ? dynamicData.getUser_id() : null;
    }

    @Override
    protected ShareContent createShareModel(ShareEnum.PlatformType type) {
        // Platforms not listed below, or a null selection for the WeChat, QQ and Qzone cases,
        // leave the model null.
        ShareContent shareModel = null;
        switch (type) {
            // Weibo gets the base model, with the local image attached whenever a path is known.
            case SINA_WEIBO:
                shareModel = super.createShareModel(type);
                if (!TextUtils.isEmpty(shareImagePath)) {
                    shareModel.setImagePath(shareImagePath);
                }
                break;
            case WX_FRIEND:
            case QQ:
                if (selectedImage != null) {
                    // A still image is shared as type 2 with its source url; a GIF is shared as
                    // type 9 with the local file once downloaded, otherwise as the base model with
                    // the first image's url.
                    if (!selectedImage.isGif()) {
                        shareModel = new ShareContent();
                        shareModel.setShareType(2);
                        shareModel.setImageUrl(selectedImage.getSource_url());
                    } else {
                        if (TextUtils.isEmpty(shareImagePath)) {
                            shareModel = super.createShareModel(type);
                            shareModel.setImageUrl(firstImage.getUrl());
                        } else {
                            shareModel = new ShareContent();
                            shareModel.setShareType(9);
                            shareModel.setImagePath(shareImagePath);
                        }
                    }
                }
                break;
            case WX_MOMENTS:
            case Q_ZONE:
                if (selectedImage != null) {
                    // Moments and Qzone never get the GIF file: a GIF falls back to the base model
                    // with the first image's url and the post text, a still image to type 2 with
                    // its source url.
                    if (selectedImage.isGif()) {
                        shareModel = super.createShareModel(type);
                        shareModel.setImageUrl(firstImage.getUrl());
                        shareModel.setText(getContent());
                    } else {
                        shareModel = new ShareContent();
                        shareModel.setShareType(2);
                        shareModel.setImageUrl(selectedImage.getSource_url());
                    }
                }
                break;
        }

        return shareModel;
    }

    /**
     * Sets the dialog title to the GIF title when the current selection is a GIF, otherwise to the
     * image title, including when nothing is selected.
     */
    private void initLoginListener() {
        String title = activity.getString(R.string.share_title_image);
        if (selectedImage == null) {
            setTitle(title);
        } else {
            title = selectedImage.isGif() ? activity.getString(R.string.share_title_gif) : title;
            setTitle(title);
        }
    }

    @Override
    protected boolean shouldShowPlatforms() {
        return super.shouldShowPlatforms();
    }

    @Override
    protected boolean isCollectVisible() {
        // The collect action is always shown for image posts.
        return true;
    }

    @Override
    public void setPositionAndShow(int position) {
        super.setPositionAndShow(position);
        // Runs before the selection changes, so it sees the previous selectedImage; the second
        // call below refreshes the title for a newly chosen GIF.
        initLoginListener();
        if (dynamicData != null) {
            List<DynamicListBean.DataBean.ImgUrlsBean> imgUrls = dynamicData.getImg_urls();
            // Out-of-range positions return early and keep the previous selection; for example
            // with 3 images, position 3 or -1 changes nothing.
            if (imgUrls == null || imgUrls.size() == 0 || position < 0 || position >= imgUrls.size()) {
                return;
            }
            selectedImage = imgUrls.get(position);
            firstImage = imgUrls.get(0);
            if (selectedImage != null && selectedImage.isGif() && !TextUtils.isEmpty(selectedImage.getUrl())) {
                initLoginListener();
                // The download runs in the background, so a share started before it finishes sees
                // an empty shareImagePath and takes the fallbacks in createShareModel.
                downloadGif(selectedImage.getUrl());
            }
        }

    }

    @Override
    protected void onWxFriendClick(int position) {
        // Each click handler dismisses the dialog before acting.
        dismissShareDialog();
        if (selectedImage != null) {
            // Still images go straight to WeChat friend; a GIF is handed to dialogListener with
            // the position and action.
            if (!selectedImage.isGif()) {
                platformShare.share(ShareEnum.PlatformType.WX_FRIEND);
            } else {
                if (dialogListener != null) {
                    dialogListener.onShareAction(position, IShareDialogListener.ShareDialogAction.CLICK_WX_FRIEND);
                }
            }
        }
    }

    @Override
    protected void onQqClick(int position) {
        dismissShareDialog();
        if (selectedImage != null) {
            if (!selectedImage.isGif()) {
                platformShare.share(ShareEnum.PlatformType.QQ);
            } else {
                if (dialogListener != null) {
                    dialogListener.onShareAction(position, IShareDialogListener.ShareDialogAction.CLICK_QQ);
                }
            }
        }
    }

    @Override
    protected void onSinaClick(int position) {
        dismissShareDialog();
        if (selectedImage != null) {
            // Weibo is the reverse of WeChat and QQ: a still image goes to dialogListener, while a
            // GIF is shared directly and picks up the downloaded path if it is ready.
            if (!selectedImage.isGif()) {
                if (dialogListener != null) {
                    dialogListener.onShareAction(position, IShareDialogListener.ShareDialogAction.CLICK_SINA);
                }
            } else {
                platformShare.share(ShareEnum.PlatformType.SINA_WEIBO);
            }
        }
    }

    /**
     * Return path for dialogListener: stores the given path, replacing any downloaded GIF path,
     * then shares to the platform matching the action; other actions and a null selection do
     * nothing.
     */
    public void shareWithPlatform(String imagePath, IShareDialogListener.ShareDialogAction action) {
        if (selectedImage != null) {
            shareImagePath = imagePath;
            switch (action) {
                case CLICK_SINA:
                    platformShare.share(ShareEnum.PlatformType.SINA_WEIBO);
                    break;
                case CLICK_QQ:
                    platformShare.share(ShareEnum.PlatformType.QQ);
                    break;
                case CLICK_WX_FRIEND:
                    platformShare.share(ShareEnum.PlatformType.WX_FRIEND);
                    break;
            }
        }
    }

    protected void downloadGif(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Glide's get() blocks until the file is downloaded, which is why this runs in
                    // doInBackground; Integer.MIN_VALUE for both sides asks for the original size.
                    File imageFile = Glide.with(activity)
                            .using(new ImageRequest())
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    // Only an existing, non-empty, readable file replaces shareImagePath; on
                    // failure the exception is printed and the field keeps its old value.
                    if (imageFile != null && imageFile.exists()
                            && imageFile.length() > 0 && imageFile.canRead()) {
                        shareImagePath = imageFile.getAbsolutePath();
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
}
