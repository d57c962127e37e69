/*
 * Shows one video post: a 200 dp video strip that can grow to full screen, the post details as a
 * list header, a paged comment list and a bottom comment bar. onCreateView builds the four helpers
 * in initWidgets and wires their listeners: a loaded post detail refreshes the comments, rebinds
 * the bottom bar and binds the video URL and cover, and a sent comment is passed to the comment
 * list. The shared contentInfo field is replaced whenever the detail helper reports a loaded or
 * retried bean. The list's refresh, load-more and retry callbacks go to the detail and comment
 * helpers. onDestroy tears each helper down and nulls it, so the null-checked callbacks do nothing
 * afterwards.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.SendCommentBean;
import com.aldatro.bus.sns.builder.BottomInputWarpperView;
import com.aldatro.bus.sns.builder.DynamicCommentWarpperWarpperView;
import com.aldatro.bus.sns.builder.VideoHeaderWarpperView;
import com.aldatro.bus.sns.builder.VideoInfoWarpperView;
import com.aldatro.bus.sns.ui.activity.VideoDetailActivity;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.contract.DetailView;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 介绍 详情界面
 */

public class VideoDetailFragment extends DynamicBaseFragment implements DetailView {

    /**
     * Player helper; it must exist before collapseVideo or expandVideo run, since both call its
     * layout methods, and onStart and onStop call it without a null check.
     */
    private VideoHeaderWarpperView.ShortVideoHolder headerView;
    /**
     * Detail helper whose content container becomes a list header in onViewCreated; while it is
     * alive, getContentInfo reads the post from it instead of contentInfo.
     */
    private VideoInfoWarpperView.VideoInfoHolder infoView;
    private BottomInputWarpperView.BottomInputView bottomInputView;
    /**
     * Comment list helper; the page callbacks and the bottom bar's send listener forward to it
     * only while it is non-null.
     */
    private DynamicCommentWarpperWarpperView.CommentListController commentView;

