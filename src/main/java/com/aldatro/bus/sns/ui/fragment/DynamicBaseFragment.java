/*
 * Base fragment for screens that show one dynamic item in a pull-to-refresh list and offer a share
 * dialog. onCreate caches the host activity, builds a share-dialog listener and reads the item
 * bean and a from-comment flag from the fragment arguments. openShare builds the share dialog
 * lazily and reuses it. Its collect and delete actions go to overridable hooks. The delete hook
 * returns the arguments with the item cleared as a RESULT_OK result and finishes the activity.
 * loadData does nothing here, so subclasses supply their own list loading.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.EmptyViewUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dynamic.BaseShareController;
import com.aldatro.bus.sns.dynamic.ShareDialog2;
import com.aldatro.bus.sns.dynamic.ShareDialogListenerAdapter;
import com.aldatro.bus.sns.ui.listener.IShareDialogListener;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

public class DynamicBaseFragment extends AbstractRecyclerViewFragment {
    protected IShareDialogListener shareListener;
    protected DynamicListBean.DataBean contentInfo;
    protected boolean fromComment;
    protected String fragmentTag;
    protected BaseShareController shareController;
    protected Bundle arguments;
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so onShareDeleted and finishIfAdded can reach the activity without
        // calling getActivity again.
        activity = getActivity();

        initShareListener();
        readArguments();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initHints() {
        headerHint = getString(R.string.detail_load_header_hint);
        loadMoreHint = getString(R.string.detail_load_more_hint);
        loadMoreEmptyHint = getString(R.string.detail_load_more_empty_hint);
        loadFailedHint = getString(R.string.detail_load_failed_hint);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the background of the shared loading indicator so it sits on the detail page's
        // own background.
        loadingView.findViewById(R.id.global_loading).setBackgroundDrawable(null);
        // Two distinct views: an icon-plus-text view for an empty list, and a text-only view for a
        // failed load that the user taps to retry.
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(),
                R.drawable.empty_icon_4, "来抢个沙发吧！"));

        setRetryView(EmptyViewUtils.createEmptyView(getActivity(), "网络不给力，点这里重试"));
    }

    private void readArguments() {
        // Both values keep their defaults (null and false) when the fragment was created without
        // arguments.
        arguments = getArguments();
        if (arguments != null) {
            contentInfo = (DynamicListBean.DataBean) arguments
                    .getSerializable("content_info");
            fromComment = arguments.getBoolean("from_comment");
        }
    }

    /*
     * 打开分享
     */
    public void openShare() {
        // Requires the fragment to be attached, so getActivity is non-null, and an item to share;
        // otherwise the call is ignored.
        if (isAdded() && contentInfo != null) {
            showShareDialog();
        }
    }

    protected void showShareDialog() {
        // The controller is built on the first call with the contentInfo of that moment and reused
        // on every later call.
        if (shareController == null) {
            shareController = new ShareDialog2(getActivity(), contentInfo);
            shareController.setDialogListener(shareListener);
        }
        shareController.show();
    }

    protected void onShareCollected(int position) {

    }

    protected void onShareDeleted(int position) {
        Intent intent = new Intent();
        // Reuses the original argument bundle, so the caller gets back the same extras but with
        // content_info set to null.
        arguments.putSerializable("content_info", null);
        intent.putExtras(arguments);
        activity.setResult(Activity.RESULT_OK, intent);
        ActivityLauncher.finishActivity(activity);

    }

    private void initShareListener() {
        shareListener = new ShareDialogListenerAdapter() {
            @Override
            public void onShareToggle(int whichAdapter, boolean isSelected) {
            }

            @Override
            public void onShareAction(int whichAdapter, ShareDialogAction action) {
                // The adapter's own handling runs first; then only collection and delete clicks
                // reach the hooks, and every other action is left to the adapter.
                super.onShareAction(whichAdapter, action);
                switch (action) {
                    case CLICK_COLLECTION:
                        onShareCollected(whichAdapter);
                        break;
                    case CLICK_DELETE:
                        onShareDeleted(whichAdapter);
                        break;
                }
            }
        };
    }

    public DynamicListBean.DataBean getContentInfo() {
        return contentInfo;
    }

    /**
     * Finishes only while attached, so a detached fragment never finishes its former activity.
     */
    public void finishIfAdded() {
        if(isAdded()) {
            ActivityLauncher.finishActivity(activity);
        }
    }
}
