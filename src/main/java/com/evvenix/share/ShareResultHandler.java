/*
 * Turns share action events into toasts without closing anything. A completed share to most
 * platforms also shows a success toast. It also notifies a ShareResultCallback when the app's user
 * id is neither empty nor "0".
 */
package com.evvenix.share;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.AppGlobals;
import com.evvenix.res.R;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.utils.ToastUtils;

/**
 * 分享结果处理类
 */

public class ShareResultHandler {

    /**
     * Optional callback; while it is null, completions only show toasts.
     */
    private ShareResultCallback shareMenu;

    /**
     * @param shareMenu the shareMenu
     */
    public void setShareMenu(ShareResultCallback shareMenu) {
        this.shareMenu = shareMenu;
    }

    /**
     * Handle share response.
     *
     * @param ctx  the context
     * @param type {@link ShareEnum.ActionType}
     * @param p    {@link ShareEnum.PlatformType}
     */
    public void handleAction(Context ctx, ShareEnum.ActionType type, ShareEnum.PlatformType p) {
        // A null action type, or a null platform for COMPLETE, throws from the enum switch.
        switch (type) {
            case START:
                ToastUtils.showShortToast(ctx, ctx.getString(R.string.share_start));
                break;
            case COMPLETE:
                handlePlatformResult(ctx, p);
                break;
            case ERROR:
                ToastUtils.showLongToast(ctx, ctx.getString(R.string.share_error));
                break;
            case ERROR_EMPTY_SHARE_DATA:
                ToastUtils.showLongToast(ctx, ctx.getString(R.string.share_empty_data));
                break;
            case ERROR_EMPYT_PLATFORM:
                ToastUtils.showLongToast(ctx, ctx.getString(R.string.share_empty_platform));
                break;
            case ERROR_NO_WX_CLIENT:
                ToastUtils.showShortToast(ctx, ctx.getString(R.string.share_error_no_wx_client));
                break;
            // Unlike ShareActivity.onShareAction, this also reports a missing QZone client.
            case ERROR_NO_QZONE_CLIENT:
                ToastUtils.showShortToast(ctx, ctx.getString(R.string.share_error_no_qzone_client));
                break;
            default:
                break;
        }
    }

    private void handlePlatformResult(Context ctx, ShareEnum.PlatformType type) {
        switch (type) {
            // MORE completes with no toast and no callback; COPY_LINK only shows its copied toast.
            case MORE:
                break;
            case COPY_LINK:
                ToastUtils.showShortToast(ctx, "已复制");
                break;
            default:
                // QQ, matched by its enum name, gets no success toast but still reaches the
                // callback check below.
                if (!"QQ".equals(type.name())) {
                    ToastUtils.showShortToast(ctx, ctx.getString(R.string.share_success));
                }

                if (shareMenu != null && type != ShareEnum.PlatformType.COPY_LINK) {
                    String userId = AppGlobals.getInstance().getUserId();
                    // A userId of null, empty or "0" skips the callback; "1024" would trigger
                    // onShareFinished.
                    if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                        shareMenu.onShareFinished();
                    }
                }
                break;
        }
    }

    public interface ShareResultCallback {
        void onShareFinished();
    }

}
