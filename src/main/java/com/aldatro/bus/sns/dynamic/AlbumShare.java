/*
 * Supplies album values to the base share controller and fills the share content per platform. The
 * constructor starts a background download of the cover, so a local file path may exist later for
 * Weibo, and sets the share title from a string resource. createShareModel starts from the base
 * model and adds the cover as a local path, a URL or the launcher icon. For WeChat friends and QQ
 * it also adds text and a title. A COMPLETE share action goes to the optional listener after the
 * base class has handled it.
 */
package com.aldatro.bus.sns.dynamic;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evvenix.glide.wrapper.core.ImageRequest;
import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;
import com.bumptech.glide.Glide;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 专辑分享控制器
 */
public class AlbumShare extends BaseShareController {

    private AlbumBean album;
    /**
     * Local file path of the downloaded cover; written on the download's background thread and
     * null until that download succeeds.
     */
    private String coverPath;
    private ShareCompleteListener listener;


    public void setListener(ShareCompleteListener listener) {
        this.listener = listener;
    }

    public AlbumShare(FragmentActivity activity, AlbumBean album) {
        super(activity);
        this.album = album;
        // Checked only after the base constructor has run, since super must come first; a null
        // album throws before any download starts.
        if (album == null) {
            throw new IllegalArgumentException("Be shared object content can not be null!");
        }
        loadCoverImage(album.getCover_img());
        setTitle(activity.getString(R.string.share_title_album));
    }

    @Override
    protected String getContentId() {
        // For example, album id 42 gives "album/42".
        return "album" + "/" + album.getId();
    }

    @Override
    protected int getShareType() {
        return 3;
    }

    @Override
    protected String getShareUrl() {
        return album.getId();
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected String getContent() {
        return "这是一个神奇的专辑：[" + album.getTitle() + "]";

    }

    @Override
    protected String getOwnerId() {
        return null;
    }

    @Override
    protected ShareContent createShareModel(ShareEnum.PlatformType type) {
        ShareContent model = super.createShareModel(type);
        switch (type) {
            case SINA_WEIBO:
                // If the cover download has not finished or has failed, Weibo gets no image.
                if (!TextUtils.isEmpty(coverPath)) {
                    model.setImagePath(coverPath);
                }
                break;
            case WX_FRIEND:
            case QQ:
            case Q_ZONE: {
                if (TextUtils.isEmpty(album.getCover_img())) {
                    // Without a cover URL the launcher icon is decoded as the image.
                    model.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
                } else {
                   
                    model.setImageUrl(album.getCover_img());
                }
                String content = getContent();
                // The album description becomes the title, falling back to the generic share title
                // when empty.
                String title = album.getDescription();
                if (TextUtils.isEmpty(title)) {
                    title = activity.getString(R.string.share_title);
                }
                model.setText(content);
                model.setTitle(title);
                break;
            }
            // Other platforms not listed here keep the base model unchanged.
            case WX_MOMENTS:
                //朋友圈只设置图片
                if (TextUtils.isEmpty(album.getCover_img())) {
                    model.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
                } else {
                    model.setImageUrl(album.getCover_img());
                }
                break;
        }

        return model;
    }

    /**
     * 加载图片地址
     *
     * @param url
     */
    protected void loadCoverImage(final String url) {
        // An empty URL skips the download and leaves coverPath null.
        if (!TextUtils.isEmpty(url)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Integer.MIN_VALUE for both sizes is Glide's original-size value; get()
                        // blocks until the file is ready, which is why this runs in
                        // doInBackground.
                        File file = Glide.with(activity).using(new ImageRequest()).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        // Only an existing, readable, non-empty file is used; exceptions are
                        // printed and leave coverPath unchanged.
                        if (file != null && file.exists() && file.length() > 0 && file.canRead()) {
                            coverPath = file.getAbsolutePath();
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

    @Override
    protected void onShareAction(ShareEnum.ActionType action, ShareEnum.PlatformType type) {
        super.onShareAction(action, type);
        // Only COMPLETE reaches the listener; other actions are left to the base class.
        switch (action) {
            case COMPLETE:
                if (listener != null) {
                    listener.onComplete();
                }
                break;
        }
    }


    public interface ShareCompleteListener {
        void onComplete();
    }
}
