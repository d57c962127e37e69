/*
 * A dialog fragment that asks the user to confirm an app download. Callers set the name,
 * description, banner URL, icon URL and listeners, then call show, which adds the fragment through
 * a transaction that tolerates state loss. When the view is created, the fragment looks up its
 * widgets and notes whether the device is on Wi‑Fi or mobile data. It then picks a day or night
 * background and fills the widgets from the stored fields via updateViews. Tapping close or
 * download dismisses it, and download first forwards the click to the caller's listener; each
 * dismissal is then passed to the dismiss listener.
 */
package com.evvenix.advert.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.advert.R;
import com.evvenix.base.ThemeHelper;
import com.evvenix.base.AppContext;
import com.evvenix.utils.NetworkUtils;
import com.bumptech.glide.Glide;

/**
 * @name 二次确认下载弹窗
 */
public class GdtDownloadDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    protected Dialog dialog;
    private TextView downloadButton;
    private TextView attentionView;
    private ImageView topBgView;
    private ImageView iconView;
    private ImageView closeButton;
    /**
     * These four values are read only by updateViews, so they should be set before show; a change
     * made after the view exists appears only after another updateViews call.
     */
    private String desc;
    private String appName;
    private String topBgUrl;
    private String iconUrl;
    private View.OnClickListener clickListener;
    protected DialogInterface.OnDismissListener dismissListener;

    private RelativeLayout downloadLayout;

    public void setOnDownloadClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener callBack) {
        dismissListener = callBack;
    }

    /**
     * Nothing happens when activity is null; the tag is fixed, so two of these dialogs shown at
     * once share the same tag.
     */
    public void show(FragmentActivity activity) {
        if (activity != null) {
            this.showFragment(activity.getSupportFragmentManager(), "dialogFragment");
        }

    }

    /**
     * commitAllowingStateLoss lets this run after the activity has saved its state, where a plain
     * commit would throw; the add can then be lost if the activity is restored.
     */
    public void showFragment(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's listener is notified after the fragment's own dismissal handling, however
        // the dialog was closed.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed so only the inflated layout shows; the window feature must be
        // requested before the dialog gets its content, which is why it is done here and not in
        // onViewCreated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment places the returned view into the
        // dialog itself.
        return inflater.inflate(R.layout.dialog_download_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fully transparent window background lets the layout's own shape drawable show instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        titleView = (TextView) view.findViewById(R.id.name);
        descView = (TextView) view.findViewById(R.id.desc);
        downloadButton = (TextView) view.findViewById(R.id.download);
        attentionView = (TextView) view.findViewById(R.id.attention);
        topBgView = (ImageView) view.findViewById(R.id.top_bg);
        iconView = (ImageView) view.findViewById(R.id.icon);
        closeButton = (ImageView) view.findViewById(R.id.close_btn);
        downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // The network type is checked once per view creation, so the note does not follow network
        // changes while the dialog stays open.
        if (NetworkUtils.isWifi(AppContext.context)) {
            attentionView.setText("您当前网络环境为wifi");
        } else {
            attentionView.setText("您当前网络环境为移动流量");
        }

        if (ThemeHelper.isNightMode()) {
            downloadLayout.setBackgroundResource(R.drawable.gdt_dialog_shape_night);
        } else {
            downloadLayout.setBackgroundResource(R.drawable.gdt_dialog_shape);
        }
        // This runs last because updateViews writes into every widget looked up above; calling it
        // before onViewCreated would reach null views.
        updateViews();

    }

    public void setName(String appName) {
        this.appName = appName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setBgUrl(String topBgUrl) {
        this.topBgUrl = topBgUrl;
    }

    public void setIcon(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    /**
     * An empty name is replaced by the placeholder, and the placeholder is kept in appName. An
     * empty description hides its view, and a later non-empty one is not made visible again. The
     * banner is shown or hidden on every call, and an empty icon URL leaves the icon the layout
     * provides.
     */
    public void updateViews() {

        if (TextUtils.isEmpty(appName)) {
            appName = "未知应用";
        }
        titleView.setText(appName);

        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(desc);
        }

        if (TextUtils.isEmpty(topBgUrl)) {
            topBgView.setVisibility(View.GONE);
        } else {
            topBgView.setVisibility(View.VISIBLE);
            // Glide is bound to the application context, so these loads are not tied to this
            // fragment's lifecycle.
            Glide.with(AppContext.context).load(topBgUrl).into(topBgView);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(AppContext.context).load(iconUrl).into(iconView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == downloadButton) {
            // Both branches dismiss; when a listener is set, it runs first and receives the
            // download button as its view.
            if (clickListener != null) {
                clickListener.onClick(v);
                dismiss();
            } else {
                dismiss();
            }
        }
    }
}
