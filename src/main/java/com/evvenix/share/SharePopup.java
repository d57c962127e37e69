/*
 * Builds a bottom share popup shown over a full-screen translucent dialog that dims the screen.
 * showDialog shows only the dialog; the dialog's show listener then opens the popup anchored to
 * the dialog's empty view, so the popup always appears after the dim layer. dismissAll closes
 * both. A popup closed on its own, for example by an outside touch, closes the dialog 200 ms later
 * and reports CANCEL. Item clicks check the network first and then map the clicked view id to a
 * platform or cancel action for the subclass.
 */
package com.evvenix.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvenix.res.R;
import com.evvenix.base.ThemeHelper;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareActionListener2;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ResourceIds;

public abstract class SharePopup implements View.OnClickListener {

    private static final String NIGHT_VIEW_TAG = "NIGHT_VIEW_TAG";
    private View contentView;

    protected PopupWindow popupWindow;
    protected Context context;
    private Dialog dialog;
    private View dimView;
    /**
     * Created with the looper of the constructing thread, so the popup must be built on a thread
     * that has one, normally the main thread; it only runs the delayed dialog close.
     */
    private Handler handler = new Handler();
    protected ShareActionListener shareCallback;
    protected ShareActionListener2 actionListener;
    RelativeLayout rootLayout;

    /**
     * @param context the context
     */
    protected SharePopup(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        // The last argument makes the popup focusable, which lets its content view receive the
        // MENU key handled below.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.root_v);
        // Runs after popupWindow is assigned, so applyTheme also sets the popup's background
        // color.
        applyTheme();
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        popupWindow.setAnimationStyle(ResourceIds.getStyleId(context, "popup_anim"));
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first press of the MENU key closes the menu; repeats, key-ups and other
                // keys return false so normal handling goes on.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissAll();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reached when the popup closes while the dialog is still up, such as after an
                // outside touch. After 200 ms the dialog closes and the subclass gets CANCEL. When
                // dismissAll ran, the dialog is already hidden and nothing is posted.
                if (dialog != null && dialog.isShowing()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            onOtherAction(ShareEnum.Other.CANCEL);
                        }
                    }, 200);
                }
            }
        });
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        final View emptyView = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "empty"), null);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim amount of 0.7 with FLAG_DIM_BEHIND darkens the activity behind the translucent
        // dialog.
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(emptyView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // showAtLocation takes its window token from emptyView, which belongs to the
                // dialog, so this can only run once the dialog's window exists.
                if (popupWindow != null) {
                    popupWindow.showAtLocation(emptyView, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        // All eight items, cancel included, send their clicks to this object's onClick.
        bindClickListeners();

    }

    private void bindClickListeners() {
        contentView.findViewById(ResourceIds.getViewId(context, "sns_wx_friend_layout")).setOnClickListener(this);
        contentView.findViewById(ResourceIds.getViewId(context, "sns_wx_moments_layout")).setOnClickListener(this);
        contentView.findViewById(ResourceIds.getViewId(context, "sns_qq_layout")).setOnClickListener(this);
        contentView.findViewById(ResourceIds.getViewId(context, "sns_qq_zone_layout")).setOnClickListener(this);
        contentView.findViewById(ResourceIds.getViewId(context, "sns_weibo_layout")).setOnClickListener(this);
        contentView.findViewById(ResourceIds.getViewId(context, "copy_link_layout")).setOnClickListener(this);
        contentView.findViewById(ResourceIds.getViewId(context, "sns_more_layout")).setOnClickListener(this);
        contentView.findViewById(ResourceIds.getViewId(context, "cancel_share")).setOnClickListener(this);
    }

    /**
     * Dismiss the menu
     */
    protected void dismissAll() {
        // The dialog closes first, so when the popup's dismiss listener runs it sees the dialog
        // hidden and does not post a delayed CANCEL.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Show the dim dialog; the popup is shown once the dialog appears
     */
    protected void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Set the share callback.
     *
     * @param listener {@link ShareActionListener}
     */
    public void setShareCallback(ShareActionListener listener) {
        shareCallback = listener;
    }

    public void setActionListener(ShareActionListener2 listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (context == null) {
            return;
        }
        // Without a network the error is shown and both windows close; no platform or cancel
        // action fires, so no cancel listener is called on this path.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNetworkError(context);
            dismissAll();
        } else {
            // View ids are resolved by name on every click; an id that matches none of them does
            // nothing.
            if (v.getId() == ResourceIds.getViewId(context, "sns_wx_friend_layout")) {
                onPlatformAction(ShareEnum.PlatformType.WX_FRIEND);
            } else if (v.getId() == ResourceIds.getViewId(context, "sns_wx_moments_layout")) {
                onPlatformAction(ShareEnum.PlatformType.WX_MOMENTS);
            } else if (v.getId() == ResourceIds.getViewId(context, "sns_qq_zone_layout")) {
                onPlatformAction(ShareEnum.PlatformType.Q_ZONE);
            } else if (v.getId() == ResourceIds.getViewId(context, "sns_weibo_layout")) {
                onPlatformAction(ShareEnum.PlatformType.SINA_WEIBO);
            } else if (v.getId() == ResourceIds.getViewId(context, "sns_more_layout")) {
                onPlatformAction(ShareEnum.PlatformType.MORE);
            } else if (v.getId() == ResourceIds.getViewId(context, "cancel_share")) {
                onOtherAction(ShareEnum.Other.CANCEL);
            } else if (v.getId() == ResourceIds.getViewId(context, "sns_qq_layout")) {
                onPlatformAction(ShareEnum.PlatformType.QQ);
            } else if (v.getId() == ResourceIds.getViewId(context, "copy_link_layout")) {
                onPlatformAction(ShareEnum.PlatformType.COPY_LINK);
            }
        }
    }

    /**
     * On click on platform item
     *
     * @param type
     */
    protected abstract void onPlatformAction(ShareEnum.PlatformType type);

    /**
     * On click on other item
     *
     * @param other
     */
    protected abstract void onOtherAction(ShareEnum.Other other);

    /**
     * A platform item has been selected to share
     *
     * @param type Platform type
     */
    public abstract void onPlatformSelected(ShareEnum.PlatformType type);

    /**
     * @return the popup window
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * @return the context
     */
    protected Context getContext() {
        return context;
    }

    public void applyTheme() {
        // Sets the panel, cancel item and divider backgrounds from theme attributes, and the popup
        // background from color_popup_window; the popup part is skipped while popupWindow is null.
        ThemeHelper.applyBackgroundAttr(R.attr.bg_popup, contentView.findViewById(R.id.popup_layout));
        ThemeHelper.applyBackgroundAttr(R.attr.bg_list_item, contentView.findViewById(R.id.cancel_share));
        ThemeHelper.applyBackgroundAttr(R.attr.bg_divider, contentView.findViewById(R.id.divider_line));
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(ThemeHelper.resolveColorAttr(context, R.attr.color_popup_window)));
        }
    }
}
