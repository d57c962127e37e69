/*
 * Feed-item menu with report, dislike and delete actions, built on BasePopupWindow, which decides
 * whether showAbove or showBelow runs. Both show methods set margins on content_layout so the
 * bubble lines up with the target's right edge, then show the full-screen window at the decor view
 * origin. setData must be called before showing: it stores position and item, derives trendsId,
 * and hides delete unless the user owns the item or is an admin. The popup is its own DAO
 * listener, but only request code 1003 (delete) is handled; the dislike request with code 0 gets
 * no reaction.
 */
package com.aldatro.bus.sns.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;

import java.util.HashMap;

public class UnlikePopup extends BasePopupWindow implements View.OnClickListener, AdvertDataListener {

    private static final String TAG = UnlikePopup.class.getSimpleName();
    private View reportView;
    private View dislikeView;
    private View deleteView;
    private UnlikeListener listener;
    private DeleteDialog deleteDialog;
    private DynamicDao dynamicDao;
    private String trendsId;
    private int position;
    private DynamicListBean.DataBean data;

    public UnlikePopup(Context context) {
        // The base constructor has already inflated contentView, so the lookups below find their
        // children; this private initView is separate from the base one and both run.
        super(context);
        initView();
        dynamicDao = new DynamicDao();
        dynamicDao.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_unlike;
    }

    @Override
    protected int getOffsetHeight() {
        // 70dp is both the base class's threshold and the bubble height assumed by showAbove.
        return DensityUtils.dip2px(context, 70);
    }

    @Override
    protected void showBelow(View target) {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // Example: target at y 500, height 100 gives bottom 600; on API 21+ a 50px status bar
        // makes the top margin 550.
        int bottom = location[1] + target.getHeight();
        if (Build.VERSION.SDK_INT >= 21) {
            bottom -= DensityUtils.getStatusBarHeight((Activity) context);
        }
        // Right margin = screen width - target left - target width, e.g. 1080 - 700 - 300 = 80, so
        // the bubble's right edge meets the target's right edge.
        int right = DensityUtils.getScreenWidth((Activity) context) - location[0] -
                target.getWidth();
        View contentLayout = contentView.findViewById(R.id.content_layout);
        contentLayout.setBackgroundResource(R.drawable.ksc_baitishi_bg_down_r);
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).setMargins(0, bottom, right, 0);
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void showAbove(View target) {

        int[] location = new int[2];
        // Window coordinates here; the top margin is the target's top minus 70dp, so the bubble
        // ends where the target begins.
        target.getLocationInWindow(location);
        // This local Activity hides the context field inside the method.
        Activity context = (Activity) this.context;
        int top = location[1] - DensityUtils.dip2px(this.context, 70);
        if (Build.VERSION.SDK_INT >= 21) {
            top -= DensityUtils.getStatusBarHeight(context);
        }
        int right = DensityUtils.getScreenWidth(context) - location[0] -
                target.getWidth();
        View contentLayout = contentView.findViewById(R.id.content_layout);
        contentLayout.setBackgroundResource(R.drawable.ksc_baitishi_bg_up_r);
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).setMargins(0, top, right, 0);
        showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private void initView() {
        reportView = contentView.findViewById(R.id.close_report);
        dislikeView = contentView.findViewById(R.id.close_dislike);
        deleteView = contentView.findViewById(R.id.close_delete);
        reportView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public void setListener(UnlikeListener listener) {
        this.listener = listener;
    }

    public void setData(int position, DynamicListBean.DataBean data) {
        this.position = position;
        this.data = data;
        // Null data gives an empty trendsId and never counts as mine, but admins still see delete.
        trendsId = data != null ? data.getId() : "";
        boolean isMine = data != null && data.getUser_id() != null && data.getUser_id().equals(AppManager.getInstance().getUserProvider().getValidUserId());
        boolean isAdmin = AppManager.getInstance().getUserProvider().isAdmin();
        boolean isNeedShowDelete = isAdmin || isMine;
        deleteView.setVisibility(isNeedShowDelete ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_report) {
            ToastUtils.showShortToast(context, "举报已受理");
            dismiss();
        } else if (id == R.id.close_dislike) {
            // The listener and toast fire at once, without waiting for the dislike response.
            sendDislike();
            if (listener != null) {
                listener.onUnlikeChanged(position, data);
            }
            ToastUtils.showShortToast(context, "小的明白了！");
            dismiss();
        } else if (id == R.id.close_delete) {
            // The popup closes before the confirmation dialog opens.
            dismiss();
            showDeleteDialog();
        }
    }

    private void sendDislike() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("params[trends_id]", trendsId);
        dynamicDao.trendsDislike(parameter, 0, TAG);
    }

    private void showDeleteDialog() {
        // A dialog still showing is closed and reused; otherwise a new one is created, and both
        // paths get a fresh confirm listener.
        if (deleteDialog != null && deleteDialog.isShowing2()) {
            deleteDialog.dismiss();
        } else {
            deleteDialog = new DeleteDialog();
        }
        deleteDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDynamic();
            }
        });
        deleteDialog.show((FragmentActivity) context);
    }

    private void deleteDynamic() {
        // An empty trendsId (from null data) only toasts that the item is already deleted; no
        // request is sent.
        if (TextUtils.isEmpty(trendsId)) {
            ToastUtils.showShortToast(context, "动态已删除");
            return;
        }

        // Request code 1003 is the one matched in the callbacks below.
        dynamicDao.deleteDynamic(1003, TAG, trendsId, false);
    }

    @Override
    public void onStart(int requestCode) {
        // Callbacks are ignored once the Activity is finishing, so no toast or dialog is touched
        // on a closing screen.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 1003:
                dismissDeleteDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Switches the still-open dialog into its loading state instead of closing it.
     */
    private void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing2()) {
            deleteDialog.showLoading();
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean data) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 1003:
                ToastUtils.showShortToast(context, "动态删除成功");
                if (deleteDialog != null && deleteDialog.isShowing2()) {
                    deleteDialog.dismiss();
                }
                if (listener != null) {
                    // The listener gets the same position and item stored by setData.
                    listener.onUnlikeChanged(position, this.data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 1003:
                if (deleteDialog != null && deleteDialog.isShowing2()) {
                    deleteDialog.dismiss();
                }
                // No network takes precedence, then server code "603" shows dynamic_not_exist; any
                // other case shows the server's error message.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showShortToast(context, "操作失败,请检查网络后重试");
                } else if (error != null && "603".equals(error.getmErrorCode())) {//动态已经删除

                    ToastUtils.showShortToast(context, context.getString(R.string.dynamic_not_exist));
                } else {
                    ToastUtils.showShortToast(context, error.getmErrorMsg());
                }
                break;

            default:
                break;
        }
    }

    public interface UnlikeListener {
        void onUnlikeChanged(int position, DynamicListBean.DataBean data);

    }
}
