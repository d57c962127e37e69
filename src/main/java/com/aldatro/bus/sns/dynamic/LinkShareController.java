/*
 * Shares one fixed external link: buildShareUrl ignores the ID and returns the URL given to the
 * constructor, so the base model's URL and the browser action both use it. Because getTitle is
 * empty, the base falls back to that URL as the title. createShareModel then adds the launcher
 * icon and per-platform text on top of the base model.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;
import com.aldatro.bus.sns.R;

public class LinkShareController extends BaseShareController {

    private String shareUrl;

    public LinkShareController(FragmentActivity activity, String shareUrl) {
        super(activity);
        this.shareUrl = shareUrl;
        // No dialog exists yet at this point, so setTitle only stores the message for the first
        // show.
        setTitle("分享链接");
    }

    @Override
    protected ShareContent createShareModel(ShareEnum.PlatformType platformType) {
        ShareContent shareContent = super.createShareModel(platformType);

        switch (platformType) {
            case WX_FRIEND:
            case QQ:
            case Q_ZONE:
                Bitmap srcImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareContent.setImageBitmap(srcImage);
                // Replaces the title taken from the URL with the fixed getContent text, and the
                // base text with a fixed sentence.
                shareContent.setTitle(getContent());
                shareContent.setText("我在这里发现了一个好玩的东西，来看看");
                break;
            case WX_MOMENTS:
                Bitmap srcImage2 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareContent.setImageBitmap(srcImage2);
                break;
            case SINA_WEIBO:
                // Builds an android.resource URI from the icon's package, type and entry names;
                // getPath keeps only the "/type/entry" part.
                Uri uri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + activity.getResources().getResourcePackageName(R.drawable.ic_launcher) + "/" + activity.getResources().getResourceTypeName(R.drawable.ic_launcher) + "/" + activity.getResources().getResourceEntryName(R.drawable.ic_launcher));
                shareContent.setImagePath(uri.getPath());
                break;
        }
        return shareContent;
    }

    @Override
    protected String buildShareUrl(String id) {
        return shareUrl;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected String getContent() {
        return "快上车，没时间解释了！";
    }

    @Override
    protected String getShareUrl() {
        return null;
    }

    @Override
    protected int getShareType() {
        return 4;
    }

    @Override
    protected String getContentId() {
        return null;
    }

    @Override
    protected String getOwnerId() {
        return null;
    }
}
