/*
 * Copies the content's url, else its titleUrl, else its text to the clipboard and reports COMPLETE
 * to the action listener. If all three are empty it reports ERROR_EMPTY_SHARE_DATA instead.
 */
package com.evvenix.share.platform;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.utils.ClipboardUtils;

/**
 * Copies the content's link (or its text when it has no link) to the clipboard.
 */
public class CopyPlatform extends SharePlatform {

    public CopyPlatform(Context context) {
        super(context);
    }

    @Override
    protected ShareEnum.PlatformType getType() {
        return ShareEnum.PlatformType.COPY_LINK;
    }

    @Override
    protected void share(ShareContent content) {
        // TextUtils.isEmpty treats null like "". For example, an empty url with titleUrl "x"
        // copies "x", and both links empty falls back to getText().
        String text = TextUtils.isEmpty(linkOf(content)) ? content.getText() : linkOf(content);
        if (TextUtils.isEmpty(text)) {
            report(ShareEnum.ActionType.ERROR_EMPTY_SHARE_DATA);
            return;
        }
        ClipboardUtils.copy(context, text);
        report(ShareEnum.ActionType.COMPLETE);
    }
}
