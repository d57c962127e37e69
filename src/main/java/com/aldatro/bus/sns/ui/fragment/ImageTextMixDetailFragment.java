/*
 * Shows a post detail as three controllers built in onCreateView: a header with media and text, a
 * comment list and a bottom comment input. Listeners set here connect them. The header's loaded
 * detail updates contentInfo, refreshes comments and rebinds the input; a sent comment is added to
 * the list; logging in from the list opens the input. The base page's refresh, load-more and retry
 * go to the controllers through setupCallback, and header media stops and rewinds on pause and
 * reloads on resume.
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
import com.aldatro.bus.sns.builder.ImageTextMixHeaderWarpperView;
import com.aldatro.bus.sns.contract.DetailView;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ImageTextMixDetailFragment extends DynamicBaseFragment implements DetailView {
    private ImageTextMixHeaderWarpperView.ImageTextHeaderContent headerController;
    private DynamicCommentWarpperWarpperView.CommentListController commentController;
    private BottomInputWarpperView.BottomInputView bottomInputController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initControllers();
        return view;
    }

    /**
     * contentInfo from the base class must already be set, because each controller is seeded with
     * it; bottomLayout must exist for the input container.
     */
    private void initControllers() {
        //头部
        headerController = new ImageTextMixHeaderWarpperView.ImageTextHeaderContent(getActivity());
        headerController.setData((BaseBean) contentInfo);
        headerController.setFragment(this);
        headerController.setListener(new ImageTextMixHeaderWarpperView.ImageTextHeaderContent.ImageTextHeaderListener() {
            @Override
            public void onDetailLoaded(DynamicListBean.DataBean dataBean) {
                if (dataBean != null) {
                    // The loading indicator is hidden only when the host is a
                    // DynamicDetailActivity.
                    if (getActivity() != null && getActivity() instanceof DynamicDetailActivity) {
                        ((DynamicDetailActivity) getActivity()).setLoadingVisible(false);
                    }
                    contentInfo = dataBean;
                    // These null checks matter: headerController.onStart runs before the comment
                    // and input controllers exist, so a detail delivered early finds them null.
                    if (commentController != null) {
                        commentController.refreshComments();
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
        //发表评论或回复
        bottomInputController = new BottomInputWarpperView.BottomInputView(getActivity());
        bottomInputController.setData(contentInfo);
        bottomInputController.setFragment(this);
        bottomInputController.setContainer(bottomLayout);
        bottomInputController.setSendListener(new BottomInputWarpperView.BottomInputView.CommentSentListener() {
            @Override
            public void onCommentSent(FirstCommentBean comment, SendCommentBean reply) {
                if (commentController != null) {
                    commentController.addNewComment(comment, reply);
                }
            }
        });
        bottomInputController.show();
        //显示评论
        commentController = new DynamicCommentWarpperWarpperView.CommentListController(getActivity());
        commentController.setDynamic(contentInfo);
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
        commentController.onStart();
        commentController.setLoadMode(PtrFrameLayout.Mode.LOAD_MORE);
    }

    @Override
    public void onPause() {
        super.onPause();
        setHeaderVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderVisible(true);
    }

    @Override
    public void onDestroy() {
        // The controllers are released and nulled after the base teardown, so the null checks skip
        // any later callbacks.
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
        // headerController is non-null here because initControllers ran in onCreateView.
        addHeaderView(headerController.getRootView(), true);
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
                if (headerController != null) {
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

    @Override
    public DynamicListBean.DataBean getContentInfo() {
        // Prefers the header's bean, which holds the latest loaded detail, and falls back to
        // contentInfo when there is no header.
        return headerController != null ? headerController.getDataBean() : contentInfo;
    }

    /**
     * These DetailView methods are empty; getContext2 returns null, so callers get no Context from
     * it.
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
    public Context getContext2() {
        return null;
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError() {
    }

    @Override
    protected void onShareCollected(int actionId) {
        super.onShareCollected(actionId);
        if (contentInfo == null) {
            return;
        }
    }

    @Override
    public void openShare() {
        super.openShare();
        // Saves and hides the comment input after the base class opens sharing.
        bottomInputController.saveAndHideInput();
    }

    @Override
    public void finishIfAdded() {
        if (isAdded()) {
            bottomInputController.saveAndHideInput();
            ActivityLauncher.finishActivity(activity);
        }
    }

    /**
     * Hiding stops the media and rewinds it to position 0; showing reloads it. headerController is
     * used without a null check, so this relies on it being set, as it is between onCreateView and
     * onDestroy.
     */
    public void setHeaderVisible(boolean visible) {
        if (visible) {
            headerController.reloadMedia();
        } else {
            headerController.stopMedia();
            headerController.setMediaPosition(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // With an OK result, request code 9001 carries the media position from the extra
                // (default 0), and the header jumps to that position.
                case 9001: {
                    int position = data.getIntExtra("extra_current_item_position", 0);
                    headerController.setMediaPosition(position);
                    break;
                }
            }
        }
    }
}
