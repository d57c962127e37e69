/*
 * Detail screen for one dynamic item: a header with the item and its media, a comment list, and a
 * bottom comment input. Three controllers are created in onCreateView, so they exist before
 * onViewCreated uses the header view. They talk to each other only through listeners. A loaded
 * detail replaces contentInfo, refetches comments and rebinds the input. A sent comment is added
 * to the list, and a login from the list opens the input. Pull-to-refresh reloads the header and
 * cached comments, while load-more and retry go to the comment list. Pause and resume stop or
 * reload the header media. onDestroy releases every controller.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.utils.ActivityLauncher;
import com.evvenix.bean.BaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.SendCommentBean;
import com.aldatro.bus.sns.builder.BottomInputWarpperView;
import com.aldatro.bus.sns.builder.DynamicCommentWarpperWarpperView;
import com.aldatro.bus.sns.builder.DynamicHeaderWarpperView;
import com.aldatro.bus.sns.contract.DetailView;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;

public class DynamicDetailFragment extends DynamicBaseFragment implements DetailView {
    private DynamicHeaderWarpperView.DynamicHeaderContent headerController;
    private DynamicCommentWarpperWarpperView.CommentListController commentController;
    private BottomInputWarpperView.BottomInputView bottomInputController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initPresenters();
        return view;
    }

    private void initPresenters() {
        headerController = new DynamicHeaderWarpperView.DynamicHeaderContent(getActivity());
        headerController.setData((BaseBean) contentInfo);
        headerController.setFragment(this);
        headerController.setListener(new DynamicHeaderWarpperView.DynamicHeaderContent.DynamicHeaderListener() {
            @Override
            public void onDetailLoaded(DynamicListBean.DataBean dataBean) {
                if (dataBean != null) {
                    contentInfo = dataBean;
                    if (commentController != null) {
                        commentController.refreshComments(); // 获取所有评论
                    }
                    if (bottomInputController != null) {
                        bottomInputController.bindData(dataBean);
                    }
                }
            }

            @Override
            public void onDetailRefreshed(DynamicListBean.DataBean dataBean) {
                if (dataBean != null) {
                    contentInfo = dataBean;
                    if (bottomInputController != null) {
                        bottomInputController.bindData(dataBean);
                    }
                }
            }
        });
        headerController.onStart();

        bottomInputController = new BottomInputWarpperView.BottomInputView(getActivity());
        bottomInputController.setData(contentInfo);
        bottomInputController.setFragment(this);
        // The input is placed into the base fragment's bottomLayout.
        bottomInputController.setContainer(bottomLayout);
        bottomInputController.setSendListener(new BottomInputWarpperView.BottomInputView.CommentSentListener() {
            @Override
            public void onCommentSent(FirstCommentBean comment, SendCommentBean data) {
                if (commentController != null) {
                    commentController.addNewComment(comment, data);
                }
            }
        });
        bottomInputController.show();

        commentController = new DynamicCommentWarpperWarpperView.CommentListController(getActivity());
        commentController.setDynamic(contentInfo);
        // When the screen was opened from a comment entry, the list is told to scroll once its
        // comments load.
        commentController.setScrollOnLoad(fromComment);
        commentController.setFragment(this);
        commentController.setCallback(new DynamicCommentWarpperWarpperView.CommentListController.CommentListCallback() {
            @Override
            public void onLoggedIn() {
                if (bottomInputController != null) {
                    bottomInputController.showCommentInput();
                }
            }
        });
        // Started last, after the header and input exist, so its callbacks can reach both.
        commentController.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Depends on headerController being set. It is created in onCreateView and set to null
        // only in onDestroy, which comes after onPause.
        setHeaderVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderVisible(true);
    }


    @Override
    public void onDestroy() {
        // Each controller is released and set to null, so the null checks in callbacks skip work
        // after destruction.
        super.onDestroy();
        if (headerController != null) {
            headerController.destroy();
            headerController = null;
        }
        if (bottomInputController != null) {
            bottomInputController.destroy();
            bottomInputController = null;
        }
        if (commentController != null) {
            commentController.onDestroyView();
            commentController = null;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // headerController is set by onCreateView, which always runs before this. The header view
        // is added to the list before comments are requested.
        addHeaderView(headerController.getRootView(), true);
        commentController.refreshComments();
    }

    @Override
    protected void loadData() {
        if (commentController != null) {
            commentController.initList();
        }
    }

    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                if(headerController != null) {
                    headerController.requestRefreshDetail();
                }
                if (commentController != null) {
                    commentController.refreshCachedComments();
                }
            }

            @Override
            public void onLoadMore() {
                if (commentController != null) {
                    commentController.loadMoreComments();
                }
            }

            @Override
            public void onRetry() {
                if (commentController != null) {
                    commentController.refreshComments();
                }
            }

        };
    }

    /**
     * These DetailView methods do nothing, and getContext2 returns null, so calls through the
     * interface cause no UI change and give no context.
     */
    @Override
    public void showLoading2() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError() {

    }

    @Override
    public Context getContext2() {
        return null;
    }


    @Override
    public DynamicListBean.DataBean getContentInfo() {
        // Prefers the header controller's bean, which tracks the latest loaded detail. Falls back
        // to contentInfo once the header has been destroyed.
        return headerController != null ? headerController.getDataBean() : contentInfo;
    }

    @Override
    protected void onShareCollected(int position) {
        super.onShareCollected(position);
        // Without an item there is nothing to collect. With one, nothing further happens here.
        if (contentInfo == null) {
            return;
        }

    }


    @Override
    public void openShare() {
        super.openShare();
        // The input is saved and hidden even when the base call showed no dialog, for example when
        // contentInfo is null.
        bottomInputController.saveAndHideInput();
    }

    @Override
    public void finishIfAdded() {
        if (isAdded()) {
            // Saves and hides pending input before finishing, so closing the screen goes through
            // the same step as opening the share dialog.
            bottomInputController.saveAndHideInput();
            ActivityLauncher.finishActivity(activity);
        }
    }


    public void setHeaderVisible(boolean isVisible) {
        if (isVisible) {
            headerController.reloadMedia();
        } else {
            // Pausing stops playback and resets the media position to 0. Resuming reloads the
            // media.
            headerController.stopMedia();
            headerController.setMediaPosition(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so data is only read for a successful return.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 9001: {
                // The returned media position goes to the header. It defaults to 0 when the extra
                // is missing.
                int position = data.getIntExtra("extra_current_item_position", 0);
                headerController.setMediaPosition(position);
                break;
            }
        }
    }
}
