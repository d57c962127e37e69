/*
 * Assembles a news detail page from three controllers: a web content view placed as the list
 * header, a bottom comment input bar and a comment list. All three are built in hideProgress,
 * called from onCreateView once the base view exists, and they reach each other only through the
 * listeners wired there: loaded content rebinds the input bar and refreshes comments, a sent
 * comment is added to the list, and logging in from the list opens the input. Pause, resume and
 * destroy, and the base page's refresh, load-more and retry callbacks, are forwarded to the
 * controllers.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.utils.ActivityLauncher;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.SendCommentBean;
import com.aldatro.bus.sns.builder.BottomInputWarpperView;
import com.aldatro.bus.sns.builder.DynamicCommentWarpperWarpperView;
import com.aldatro.bus.sns.builder.WebViewWarpperView;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 资讯详情页
 */
public class NewsDetailFragment extends DynamicBaseFragment {
    private WebViewWarpperView.WebContentController webViewPresenter;
    private BottomInputWarpperView.BottomInputView bottomInputPresenter;
    private DynamicCommentWarpperWarpperView.CommentListController commentPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout, including bottomLayout used by the input bar, must exist before the
        // controllers are built.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        hideProgress();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // webViewPresenter was created in onCreateView, which runs before onViewCreated, so it is
        // set here.
        addHeaderView(webViewPresenter.getContentView(), true);
    }

    private void hideProgress() {
        // All three controllers start from the same contentInfo and this fragment as host.
        webViewPresenter = new WebViewWarpperView.WebContentController(getActivity());
        webViewPresenter.setData(contentInfo);
        webViewPresenter.setFragment(this);
        webViewPresenter.setLoadListener(new WebViewWarpperView.ContentLoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onContentLoaded(DynamicListBean.DataBean bean) {
                // A null bean is ignored, so the activity's loading indicator stays as it is.
                if (null != bean) {
                    if (getActivity() != null && getActivity() instanceof DynamicDetailActivity) {
                        ((DynamicDetailActivity) getActivity()).setLoadingVisible(false);
                    }
                    // Later actions read the loaded bean; webViewPresenter.onStart runs before the
                    // other two controllers are created, so the null checks cover a load that
                    // reports back before they exist.
                    contentInfo = bean;
                    if (null != bottomInputPresenter) bottomInputPresenter.bindData(bean);
                    if (null != commentPresenter)
                        commentPresenter.refreshComments();
                }
            }
        });
        webViewPresenter.onStart();

        bottomInputPresenter = new BottomInputWarpperView.BottomInputView(getActivity());
        bottomInputPresenter.setData(contentInfo);
        bottomInputPresenter.setFragment(this);
        // The input bar is placed inside the base class's bottomLayout.
        bottomInputPresenter.setContainer(bottomLayout);
        bottomInputPresenter.setSendListener(new BottomInputWarpperView.BottomInputView.CommentSentListener() {
            @Override
            public void onCommentSent(FirstCommentBean comment, SendCommentBean p) {
                if (null != commentPresenter)
                    commentPresenter.addNewComment(comment, p);
            }
        });
        bottomInputPresenter.show();

        commentPresenter = new DynamicCommentWarpperWarpperView.CommentListController(getActivity());
        commentPresenter.setDynamic(contentInfo);
        // fromComment decides whether the comment list scrolls to itself once loaded.
        commentPresenter.setScrollOnLoad(fromComment);
        commentPresenter.setFragment(this);
        commentPresenter.setCallback(new DynamicCommentWarpperWarpperView.CommentListController.CommentListCallback() {
            @Override
            public void onLoggedIn() {
                if (null != bottomInputPresenter) {
                    bottomInputPresenter.showCommentInput();
                }
            }
        });
        commentPresenter.onStart();
        // Load-more mode is set after the list controller has started.
        commentPresenter.setLoadMode(PtrFrameLayout.Mode.LOAD_MORE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webViewPresenter) webViewPresenter.onPause();
        if (null != bottomInputPresenter) bottomInputPresenter.onPause();
        if (null != commentPresenter) commentPresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webViewPresenter) webViewPresenter.onResume();
        if (null != bottomInputPresenter) bottomInputPresenter.onResume();
        if (null != commentPresenter) commentPresenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webViewPresenter) webViewPresenter.destroy();
        if (null != bottomInputPresenter) bottomInputPresenter.destroy();
        if (null != commentPresenter) commentPresenter.destroy();
    }


    @Override
    protected void loadData() {
        // The page's initial load only starts the comment list; the web content is started by its
        // own controller in hideProgress.
        if (null != commentPresenter) commentPresenter.initList();
    }


    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh rereads cached comments, while retry below does a full
                // refreshComments.
                if (null != commentPresenter) commentPresenter.refreshCachedComments();
            }

            @Override
            public void onLoadMore() {
                if (null != commentPresenter) commentPresenter.loadMoreComments();
            }

            @Override
            public void onRetry() {
                if (null != commentPresenter) commentPresenter.refreshComments();
            }
        };
    }

    @Override
    protected void onShareCollected(int action) {
        super.onShareCollected(action);
        if (contentInfo == null){
        }
    }

    @Override
    public void openShare() {
        super.openShare();
        // The input is saved and hidden once the base class has opened sharing.
        bottomInputPresenter.saveAndHideInput();
    }

    @Override
    public void finishIfAdded() {
        // Finishing happens only while attached, after the input text is saved and hidden.
        if (isAdded()) {
            bottomInputPresenter.saveAndHideInput();
            ActivityLauncher.finishActivity(activity);
        }
    }

}