    /**
     * Pixel height given to the container by expandVideo; it stays 0 until initWidgets finishes.
     */
    public int screenHeight;
    /**
     * Set by collapseVideo and expandVideo; handleBackPressed reads it to pick its result.
     */
    private boolean isFullscreen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built first because initWidgets needs videoContainer, bottomLayout and
        // pullToRefreshLayout, which are not declared in this class.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initWidgets();
        return view;
    }

    private void initWidgets() {
        // Created before collapseVideo below, which calls fitWidthLayout on it.
        headerView = new VideoHeaderWarpperView.ShortVideoHolder(getActivity());
        headerView.play();
        videoContainer.setVisibility(View.VISIBLE);
        // Starts in the strip layout, which also pushes the list down by the strip's height.
        collapseVideo();
        videoContainer.addView(headerView.getPlayerView());
        // The back and share bar is added after the player view, so it comes later in the
        // container's child order.
        initHeader();
        infoView = new VideoInfoWarpperView.VideoInfoHolder(getActivity());
        infoView.setData(contentInfo);
        infoView.setFragment(this);
        infoView.setListener(new VideoInfoWarpperView.VideoInfoHolder.VideoInfoListener() {
            @Override
            public void onDetailLoaded(DynamicListBean.DataBean bean) {
                // A null bean is ignored, leaving the loading state and current content as they
                // are.
                if (bean != null) {
                    if (getActivity() != null && getActivity()instanceof VideoDetailActivity) {
                        ((VideoDetailActivity) getActivity()).showLoading(false);
                    }
                    // The shared post is replaced before the helpers below refresh or rebind from
                    // it.
                    contentInfo = bean;
                    if (commentView != null) {
                        commentView.refreshComments();
                    }
                    if (bottomInputView != null) {
                        bottomInputView.bindData(bean);
                    }
                    if (headerView != null && contentInfo != null) {
                        // Both stay empty when the post has no video_info, so the player is then
                        // bound with empty strings; the cover is only read together with the video
                        // info.
                        String url = "";
                        String cover = "";
                        if (contentInfo.getVideo_info() != null) {
                            url = contentInfo.getVideo_info().getPlay_url();
                            cover = contentInfo.getCover_image();
                        }
                        // Copies are needed because url and cover are reassigned, and an anonymous
                        // class may only capture effectively final locals.
                        final String finalUrl = url;
                        final String finalCover = cover;
                        // A Handler built without arguments uses the current thread's looper, so
                        // the binding runs in a later message on that thread, after this callback
                        // returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                headerView.bindVideo(finalUrl, finalCover);
                            }
                        });
                    }
                }
            }

            @Override
            public void onDetailRetried(DynamicListBean.DataBean bean) {
                // Unlike onDetailLoaded, a retried bean only updates contentInfo and the bottom
                // bar; the comments and the video stay as they are.
                if (bean != null) {
                    contentInfo = bean;
                    if (bottomInputView != null) {
                        bottomInputView.bindData(bean);
                    }
                }
            }
        });
        infoView.play();
        bottomInputView = new BottomInputWarpperView.BottomInputView(getActivity());
        bottomInputView.setData(contentInfo);
        bottomInputView.setFragment(this);
        bottomInputView.setContainer(bottomLayout);
        // Each sent comment is passed to the comment list helper, if that helper still exists.
        bottomInputView.setSendListener(new BottomInputWarpperView.BottomInputView.CommentSentListener() {
            @Override
            public void onCommentSent(FirstCommentBean firstComment, SendCommentBean sendComment) {
                if (commentView != null) {
                    commentView.addNewComment(firstComment, sendComment);
                }
            }
        });
        bottomInputView.show();
        commentView = new DynamicCommentWarpperWarpperView.CommentListController(getActivity());
        commentView.setDynamic(contentInfo);
        commentView.setScrollOnLoad(fromComment);
        commentView.setFragment(this);
        // After a login from the comment list, the bottom bar opens its comment input.
        commentView.setCallback(new DynamicCommentWarpperWarpperView.CommentListController.CommentListCallback() {
            @Override
            public void onLoggedIn() {
                if (bottomInputView != null) {
                    bottomInputView.showCommentInput();
                }
            }
        });
        commentView.onStart();
        commentView.setLoadMode(PtrFrameLayout.Mode.LOAD_MORE);
        // Read last; an expandVideo call before this point would size the container to a height of
        // 0.
        screenHeight = DensityUtils.getScreenHeight(getActivity());
    }

    private void initHeader() {
        // With a null parent the layout_ attributes on the layout's root are dropped; addView
        // below gives the header the container's default LayoutParams.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.item_video_detail_header, null);
        ImageView back = (ImageView) header.findViewById(R.id.back);
        ImageView share = (ImageView) header.findViewById(R.id.share);
        // Remote switch for the share button: a missing or empty value counts as "1" and shows it,
        // and any other value, e.g. "0", hides it.
        String shareFlag = RemoteConfig.getInstance().getConfig2("f_verify_thirdShare");
        if (TextUtils.isEmpty(shareFlag)) {
            shareFlag = "1";
        }
        if("1".equals(shareFlag)){
            share.setVisibility(View.VISIBLE);
        }else{
            share.setVisibility(View.GONE);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity directly, without going through handleBackPressed.
                getActivity().finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare();
            }
        });
        videoContainer.addView(header);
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
    public void onStart() {
        super.onStart();
        // Plays on a video that onStop paused; a video the user paused or never started stays.
        headerView.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is paused on every stop, not only on destroy; onStart resumes it.
        headerView.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each helper is torn down and its field nulled, so the null-checked listeners and page
        // callbacks do nothing after this.
        if (infoView != null) {
            infoView.destroy();
            infoView = null;
        }
        if (headerView != null) {
            // On destroy the video is released and the player's network receiver unregistered
            // before the reference is dropped.
            headerView.pause();
            headerView = null;
        }
        if (bottomInputView != null) {
            bottomInputView.destroy();
            bottomInputView = null;
        }
        if (commentView != null) {
            commentView.onDestroyView();
            commentView = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // infoView is set here because onCreateView, which builds it through initWidgets, runs
        // before onViewCreated.
        addHeaderView(infoView.getContentContainer(), true);
    }

    @Override
    protected void loadData() {
        if (commentView != null) {
            // Before initWidgets has built the comment helper, this is a no-op.
            commentView.initList();
        }
    }

    @Override
    protected void setupCallback() {
        // Pull-to-refresh re-requests the post details and refreshes the cached comments,
        // load-more fetches further comments, and retry refreshes the comments.
        callback = new AbstractBaseFragment.PageCallback() {

            @Override
            public void onRefresh() {
                if (infoView != null) {
                    infoView.requestDetailRetry();
                }
                if (commentView != null) {
                    commentView.refreshCachedComments();
                }
            }

            @Override
            public void onLoadMore() {
                if (commentView != null) {
                    commentView.loadMoreComments();
                }
            }

            @Override
            public void onRetry() {
                if (commentView != null) {
                    commentView.refreshComments();
                }
            }
        };
    }

    @Override
    public DynamicListBean.DataBean getContentInfo() {
        // While the detail helper lives, its bean is returned; after onDestroy nulls it, the last
        // contentInfo set by the listeners is returned.
        if (infoView != null) {
            return infoView.getBean();
        }
        return contentInfo;
    }

    @Override
    protected void onShareCollected(int resultCode) {
        super.onShareCollected(resultCode);
        if (contentInfo == null) {
            return;
        }
    }

    /**
     * Shrinks the container to a 200 dp strip; when it has no LayoutParams yet, new LinearLayout
     * params are created.
     */
    public void collapseVideo() {
        isFullscreen = false;
        ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 200.0F));
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = DensityUtils.dip2px(getContext(), 200.0F);
        }
        videoContainer.setLayoutParams(lp);
        headerView.fitWidthLayout();
        bottomLayout.setVisibility(View.VISIBLE);
        // The post and its comments start below the strip.
        ViewGroup.MarginLayoutParams content = (ViewGroup.MarginLayoutParams) pullToRefreshLayout.getLayoutParams();
        // Equal to the strip height, e.g. about 600 px for 200 dp at a density of 3.
        content.topMargin = lp.height;
        pullToRefreshLayout.setLayoutParams(content);
    }

    /**
     * Grows the container to screenHeight, or to MATCH_PARENT when it had no LayoutParams, and
     * hides the bottom bar; the list's top margin keeps the strip height.
     */
    public void expandVideo() {
        isFullscreen = true;
        ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = screenHeight;
        }
        videoContainer.setLayoutParams(lp);
        headerView.fitScreenLayout();
        bottomLayout.setVisibility(View.GONE);
    }

    public void setHeaderVisible(boolean visible) {
    }

    @Override
    public void openShare() {
        super.openShare();
        // The comment input is saved and hidden after the share UI is opened by the superclass.
        bottomInputView.saveAndHideInput();
    }

    @Override
    public void finishIfAdded() {
        // Does nothing once detached; otherwise the comment input is saved and hidden before the
        // activity is finished.
        if (isAdded()) {
            bottomInputView.saveAndHideInput();
            ActivityLauncher.finishActivity(activity);
        }
    }


    /**
     * Returns true while the video is full screen; in the strip it returns the player's
     * isPlaying().
     */
    public boolean handleBackPressed() {
        //全屏或小屏幕放的时候处理
        boolean isPlaying = false;
        if (isFullscreen) {
            if (headerView != null) {
                isPlaying = headerView.isPlaying();
            }
            isPlaying = true;
        } else {
            isPlaying = headerView.isPlaying();
        }
        return isPlaying;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                default:
                    break;
            }

        }
    }

    @Override
    public Context getContext2() {
        return null;
    }

    @Override
    public void showLoading2() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMessage(String message) {

    }
}
