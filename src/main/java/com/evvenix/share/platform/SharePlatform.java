package com.evvenix.share.platform;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.model.ShareContent;
import com.evvenix.share.DefaultShareProvider;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareActionListener2;
import com.evvenix.share.interfaces.ShareEnum;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * One share to one platform, as the share menu starts it: the content comes from the share
 * callback (or from the context when it is a {@link ShareActionListener}), the outcome goes to
 * the action listener.
 */
public abstract class SharePlatform {

    protected final Context context;
    private ShareActionListener shareCallback;
    private ShareActionListener2 actionListener;

    protected SharePlatform(Context context) {
        this.context = context;
    }

    public void setShareCallback(ShareActionListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setActionListener(ShareActionListener2 actionListener) {
        this.actionListener = actionListener;
    }

    public void share() {
        ShareActionListener source = shareCallback;
        if (source == null && context instanceof ShareActionListener) {
            source = (ShareActionListener) context;
        }
        ShareContent content = source == null ? null : source.buildShareContent(getType());
        if (content == null) {
            report(ShareEnum.ActionType.ERROR_EMPTY_SHARE_DATA);
        } else {
            share(content);
        }
    }

    protected abstract ShareEnum.PlatformType getType();

    protected abstract void share(ShareContent content);

    protected void report(ShareEnum.ActionType action) {
        if (actionListener != null) {
            actionListener.onShareAction(action, getType());
        }
    }

    /** The link the content points to: url, else titleUrl. */
    protected static String linkOf(ShareContent content) {
        return TextUtils.isEmpty(content.getUrl()) ? content.getTitleUrl() : content.getUrl();
    }

    /**
     * Shares through the share SDK's platform of this type. noClient is reported instead when
     * the platform needs its client app and it is not installed (null: the SDK shares without it).
     */
    protected void shareWithSdk(ShareContent content, ShareEnum.ActionType noClient) {
        Platform platform = ShareSDK.getPlatform(DefaultShareProvider.sdkName(getType()));
        if (platform == null) {
            report(ShareEnum.ActionType.ERROR_EMPYT_PLATFORM);
            return;
        }
        if (noClient != null && !platform.isClientValid()) {
            report(noClient);
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(content.getTitle());
        params.setText(content.getText());
        params.setTitleUrl(content.getTitleUrl());
        params.setUrl(content.getUrl());
        params.setImageUrl(content.getImageUrl());
        params.setImagePath(content.getImagePath());
        params.setImageData(content.getImageBitmap());
        params.setSite(content.getSite());
        params.setSiteUrl(content.getSiteUrl());
        params.setShareType(shareTypeOf(content));
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                report(ShareEnum.ActionType.COMPLETE);
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                report(ShareEnum.ActionType.ERROR);
            }

            @Override
            public void onCancel(Platform p, int action) {
                report(ShareEnum.ActionType.CANCEL);
            }
        });
        report(ShareEnum.ActionType.START);
        platform.share(params);
    }

    /** The share type set on the content, else a web page when there is a link, else an image or text. */
    private static int shareTypeOf(ShareContent content) {
        if (content.getShareType() != 0) {
            return content.getShareType();
        }
        if (!TextUtils.isEmpty(linkOf(content))) {
            return Platform.SHARE_WEBPAGE;
        }
        boolean image = content.getImageBitmap() != null || !TextUtils.isEmpty(content.getImageUrl())
                || !TextUtils.isEmpty(content.getImagePath());
        return image ? Platform.SHARE_IMAGE : Platform.SHARE_TEXT;
    }
}
