/*
 * Runs a share popup and passes the chosen platform to a ShareManager. The constructor builds four
 * listeners and then gives the share callback and a content provider to the ShareManager. show and
 * setPositionAndShow open the ShareDialog again, and its clicks reach dialogActionListener, which
 * routes them to the on...Click hooks. A platform hook closes the dialog and calls share, and the
 * provider answers through createShareModel, which reads the abstract getters that subclasses
 * fill. The title field, position and the dialog instances are state shared between these calls,
 * and checkLogin and checkNetwork are protected guards for subclasses.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evvenix.AppState;
import com.evvenix.base.AppManager;
import com.evvenix.model.ShareContent;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareActionListener2;
import com.evvenix.share.interfaces.ShareContentProvider;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.dialog.ShareDialog;
import com.aldatro.bus.sns.ui.listener.IShareDialogListener;
import com.aldatro.bus.sns.ui.listener.ShareResultListener;

public abstract class BaseShareController {

    protected FragmentActivity activity;
    protected ShareManager platformShare;
    /**
     * 点击的当前view项
     */
    protected int position;
    /**
     * Dialog message set through setTitle and applied on every updateShareDialog. It is separate
     * from the abstract getTitle, which feeds the share content.
     */
    private String title;
    private ItemTextListener loginListener;
    private ShareActionListener2 shareCallback;
    private ShareContentProvider modelProvider;
    /**
     * Kept across show calls: a visible dialog is dismissed and shown again on the same instance,
     * while a hidden or absent one is replaced by a new instance.
     */
    private ShareDialog shareDialog;
    protected IShareDialogListener dialogListener;
    private IShareDialogListener dialogActionListener;
    /**
     * Most recent login dialog; checkLogin replaces it each time the user is found logged out.
     */
    private ThirdLoginDialog loginDialog;

    protected final int requestCodeLogin = 1001;
    protected final int requestCodeShare = 1002;
    protected final int requestCodeDialog = 1003;
    protected final int resultCodeLogin = 2001;
    protected final int resultCodeShare = 2002;

    public BaseShareController(FragmentActivity activity) {
        this.activity = activity;
        // The listeners must exist before the ShareManager is built, because it receives
        // shareCallback and modelProvider right after; in the other order it would be handed
        // nulls.
        initLoginListener();
        // The provider only forwards to createShareModel when it is asked, so subclass fields
        // assigned after super, such as a link URL, are already set by share time.
        initModelProvider();
        initDialogActionListener();
        initShareCallback();
        platformShare = new ShareManager(activity);
        platformShare.setActionListener(shareCallback);
        platformShare.setShareContentProvider(modelProvider);
    }

    /**
     * 设置position并弹出对话框
     *
     * @param position 当前项的位置
     */
    public void setPositionAndShow(int position) {
        // Stored before show so that updateShareDialog passes it to showAt.
        this.position = position;
        show();
    }

    public void show() {
        updateShareDialog();
    }

    /**
     * 设置对话框监听器
     */
    public void setDialogListener(IShareDialogListener listener) {
        this.dialogListener = listener;
    }

    private void initLoginListener() {
        // Login dialog results arrive here later and are forwarded to the overridable
        // onLoginSuccess and onLoginFailed hooks.
        this.loginListener = new ItemTextListener() {

            @Override
            public void onSelect(int which, String message) {
                onLoginSuccess(which, message);
            }

            @Override
            public void onCancel(int which, String message) {
                onLoginFailed(which, message);
            }
        };
    }

    private void initModelProvider() {
        modelProvider = new ShareContentProvider() {

            @Override
            public ShareContent createShareModel(ShareEnum.PlatformType platformType) {
                return BaseShareController.this.createShareModel(platformType);
            }
        };
    }

    private void initDialogActionListener() {
        // Sends each dialog action to the hook of the same name with the same position; actions
        // not listed fall to default and are ignored.
        dialogActionListener = new ShareDialogListenerAdapter() {

            @Override
            public void onShareAction(int position, IShareDialogListener.ShareDialogAction action) {
                super.onShareAction(position, action);

                switch (action) {
                    case CLICK_WX_FRIEND:
                        onWxFriendClick(position);
                        break;
                    case CLICK_WX_MOMENTS:
                        onWxMomentsClick(position);
                        break;
                    case CLICK_QQ:
                        onQqClick(position);
                        break;
                    case CLICK_Q_ZONE:
                        onQZoneClick(position);
                        break;
                    case CLICK_SINA:
                        onSinaClick(position);
                        break;
                    case CLICK_COPY:
                        onCopyClick(position);
                        break;
                    case CLICK_BROWSER:
                        onBrowserClick(position);
                        break;
                    case CLICK_COLLECTION:
                        onCollectClick(position);
                        break;
                    case CLICK_REPORT:
                        onReportClick(position);
                        break;
                    case CLICK_DELETE:
                        onDeleteClick(position);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 创建分享的数据模型
     */
    protected ShareContent createShareModel(ShareEnum.PlatformType type) {
        ShareContent shareContent = new ShareContent();
        // Share type 4 is set for every platform, and the switch below only adds fields.
        shareContent.setShareType(4);

        String title = getTitle();
        // An empty title falls back to the share URL, and a longer one keeps only its first 40
        // characters, so a 55-character title becomes characters 0 to 39.
        if (TextUtils.isEmpty(title)) {
            title = buildShareUrl(getContentId());
        } else if (title.length() > 40) {
            title = title.substring(0, 40);
        }
        // Content comes from getContent; a null or empty value becomes an empty string, and the
        // 40-character cuts below trim a longer body.
        String content = getContent();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        String url = buildShareUrl(getContentId());

        // These three platforms get the title, the trimmed text and the URL.
        switch (type) {
            case WX_FRIEND:
            case QQ:
            case Q_ZONE:
                if (content.length() > 40) {
                    content = content.substring(0, 40);
                }
                shareContent.setTitle(title);
                shareContent.setText(content);
                shareContent.setUrl(url);
                break;
            case WX_MOMENTS:
                if (content.length() > 40) {
                    content = content.substring(0, 40);
                }
                shareContent.setTitle(title);
                shareContent.setUrl(url);
                break;
            case SINA_WEIBO:
                if (content.length() > 40) {
                    content = content.substring(0, 40);
                }
                shareContent.setTitle(title);
                shareContent.setUrl(url);
                // The share_sina_content resource is used as a format string with the title as its
                // only argument.
                shareContent.setText(String.format(activity.getResources().getString(R.string.share_sina_content), title));
                break;
            // Copy link needs only the URL, so title and text stay unset.
            case COPY_LINK:
                shareContent.setUrl(url);
                break;
            // Any other platform returns a model with only the share type set.
            default:
                break;
        }
        return shareContent;
    }

    /**
     * 根据分享内容ID拼接分享的URL。
     *
     * @param id 分享内容的ID，为空或为0时返回站点地址
     */
    protected String buildShareUrl(String id) {
        String siteUrl = activity
                .getString(R.string.share_about_siteurl);

        String aboutUrl;
        // Version "1" selects the pp site resource and "3" the test one. Any other value,
        // including null because equals is called on the literal, keeps the normal site URL.
        if ("1".equals(AppState.getVersion()))
            aboutUrl = activity
                    .getString(R.string.share_about_siteurl_pp);
        else if ("3".equals(AppState.getVersion()))
            aboutUrl = activity
                    .getString(R.string.share_about_siteurl_test);
        else
            aboutUrl = siteUrl;

        // For example, id "25" gives base + "/25", while null, "" or "0" leave the base unchanged.
        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
            aboutUrl = aboutUrl + "/" + id;
        }
        return aboutUrl;
    }

    /**
     * 检查网络
     */
    protected boolean checkNetwork() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
        // A false result comes with a short toast, so callers only need to check the boolean.
        if (!isNetworkAvailable) {
            ToastUtils.showShortToast(activity, "网络连接已断开，请稍候重试");
        }
        return isNetworkAvailable;
    }

    /**
     * 检查是否登录，未登录时弹出登录框
     *
     * @param requestCode 登录回调中带回的请求码
     */
    protected boolean checkLogin(int requestCode) {
        // Returns at once. When it returns false, the outcome arrives later through loginListener
        // together with the given requestCode.
        boolean isLogin = AppManager.getInstance().getUserProvider()
                .isLoggedIn();
        if (!isLogin) {
            // A login dialog that is still showing is closed first, so only one is on screen.
            if (loginDialog != null && loginDialog.isShowing2()) {
                loginDialog.dismiss();
            }
            loginDialog = new ThirdLoginDialog();
            loginDialog.show(activity);
            loginDialog.setLoginCallback(loginListener, requestCode);
        }
        return isLogin;
    }

    private void initShareCallback() {
        // Forwards URL and type queries to the abstract getters. After the base listener has
        // handled a result, it calls this class's onShareAction hook.
        shareCallback = new ShareResultListener(activity) {

            @Override
            public String getShareUrl() {
                return BaseShareController.this.getShareUrl();
            }

            @Override
            public int getShareType() {
                return BaseShareController.this.getShareType();
            }

            @Override
            public void onShareAction(ShareEnum.ActionType action, ShareEnum.PlatformType platform) {
                super.onShareAction(action, platform);
                BaseShareController.this.onShareAction(action, platform);
            }
        };
    }

    /**
     * 分享结果回调
     */
    protected void onShareAction(ShareEnum.ActionType action, ShareEnum.PlatformType platform) {
    }

    private void updateShareDialog() {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        } else {
            shareDialog = new ShareDialog();
            shareDialog.setListener(dialogActionListener);
        }
        // The dialog is shown first and configured afterwards; its message comes from the title
        // field, not from getTitle.
        shareDialog.showAt(activity, position);
        shareDialog.setMessage(title);
        final boolean localVisible = shouldShowPlatforms();

        // The value of shouldShowPlatforms is passed as it is to setHideShare.
        shareDialog.setHideShare(localVisible);

        // Only when it is false are three more flags set: setHideDelete gets
        // isReportable(getOwnerId()), setCollected gets isReportVisible and setHideReport gets
        // isDeleteVisible.
        if (!localVisible) {
            shareDialog.setHideDelete(isReportable(getOwnerId()));
            shareDialog.setCollected(isReportVisible());
            shareDialog.setHideReport(isDeleteVisible());
        }

        // Set on every show from isCollectVisible, whatever shouldShowPlatforms returned.
        shareDialog.setHideCopy(isCollectVisible());
    }

    /**
     * 改变分享框的title
     */
    protected void setTitle(String title) {
        // Updates an existing dialog at once, and the stored value is used again by the next show.
        if (shareDialog != null) {
            shareDialog.setMessage(title);
        }
        this.title = title;
    }

    /**
     * 传给分享框的分享平台开关，为false时还会设置删除、收藏和举报项，默认为true
     */
    protected boolean shouldShowPlatforms() {
        return true;
    }

    /**
     * 判断是否隐藏删除项
     */
    protected boolean isReportable(String userId) {
        // True when the owner ID is empty, or when it differs from the current valid user ID and
        // the user is not an admin. Owner "7" viewed by user "7" gives false, by a non-admin user
        // "9" gives true, and by an admin gives false.
        return TextUtils.isEmpty(userId)
                || (!userId.equals(AppManager.getInstance()
                .getUserProvider().getValidUserId()) && !AppManager
                .getInstance().getUserProvider().isAdmin());
    }

    /**
     * 传给分享框的举报项开关，默认为false
     */
    protected boolean isDeleteVisible() {
        return false;
    }

    /**
     * 传给分享框的复制链接项开关，默认为false
     */
    protected boolean isCollectVisible() {
        return false;
    }

    /**
     * 传给分享框的收藏状态，默认为false
     */
    protected boolean isReportVisible() {
        return false;
    }

    protected abstract String getTitle();

    protected abstract String getContent();

    protected abstract String getShareUrl();

    protected abstract int getShareType();

    protected abstract String getContentId();

    protected abstract String getOwnerId();

    /**
     * 分享到微信好友
     */
    protected void onWxFriendClick(int position) {
        // Each platform hook closes the dialog before share, and the provider builds that
        // platform's model through createShareModel.
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
        platformShare.share(ShareEnum.PlatformType.WX_FRIEND);
    }

    /**
     * 分享到朋友圈
     */
    protected void onWxMomentsClick(int position) {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
        platformShare.share(ShareEnum.PlatformType.WX_MOMENTS);
    }

    /**
     * qq好友
     */
    protected void onQqClick(int position) {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
        platformShare.share(ShareEnum.PlatformType.QQ);

    }

    /**
     * 分享到空间
     */
    protected void onQZoneClick(int position) {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
        platformShare.share(ShareEnum.PlatformType.Q_ZONE);

    }

    /**
     * 分享到新浪微博
     */
    protected void onSinaClick(int position) {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
        platformShare.share(ShareEnum.PlatformType.SINA_WEIBO);

    }

    /**
     * 复制链接
     */
    protected void onCopyClick(int position) {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }

        platformShare.share(ShareEnum.PlatformType.COPY_LINK);
    }

    /**
     * 收藏
     */
    protected void onCollectClick(int position) {
        // The base collect and delete hooks only close the dialog.
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
    }

    /**
     * 删除
     */
    protected void onDeleteClick(int position) {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
    }

    /**
     * 关闭分享框
     */
    @Deprecated
    protected void hideShareDialog(boolean isCollect) {
        dismissShareDialog();
    }

    /**
     * 举报
     */
    protected void onReportClick(int position) {
        // Only closes the dialog and shows the accepted toast; no request is sent here.
        dismissShareDialog();
        ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.share_report_accepted));
    }

    /**
     * 浏览器打开
     */
    protected void onBrowserClick(int position) {
        dismissShareDialog();
        // Opens the same URL the shares use, through an ACTION_VIEW intent started by
        // ActivityLauncher.
        String aboutUrl = buildShareUrl(getContentId());

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(aboutUrl);
        intent.setData(content_url);
        ActivityLauncher.startActivity(activity, intent);
    }

    protected void onLoginSuccess(int which, String message) {
        // The base login hooks only close the login dialog.
        if (loginDialog != null && loginDialog.isShowing2()) {
            loginDialog.dismiss();
        }

    }

    protected void onLoginFailed(int which, String message) {
        if (loginDialog != null && loginDialog.isShowing2()) {
            loginDialog.dismiss();
        }
    }

    protected void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing2()) {
            shareDialog.dismiss();
        }
    }
}
