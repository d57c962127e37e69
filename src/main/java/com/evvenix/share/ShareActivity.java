/*
 * Activity that sets no content view; it reads share fields from its launching intent, opens the
 * share menu at once and finishes when the flow ends. It registers itself as the menu's action
 * listener, so onShareAction receives start, cancel, completion and error events and turns them
 * into toasts and finish calls. buildShareContent builds a ShareContent for a given platform from
 * the stored fields. Cancelling the menu before any platform starts, or the activity stopping,
 * also finishes it.
 */
package com.evvenix.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.evvenix.res.R;
import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareActionListener2;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.utils.ToastUtils;

public class ShareActivity extends Activity implements ShareActionListener, ShareActionListener2 {

    private ShareManager shareManager = null;
    /**
     * getStringExtra replaces these empty defaults and yields null for a missing extra, so every
     * later check uses TextUtils.isEmpty to treat null and empty alike.
     */
    private String title = "";
    private String content = "";
    private String titleUrl = "";
    private String url = "";
    private String site = "";
    private String siteUrl = "";
    private Bitmap shareBitmap;
    private String imageUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before the window decor is created; the activity only hosts the share
        // dialog and popup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent() != null) {
            title = getIntent().getStringExtra("TITLE");
            content = getIntent().getStringExtra("CONTENT");
            titleUrl = getIntent().getStringExtra("TITLE_URL");
            url = getIntent().getStringExtra("URL");
            site = getIntent().getStringExtra("SITE");
            siteUrl = getIntent().getStringExtra("SITE_URL");
            shareBitmap = (Bitmap) getIntent().getParcelableExtra("BITMAP");
            imageUrl = getIntent().getStringExtra("IMAGE_URL");
        }
        shareManager = new ShareManager(this);
        shareManager.setActionListener(this);
        // ShareMenu calls this only for a cancel made before any platform has started; the
        // isFinishing check avoids a second finish.
        shareManager.getMenu().setCancelListener(new ShareMenu.ShareCancelListener() {
            @Override
            public void onCancel(ShareEnum.Other other) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        // Shows the dim dialog, which in turn shows the share popup.
        shareManager.share();
    }

    @Override
    public ShareContent buildShareContent(ShareEnum.PlatformType type) {
        ShareContent sc = new ShareContent();
        if (!TextUtils.isEmpty(title)) {
            sc.setTitle(title);
        }
        if (TextUtils.isEmpty(content)) {
            sc.setText(getResources().getString(R.string.share_title));
        } else {
            sc.setText(content);
        }
        switch (type) {
            case WX_MOMENTS:
                sc.setTitle(getResources().getString(R.string.share_title));
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(titleUrl)) {
            sc.setTitleUrl(titleUrl);
        }
        if (!TextUtils.isEmpty(url)) {
            sc.setUrl(url);
        }
        sc.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        if (!TextUtils.isEmpty(site)) {
            sc.setSite(site);
        }
        if (!TextUtils.isEmpty(siteUrl)) {
            sc.setSiteUrl(siteUrl);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            sc.setImageUrl(imageUrl);
        }
        return sc;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on every stop means the activity does not outlive going to the background, for
        // example when another app comes to the front.
        finish();
    }

    @Override
    public void onShareAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType type) {
        switch (actionType) {
            // START only shows a toast and leaves the activity open; every other handled type ends
            // with finish, and unlisted types such as ERROR_NO_QZONE_CLIENT do nothing.
            case START:
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_start));
                break;
            case CANCEL:
                finish();
                break;
            case COMPLETE:
                onShareComplete(type);
                finish();
                break;
            case ERROR_NO_WX_CLIENT:
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_error_no_wx_client));
                shareManager.getMenu().dismissAll();
                finish();
                break;
            case ERROR_EMPYT_PLATFORM:
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.share_empty_platform));
                finish();
                break;
            case ERROR_EMPTY_SHARE_DATA:
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.share_empty_data));
                finish();
                break;
            case ERROR:
                ToastUtils.showLongToast(getApplicationContext(), getString(R.string.share_error));
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * MORE completes silently; COPY_LINK shows copy_success and every other platform shows
     * share_success.
     */
    private void onShareComplete(ShareEnum.PlatformType platformType) {
        switch (platformType) {
            case MORE:
                break;
            case COPY_LINK:
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.copy_success));
                finish();
                break;
            default:
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_success));
                finish();
                break;
        }
    }
}
