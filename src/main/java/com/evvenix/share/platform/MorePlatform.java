/*
 * Builds a plain-text ACTION_SEND intent from the content and opens the system chooser. COMPLETE
 * is reported as soon as the chooser is started, so the listener learns nothing of what the user
 * then picks or sends.
 */
package com.evvenix.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Hands the content (title as subject; text and link as the message) to the system share
 * chooser.
 */
public class MorePlatform extends SharePlatform {

    public MorePlatform(Context context) {
        super(context);
    }

    @Override
    protected ShareEnum.PlatformType getType() {
        return ShareEnum.PlatformType.MORE;
    }

    @Override
    protected void share(ShareContent content) {
        String link = linkOf(content);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.getText())) {
            text.append(content.getText());
        }
        if (!TextUtils.isEmpty(link)) {
            // Text and link are joined by one space only when both exist. Text "Hi" with link "u"
            // gives "Hi u", while a link alone gives "u" with no leading space.
            text.append(text.length() > 0 ? " " : "").append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(content.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, content.getTitle());
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        report(ShareEnum.ActionType.COMPLETE);
    }
}
