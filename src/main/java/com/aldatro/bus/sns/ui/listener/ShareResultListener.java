/*
 * Reacts to the outcome of a share. It shows a toast for each result and reports the share to the
 * server through ReportDao, using the url and type that subclasses supply. For a copy-link share,
 * a toast appears only on completion and nothing is reported. For the other platforms, the
 * platform is mapped to a code and the status is reset to idle, then raised to complete only on
 * success, before the report is sent.
 */
package com.aldatro.bus.sns.ui.listener;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.bean.BaseBean;
import com.evvenix.share.interfaces.ShareActionListener2;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.dao.ReportDao;

public abstract class ShareResultListener implements ShareActionListener2 {
    private Context context;

    public ShareResultListener(Context context) {
        this.context = context;
    }

    @Override
    public void onShareAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType) {
        if (ShareEnum.PlatformType.COPY_LINK.equals(platformType)) {
            if (ShareEnum.ActionType.COMPLETE.equals(actionType)) {
                ToastUtils.showShortToast(context, context.getString(R.string.copy_success));
            }
        } else {
            // Platforms outside the five mapped ones leave platformCode unchanged, which is 0
            // before any mapping.
            mapPlatformCode(platformType);
            shareStatus = idleStatus;
            switch (actionType) {
                case COMPLETE:
                    ToastUtils.showShortToast(context, context.getString(R.string.share_success));
                    shareStatus = completeStatus;
                    notifyShareCallback();
                    break;
                case CANCEL:
                    ToastUtils.showShortToast(context, context.getString(R.string.share_cancel));
                    notifyShareCallback();
                    break;
                case ERROR:
                    ToastUtils.showLongToast(context, context.getString(R.string.share_error));
                    notifyShareCallback();
                    break;
                case ERROR_EMPTY_SHARE_DATA:
                    ToastUtils.showLongToast(context, context.getString(R.string.share_empty_data));
                    notifyShareCallback();
                    break;
                case ERROR_EMPYT_PLATFORM:
                    ToastUtils.showLongToast(context, context.getString(R.string.share_empty_platform));
                    notifyShareCallback();
                    break;
                case ERROR_NO_WX_CLIENT:
                    ToastUtils.showShortToast(context, context.getString(R.string.share_error_no_wx_client));
                    notifyShareCallback();
                    break;
                case ERROR_NO_QZONE_CLIENT:
                    ToastUtils.showShortToast(context, context.getString(com.aldatro.bus.sns.R.string.share_error_no_qzone_client));
                    // The missing-QZone-client case shows a toast only and sends no report.
                    break;
            }
        }
    }

    private int platformCode;
    private int shareStatus;
    /**
     * Fixed values sent in the report: the request code, the per-platform codes 1 to 5, and the
     * status codes.
     */
    private final int callbackCode = 1001;
    private final int qqCode = 1;
    private final int qZoneCode = 2;
    private final int wxFriendCode = 3;
    private final int wxMomentsCode = 4;
    private final int sinaCode = 5;
    private final int completeStatus = 1;
    private final int idleStatus = 0;

    private void mapPlatformCode(ShareEnum.PlatformType platformType) {
        switch (platformType) {
            case QQ:
                platformCode = qqCode;
                break;
            case Q_ZONE:
                platformCode = qZoneCode;
                break;
            case WX_FRIEND:
                platformCode = wxFriendCode;
                break;
            case WX_MOMENTS:
                platformCode = wxMomentsCode;
                break;
            case SINA_WEIBO:
                platformCode = sinaCode;
                break;
        }
    }

    private void notifyShareCallback() {
        ReportDao reportDao = new ReportDao();
        reportDao.setListener(new AdvertDataListener() {
            @Override
            public void onSuccess(int requestCode, BaseBean bean) {

            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onError(VolleyError error, int requestCode) {

            }
        });
        String shareUrl = getShareUrl();
        int shareType = getShareType();
        // Reports only when the url is non-empty and not "0" and the share type is non-zero. For
        // example, a completed share to WX_MOMENTS sends platform code 4 and status 1. The
        // listener set on the DAO ignores every response.
        if (!TextUtils.isEmpty(shareUrl) && !"0".equals(shareUrl) && shareType != 0)
            reportDao.reportShare(callbackCode, "ShareCallBackListener",
                    shareUrl, shareType, platformCode, shareStatus, false);
    }

    public abstract int getShareType();

    public abstract String getShareUrl();
}
