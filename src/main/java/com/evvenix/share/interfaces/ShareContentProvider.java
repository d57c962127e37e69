package com.evvenix.share.interfaces;

import com.evvenix.model.ShareContent;

/**
 * A {@link ShareActionListener} that builds the content under the name createShareModel.
 */
public interface ShareContentProvider extends ShareActionListener {

    ShareContent createShareModel(ShareEnum.PlatformType type);

    @Override
    default ShareContent buildShareContent(ShareEnum.PlatformType type) {
        return createShareModel(type);
    }
}
