/*
 * Lists the comments the current user has posted, loading the first page as soon as the view
 * exists and further pages on load-more. Requests go through MessageDao with type 100 for the
 * first page and 101 for later pages. responseListener routes each reply by that type: 100
 * replaces comments and 101 appends to it. lastId carries the id of the last comment received and
 * is sent with the next-page request. itemListener turns row positions into navigation to comment
 * detail, content detail or a user center.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.EmptyViewUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.MyCommentBean;
import com.aldatro.bus.sns.bean.MyCommentListBean;
import com.aldatro.bus.sns.dao.MessageDao;
import com.aldatro.bus.sns.ui.activity.CommentDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.adapter.MyCommentAdapter;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class MyCommentFragment extends AbstractRecyclerViewFragment {

    /**
     * The host activity, captured in onCreate and used for the layout manager and every screen
     * launch.
     */
    private Activity activity;

    /**
     * Replaced wholesale by a first-page reply and extended by next-page replies.
     */
    private List<MyCommentBean> comments;

    private MyCommentAdapter adapter;

    private MessageDao commentRequest;

    private AdvertDataListener responseListener;
    private PlaybackControlListener itemListener;

    /**
     * Null until loadFirstPage sets it to "0"; after each non-empty reply it holds the id of that
     * reply's last comment.
     */
    private String lastId;

    /**
     * Tag sent with every comment-list request.
     */
    private final String tag = MyCommentFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Listeners are built before the DAO so that setListener receives a non-null
        // responseListener.
        initListeners();
        commentRequest = new MessageDao();
        commentRequest.setListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(activity));

        String emptyText = "没有发表过任何评论";
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_7, emptyText));

        // The first page is requested here, once per view creation, not from onResume.
        loadFirstPage();
    }

    @Override
    protected void initHints() {
        // Only the empty load-more hint is set here.
        loadMoreEmptyHint = "没有更多了";
    }

    @Override
    protected void loadData() {
        adapter = new MyCommentAdapter(itemListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Sends lastId unchanged; the previous reply already set it.
                loadNextPage();
            }

            @Override
            public void onRetry() {
                loadFirstPage();
            }
        };
    }

    private void loadFirstPage() {
        // Resetting the cursor and the mode lets the list be fetched again from the start, which
        // is also what retry does.
        lastId = "0";
        setMode(PtrFrameLayout.Mode.LOAD_MORE);
        commentRequest.getMyCommentList(100, tag, lastId, false);
    }

    private void loadNextPage() {
        // Type 101 marks the reply as a next page, so onSuccess appends instead of replacing.
        commentRequest.getMyCommentList(101, tag, lastId, false);
    }

    private void initListeners() {
        responseListener = new AdvertDataListener() {
            @Override
            public void onStart(int type) {
                switch (type) {
                    case 100:
                        // Only first-page requests show the loading view.
                        showLoading();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(int type, BaseBean baseBean) {
                if (!isAdded()) {
                    return;
                }
                switch (type) {
                    case 100:
                        // A null reply, null data or an empty first page all report an empty load.
                        if (baseBean == null) {
                            onLoadComplete(true, false);
                        } else {
                            MyCommentListBean bean = (MyCommentListBean) baseBean;
                            comments = bean.getData();
                            if (comments == null || comments.size() == 0) {
                                onLoadComplete(true, false);
                            } else {
                                int totalSize = bean.getList_size();
                                int currentSize = comments.size();

                                onLoadComplete(true, true);
                                // The last row's id becomes the cursor; a null last row leaves
                                // lastId at "0".
                                MyCommentBean lastBean = comments.get(currentSize - 1);
                                if (lastBean != null) {
                                    lastId = lastBean.getId();
                                }
                                // Example: a reply with 20 comments and list_size 30 switches the
                                // mode to NONE; with list_size 20 or less, the LOAD_MORE mode set
                                // in loadFirstPage stays.
                                if (currentSize < totalSize) {
                                    setMode(PtrFrameLayout.Mode.NONE);
                                }
                                adapter.setComments(comments);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 101:
                        if (baseBean == null) {
                            onLoadComplete(false, false);
                        } else {
                            MyCommentListBean moreBean = (MyCommentListBean) baseBean;
                            List<MyCommentBean> list = moreBean.getData();
                            if (list == null || list.size() == 0) {
                                onLoadComplete(false, false);
                            } else {
                                onLoadComplete(false, true);
                                MyCommentBean lastBean = list.get(list.size() - 1);
                                lastId = lastBean.getId();
                                // Appends to the list from the first page and hands it to the
                                // adapter again.
                                comments.addAll(list);
                                adapter.setComments(comments);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(VolleyError volleyError, int type) {
                switch (type) {
                    case 100:
                        // A failed first page is reported as a failure with empty content.
                        onLoadFailed(true, true);
                        break;
                    case 101:
                        // A failed next page is reported as a completed load with no new data, not
                        // as a failure.
                        onLoadComplete(false, false);
                        break;
                    default:
                        break;
                }
            }
        };

        itemListener = new PlaybackControlListener() {
            @Override
            public void onPrepared(int position) {

            }

            @Override
            public void onProgress(int it) {

            }

            // Opens the thread behind the comment at row it. A parent id that is set and not "0"
            // opens comment detail for that parent; otherwise a trends id that is set and not "0"
            // opens content detail.
            @Override
            public void onCompletion(int it) {
                if (comments == null || comments.size() == 0) {
                    return;
                }
                if (it < 0 || it >= comments.size()) {
                    return;
                }
                MyCommentBean comment = comments.get(it);
                if (comment == null) {
                    return;
                }
                // A trend status of "0" stops any navigation for this row.
                String status = comment.getTrend_status();
                if ("0".equals(status)) {
                    return;
                }

                String parentId = comment.getParent_id();
                if (!TextUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                    Bundle arg = new Bundle();
                    arg.putString(CommentDetailFragment.getCommentIdKey(), parentId);
                    arg.putBoolean("from_comment", true);
                    ActivityLauncher.startActivity(activity, CommentDetailActivity.class, arg);
                } else {
                    String dynamicId = comment.getTrends_id();
                    if (!TextUtils.isEmpty(dynamicId) && !"0".equals(dynamicId)) {
                        Bundle arg = new Bundle();
                        arg.putString("content_id", dynamicId);
                        ActivityLauncher.startActivity(activity, DynamicDetailActivity.class, arg);
                    }
                }
            }

            @Override
            public void onBufferUpdate(int percent, int position, boolean isPrepared) {

            }

            // Ignores the position and opens the user center for the id returned by
            // getValidUserId.
            @Override
            public void onSeekTo(int position) {
                Bundle arg = new Bundle();
                arg.putString("user_id", AppManager.getInstance().getUserProvider().getValidUserId());
                ActivityLauncher.startActivity(activity, UserCenterActivity.class, arg);
            }

            @Override
            public void onSizeChanged(int width, int height) {

            }

            @Override
            public void onReset() {

            }

            // Unlike onCompletion, this goes only to the content detail screen by trends id, never
            // to the parent comment.
            @Override
            public void onError(int position) {
                if (comments == null || comments.size() == 0) {
                    return;
                }
                if (position < 0 || position >= comments.size()) {
                    return;
                }
                MyCommentBean comment = comments.get(position);
                if (comment == null) {
                    return;
                }
                String status = comment.getTrend_status();
                if ("0".equals(status)) {
                    return;
                }

                String dynamicId = comment.getTrends_id();
                if (!TextUtils.isEmpty(dynamicId) && !"0".equals(dynamicId)) {
                    Bundle arg = new Bundle();
                    arg.putString("content_id", dynamicId);
                    ActivityLauncher.startActivity(activity, DynamicDetailActivity.class, arg);
                }
            }

            @Override
            public void onFullScreenChange(int position, boolean isFull) {

            }

            @Override
            public void onStateChanged(int playState) {

            }

            @Override
            public void onViewLayout(View view, int width, int height) {

            }

            @Override
            public void onViewAttached(View view, int position) {

            }
        };
    }

}
