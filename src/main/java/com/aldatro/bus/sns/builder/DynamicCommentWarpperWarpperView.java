/*
 * Drives a comment list for one dynamic item: it requests hot and latest comments, merges them
 * into one list with the hot block first, and pushes that list into a pull-to-refresh recycler
 * view. Refreshes fire two requests at once, and a shared counter (pendingRequests) waits for both
 * responses, successes or errors, before the adapter is updated, whichever order they arrive in.
 * hotStartIndex marks where the hot block ends and the latest block begins, and the two cursor ids
 * record the last loaded item of each block for paging. Row taps come back through one anonymous
 * listener that opens user pages or comment details, copies text, or likes a comment after a login
 * check. A parallel cached path (tags 105–107) builds a separate list and swaps a copy of it in
 * once both of its responses are in.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.decouple.user.UserLoginManager;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.FirstCommentListBean;
import com.aldatro.bus.sns.bean.SecondaryCommentBean;
import com.aldatro.bus.sns.bean.SendCommentBean;
import com.aldatro.bus.sns.dao.CommentDao;
import com.aldatro.bus.sns.ui.activity.CommentDetailActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.adapter.CommentListAdapter;
import com.aldatro.bus.sns.ui.fragment.CommentDetailFragment;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;
import com.aldatro.bus.sns.ui.view.popup.CopyHintPopup;

import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The outer view only forwards its three constructors to View; all the behaviour sits in the
 * nested controller.
 */
public class DynamicCommentWarpperWarpperView extends View {

    public DynamicCommentWarpperWarpperView(Context context) {
        super(context);
    }

    public DynamicCommentWarpperWarpperView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = 21)
    public DynamicCommentWarpperWarpperView(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Acts as the request listener for its own CommentDao, so every response comes back to
     * onStart, onSuccess or onError keyed by the request tag.
     */
    public static class CommentListController extends ItemHolder implements AdvertDataListener {

        /**
         * Passed with every request and again to onDestroy, so one tag covers all of this
         * controller's requests.
         */
        private static final String logTag = "DynamicCommentWarpperView";
        private Context context;

        /**
         * Sent as the list type for latest-comment requests; the same value is compared against
         * getType() in resetLatestFlag.
         */
        private final int typeLatest = 0;
        private final int typeHot = 1;
        private CommentDao commentRequester;
        /**
         * Number of hot comments currently at the head of comments, so it is also the index where
         * the latest block starts. With two hot comments shown, latest comments begin at index 2.
         */
        private int hotStartIndex;
        /**
         * Id of the last latest comment loaded; "0" or empty means no page is loaded yet and
         * paging stops.
         */
        private String latestCursorId;
        /**
         * The list handed to the adapter; hot comments occupy [0, hotStartIndex) and latest
         * comments follow.
         */
        private List<FirstCommentBean> comments;
        /**
         * Set by the like tap and read by likeComment, including after a deferred login.
         */
        private String selectedCommentId;
        private CommentListAdapter commentAdapter;
        /**
         * Id of the last hot comment shown; loadMoreHot pages from it and skips when it is empty
         * or "0".
         */
        private String hotCursorId;
        private PlaybackControlListener itemListener;
        /**
         * Remembered so the 1002 login result can apply the like to the same row once login
         * succeeds.
         */
        private int selectedPosition;

        private DynamicListBean.DataBean dynamicData;
        /**
         * Guards refreshComments, loadMoreComments and loadMoreHot against overlapping; cleared
         * when a paired refresh or a page request finishes.
         */
        private boolean loading;
        private CommentListCallback callback;
        /**
         * Counts responses for the two parallel refresh requests; the list is only published when
         * it reaches 2, then it resets to 0.
         */
        private int pendingRequests;
        private boolean scrollOnLoad;
        protected PtrFrameLayout.Mode refreshMode = PtrFrameLayout.Mode.REFRESH;
        /**
         * Returned by currentLoadMode and reapplied to the refresh view each time a load finishes.
         */
        protected PtrFrameLayout.Mode loadMode = PtrFrameLayout.Mode.BOTH;

        /**
         * initListener must run before initList, which hands itemListener to the adapter; the
         * DAO's listener is set to this so results arrive here.
         */
        public CommentListController(Context context) {
            super();
            this.context = context;
            initListener();
            commentRequester = new CommentDao();
            commentRequester.setListener(this);
        }

        public void setRefreshMode(PtrFrameLayout.Mode mode) {
            refreshMode = mode;
        }

        public void setLoadMode(PtrFrameLayout.Mode mode) {
            loadMode = mode;
        }

        public interface CommentListCallback {
            public void onLoggedIn();
        }

        public void setCallback(CommentListCallback callback) {
            this.callback = callback;
        }

        /**
         * Must be called before any response arrives, since the result handlers call
         * commentAdapter directly.
         */
        public void initList() {
            WrapLinearLayoutManager manager = new WrapLinearLayoutManager(context);
            getRefreshView().getRecyclerView().setLayoutManager(manager);
            commentAdapter = new CommentListAdapter();
            commentAdapter.setListener(itemListener);
            getRefreshView().getRecyclerView().setAdapter(commentAdapter);
        }

        private void initListener() {
            itemListener = new PlaybackControlListener() {

                @Override
                public void onSeekTo(int position) {
                    // Each row callback first checks the position against the current list,
                    // because the list can shrink or be rebuilt between the tap and the callback.
                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {

                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        return;
                    }

                    String userId = bean.getUser_id();
                    // A missing id or "0" is treated as no user, so no user page is opened.
                    if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
                        return;
                    }

                    Bundle extra = new Bundle();
                    extra.putString("user_id", userId);
                    ActivityLauncher.startActivity((Activity) context, UserCenterActivity.class, extra);
                }

                @Override
                public void onPrepared(int position) {

                }

                @Override
                public void onProgress(int position) {

                    // Stored before validation so the login callback can find the row again; the
                    // toasts below cover stale or missing comments.
                    selectedPosition = position;

                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {

                        ToastUtils.showShortToast(context, "该评论已不存在");
                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        ToastUtils.showShortToast(context, "该评论已不存在");
                        return;
                    }

                    selectedCommentId = bean.getId();
                    if (TextUtils.isEmpty(selectedCommentId) || "0".equals(selectedCommentId)) {
                        ToastUtils.showShortToast(context, "该评论已不存在");
                        return;
                    }

                    // Checked before the login check so an offline user is not sent to login
                    // first.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.showShortToast(context, "网络连接已断开，请稍候重试");
                        return;
                    }

                    // 1002: login request code for liking a comment
                    if (checkLogin(1002)) {

                        // The request goes out and the row shows the like at once, before any
                        // response; if login is needed, the same update happens later in
                        // onLoginResult instead.
                        likeComment();
                        bean.setUser_action(1);
                        int likenum = bean.getLike_count();
                        likenum++;
                        bean.setLike_count(likenum);
                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                        }
                    }

                }

                // Returns true when already logged in; otherwise starts login with the given
                // request code and returns false, and a successful login routes that code to
                // onLoginResult.
                private boolean checkLogin(final int likeComment) {

                    boolean result = true;
                    if (!AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        UserLoginManager.INSTANCE.startToLogin((Activity) context, likeComment,
                                new UserLoginManager.LoginListener() {
                                    @Override
                                    public void onLoginSuccess(int requestCode) {
                                        onLoginResult(requestCode);
                                    }

                                    @Override
                                    public void onLoginFailure(int requestCode) {

                                    }
                                });
                        result = false;
                    }

                    return result;
                }

                @Override
                public void onReset() {
                    // Puts the stashed hot comments (beyond the first two) back at the end of the
                    // hot block and clears the show-more flag on the hot comment just before them.
                    // With hotStartIndex 2 and three stashed, they land at indices 2–4.
                    if (hotComments.size() > 0) {
                        comments.addAll(hotStartIndex, hotComments);
                        comments.get(hotStartIndex - 1).setShow_more_hot(false);
                        commentAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCompletion(int position) {

                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {
                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        return;
                    }

                    // Opens the comment detail with the keyboard shown; an empty or "0" id aborts
                    // before launching.
                    Bundle extra = new Bundle();
                    String commentId = bean.getId();
                    if (TextUtils.isEmpty(commentId) || "0".equals(commentId)) {
                        return;
                    }

                    extra.putString(CommentDetailFragment.getCommentIdKey(), commentId);
                    extra.putBoolean(CommentDetailFragment.getShowKeyboardKey(), true);
                    ActivityLauncher.startActivity((Activity) context, CommentDetailActivity.class, extra);
                }

                @Override
                public void onBufferUpdate(
                        int position, int secondaryPosition, boolean isNick) {
                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {
                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        return;
                    }

                    // Resolves a reply inside the comment's child list; both indices must be in
                    // range before anything is read.
                    List<SecondaryCommentBean> secondaryList = bean.getChild_post_list();
                    if (secondaryList == null || secondaryList.size() == 0) {
                        return;
                    }

                    if (secondaryPosition < 0 || secondaryPosition >= secondaryList.size()) {
                        return;
                    }

                    SecondaryCommentBean secondBean = secondaryList.get(secondaryPosition);
                    if (secondBean == null) {
                        return;
                    }

                    // isNick picks the reply's author; otherwise the user being replied to is
                    // opened.
                    String userId = "";
                    if (isNick) {
                        userId = secondBean.getUser_id();
                    } else {
                        userId = secondBean.getTo_user_id();
                    }

                    if (TextUtils.isEmpty(userId)) {
                        return;
                    }

                    Bundle extra = new Bundle();
                    extra.putString("user_id", userId);
                    ActivityLauncher.startActivity((Activity) context, UserCenterActivity.class, extra);
                }

                @Override
                public void onSizeChanged(int position, int secondaryPosition) {

                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {
                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        return;
                    }

                    String commentId = bean.getId();
                    if (TextUtils.isEmpty(commentId) || "0".equals(commentId)) {
                        return;
                    }

                    // Reply-target keys are only added when the secondary position names a real
                    // reply; otherwise the detail opens as a reply to the top-level comment.
                    Bundle extra = new Bundle();
                    List<SecondaryCommentBean> secondaryList = bean.getChild_post_list();
                    if (secondaryList != null && secondaryList.size() != 0
                            && secondaryPosition >= 0 && secondaryPosition < secondaryList.size()) {
                        SecondaryCommentBean secondBean = secondaryList.get(secondaryPosition);
                        if (secondBean != null) {
                            extra.putString(CommentDetailFragment.getToUserIdKey(), secondBean.getUser_id());
                            extra.putString(CommentDetailFragment.getToUserNameKey(), secondBean.getNickname());
                            extra.putString(CommentDetailFragment.getSecondCommentIdKey(), secondBean.getId());
                        }
                    }

                    extra.putString(CommentDetailFragment.getCommentIdKey(), commentId);
                    extra.putBoolean(CommentDetailFragment.getShowKeyboardKey(), true);
                    ActivityLauncher.startActivity((Activity) context, CommentDetailActivity.class, extra);

                }

                @Override
                public void onFullScreenChange(int position, boolean isFullScreen) {

                    // Only the non-full-screen case opens the detail, and this path does not pass
                    // the show-keyboard flag.
                    if (isFullScreen) {
                        return;
                    }

                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {
                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        return;
                    }

                    String commentId = bean.getId();
                    Bundle extra = new Bundle();
                    extra.putString(CommentDetailFragment.getCommentIdKey(), commentId);
                    ActivityLauncher.startActivity((Activity) context, CommentDetailActivity.class, extra);

                }

                @Override
                public void onError(int position) {

                }

                @Override
                public void onStateChanged(int position) {

                }

                @Override
                public void onViewAttached(View view, int position) {

                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {
                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        return;
                    }

                    // Shows the copy popup for the top-level comment's text, anchored to the
                    // tapped view.
                    new CopyHintPopup(context).showCopyHint(view, bean.getContent());

                }

                @Override
                public void onViewLayout(View view, int position, int secondaryPosition) {

                    if (comments == null || comments.size() == 0 || position < 0
                            || position >= comments.size()) {
                        return;
                    }

                    FirstCommentBean bean = comments.get(position);
                    if (bean == null) {
                        return;
                    }

                    List<SecondaryCommentBean> secondaryList = bean.getChild_post_list();
                    if (secondaryList == null || secondaryList.size() == 0) {
                        return;
                    }

                    if (secondaryPosition < 0 || secondaryPosition >= secondaryList.size()) {
                        return;
                    }

                    SecondaryCommentBean secondBean = secondaryList.get(secondaryPosition);
                    if (secondBean == null) {
                        return;
                    }

                    // Same copy popup as above, but for a reply's text.
                    new CopyHintPopup(context).showCopyHint(view, secondBean.getContent());
                }
            };

        }

        // 1001: login requested by the callback owner, 1002: login requested to like a comment
        private void onLoginResult(int requestCode) {
            // Login results are matched by the request code given to startToLogin; any other code
            // is ignored.
            switch (requestCode) {
                case 1001:
                    if (callback != null) {
                        callback.onLoggedIn();
                    }
                    break;
                case 1002:
                    // Uses selectedPosition from the earlier tap, so the row must still be at that
                    // index when login returns; the local count rises before likeComment sends the
                    // request.
                    FirstCommentBean bean = comments.get(selectedPosition);
                    bean.setUser_action(1);
                    int num = bean.getLike_count();
                    num++;
                    bean.setLike_count(num);
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }

                    likeComment();
                    break;

            }
        }

        public void setScrollOnLoad(boolean scrollOnLoad) {
            this.scrollOnLoad = scrollOnLoad;
        }

        public void setDynamic(DynamicListBean.DataBean dynamicData) {
            this.dynamicData = dynamicData;
        }

        /**
         * Count of hot comments already placed at the head of cachedComments, used as the insert
         * index for the next hot batch.
         */
        private int cachedHotCount;
        /**
         * Built separately from comments so the visible list stays unchanged until both cached
         * responses are in.
         */
        private List<FirstCommentBean> cachedComments;
        /**
         * Hot comments held back when a refresh returns more than two; onReset inserts them.
         */
        List<FirstCommentBean> hotComments = new ArrayList();

        @Override
        public void onStart() {

        }

        /**
         * Nulls context so late responses are dropped by the check in onError;
         * commentRequester.onDestroy is given the shared request tag.
         */
        @Override
        public void onDestroyView() {
            if (commentRequester != null) {
                commentRequester.onDestroy(logTag);
            }
            refreshView = null;
            context = null;
        }

        // Tag 101 delivers hot comments, 102 latest comments; the list is shown once both returned.
        private void handleLatestResult(BaseBean bean, int tag) {

            // Counted first, so empty and failed responses still complete the pair and the list is
            // never left waiting for a second reply.
            pendingRequests++;
            FirstCommentListBean commentList = (FirstCommentListBean) bean;
            if (commentList == null || commentList.getData() == null
                    || commentList.getData().size() == 0) {

                // If the second response is empty, the list is published from whatever the first
                // response added; with nothing added, onLoadComplete gets false as its second
                // argument.
                if (pendingRequests == 2) {
                    pendingRequests = 0;
                    loading = false;
                    getRefreshView().setMode(currentLoadMode());
                    if (comments == null || comments.size() == 0) {
                        getRefreshView().onLoadComplete(true, false);
                    } else {
                        getRefreshView().onLoadComplete(true, true);
                        commentAdapter.setComments(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }

            List<FirstCommentBean> commentsBean = commentList
                    .getData();
            int dataSize = commentsBean.size();
            int totalSize = commentList.getList_size();
            FirstCommentBean comment = null;
            switch (tag) {
                case 100:
                    comment = commentsBean.get(0);
                    if (comment != null) {
                        comment.setShow_latest(true);
                    }
                    // Puts this batch at the very front and makes its size the start of the latest
                    // block.
                    hotStartIndex = dataSize;
                    comments.addAll(0, commentsBean);
                    break;
                case 101:
                    comment = commentsBean.get(0);

                    List<FirstCommentBean> hots = new ArrayList();
                    int hotsize = 0;
                    // Only the first two hot comments are shown; the rest go to hotComments. With
                    // five returned, two are inserted and three are stashed, so hotStartIndex
                    // moves from 0 to 2.
                    if (commentsBean.size() > 2) {
                        hots.add(commentsBean.get(0));
                        hots.add(commentsBean.get(1));
                        hotsize = hots.size();
                        // removeAll leaves commentsBean holding only the entries after the first
                        // two, which then become the stash.
                        commentsBean.removeAll(hots);
                        hotComments.addAll(commentsBean);
                    } else {
                        hots.addAll(commentsBean);
                        hotsize = hots.size();
                    }

                    if (comment != null) {
                        // The latest flag goes on the first hot comment only while no earlier
                        // batch sits before it.
                        if (hotStartIndex == 0) {
                            comment.setShow_latest(true);
                        }
                    }
                    // Inserting at hotStartIndex keeps hot comments ahead of any latest comments
                    // that arrived first. If the latest response already added 10 items, the two
                    // hots go to indices 0–1 and the latest ones shift to 2–11.
                    comments.addAll(hotStartIndex, hots);

                    hotStartIndex += hotsize;
                    if (hots.size() != 0) {
                        comment = hots.get(hotsize - 1);
                        if (comment != null) {
                            hotCursorId = comment.getId();
                        }
                        // The last shown hot comment carries the show-more flag only when some hot
                        // comments were held back.
                        if (hotComments.size() > 0) {
                            comment.setShow_more_hot(true);
                        }
                    }

                    break;
                case 102:
                    // Appended at the end, so the latest block follows the hot block whichever
                    // response comes first.
                    comments.addAll(commentsBean);
                    comment = commentsBean.get(0);
                    if (comment != null) {
                        comment.setShow_latest(true);
                    }
                    // The last item's id is the cursor that loadMoreComments pages from.
                    comment = commentsBean.get(dataSize - 1);
                    if (comment != null) {
                        latestCursorId = comment.getId();
                    }

                    if (dataSize < totalSize) {
                        getRefreshView().setMode(currentLoadMode());
                    }

                    break;
                default:
                    break;
            }

            // Both responses are in: loading is cleared, the mode is reapplied and the merged list
            // goes to the adapter.
            if (pendingRequests == 2) {
                pendingRequests = 0;
                loading = false;
                getRefreshView().setMode(currentLoadMode());
                getRefreshView().onLoadComplete(true, true);
                // Scrolls to index 1 when set by setScrollOnLoad.
                if (scrollOnLoad) {
                    getRefreshView().getRecyclerView().scrollToPosition(1);
                }
                commentAdapter.setComments(comments);
                commentAdapter.notifyDataSetChanged();
            }
        }

        private PtrFrameLayout.Mode currentLoadMode() {
            return loadMode;
        }

        /**
         * Mirrors handleLatestResult for tags 105–107 but fills cachedComments, and replaces
         * comments with a copy of it only once both responses are in.
         */
        private void handleCachedResult(BaseBean bean, int tag) {

            pendingRequests++;
            FirstCommentListBean commentList = (FirstCommentListBean) bean;
            if (commentList == null || commentList.getData() == null
                    || commentList.getData().size() == 0) {

                // On an empty second response, the existing cache is still published when it holds
                // anything.
                if (pendingRequests == 2) {
                    pendingRequests = 0;
                    loading = false;
                    getRefreshView().onLoadComplete(true, false);
                    if (cachedComments == null || cachedComments.size() == 0) {
                    } else {
                        getRefreshView().onLoadComplete(true, true);
                        comments = new ArrayList<>(cachedComments);
                        commentAdapter.setComments(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }

            List<FirstCommentBean> commentsBean = commentList
                    .getData();
            int dataSize = commentsBean.size();
            int totalSize = commentList.getList_size();
            FirstCommentBean comment = null;
            switch (tag) {
                case 105:
                    comment = commentsBean.get(0);
                    if (comment != null) {
                        comment.setShow_latest(true);
                    }
                    // This batch goes at the head, and its size becomes the insert index for the
                    // next hot batch.
                    cachedHotCount = dataSize;
                    cachedComments.addAll(0, commentsBean);
                    break;
                case 106:
                    comment = commentsBean.get(0);

                    if (comment != null) {
                        if (cachedHotCount == 0) {
                            comment.setShow_latest(true);
                        }
                    }

                    // Inserted after any earlier hot batch. hotStartIndex becomes cachedHotCount
                    // plus this batch's size, e.g. 0 + 3 = 3.
                    cachedComments.addAll(cachedHotCount, commentsBean);
                    hotStartIndex = cachedHotCount + dataSize;
                    // When the page holds the whole reported total, and the total is non-zero, its
                    // last comment gets the show-more flag and becomes the hot cursor.
                    if (dataSize == totalSize) {
                        if (totalSize != 0) {
                            comment = commentsBean.get(dataSize - 1);
                            if (comment != null) {
                                comment.setShow_more_hot(true);
                                hotCursorId = comment.getId();
                            }
                        }
                    }
                    break;
                case 107:
                    cachedComments.addAll(commentsBean);
                    comment = commentsBean.get(0);
                    if (comment != null) {
                        comment.setShow_latest(true);
                    }

                    comment = commentsBean.get(dataSize - 1);
                    if (comment != null) {
                        latestCursorId = comment.getId();
                    }

                    // If this page holds fewer than the reported total, the load mode is reapplied
                    // so paging can continue.
                    if (dataSize < totalSize) {
                        getRefreshView().setMode(currentLoadMode());
                    }
                    break;
                default:
                    break;
            }

            if (pendingRequests == 2) {
                pendingRequests = 0;
                loading = false;
                getRefreshView().onLoadComplete(true, true);
                // comments becomes a new list, so later edits to the adapter's list and to
                // cachedComments stay apart.
                comments = new ArrayList<FirstCommentBean>(cachedComments);
                commentAdapter.setComments(comments);
                commentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSuccess(int tag, BaseBean bean) {
            // Tags are request ids: 100–102 belong to the refresh pair, 103 pages hot comments,
            // 104 pages latest comments, 105–107 belong to the cached pair, and 111 is a like.
            switch (tag) {
                case 100:
                case 101:
                case 102:
                    handleLatestResult(bean, tag);
                    break;
                case 103:
                    loading = false;
                    FirstCommentListBean commentList = (FirstCommentListBean) bean;
                    if (commentList == null || commentList.getData() == null
                            || commentList.getData().size() == 0) {

                        // An empty hot page only removes the show-more flag from the current last
                        // hot comment.
                        comments.get((hotStartIndex - 1)).setShow_more_hot(false);
                        commentAdapter.notifyDataSetChanged();
                        return;
                    }

                    List<FirstCommentBean> hotComment = commentList.getData();
                    // New hot comments are inserted right after the current hot block and
                    // hotStartIndex advances past them. With hotStartIndex 2 and three returned,
                    // they fill indices 2–4 and hotStartIndex becomes 5.
                    comments.get((hotStartIndex - 1)).setShow_more_hot(false);
                    comments.addAll(hotStartIndex, hotComment);
                    hotStartIndex += hotComment.size();
                    FirstCommentBean lastHot = hotComment.get(hotComment.size() - 1);
                    if (lastHot != null) {
                        // Resets the row title that onStart changed while this request was
                        // pending.
                        commentAdapter.setHotTitle("查看更多热评");
                        // The show-more flag stays on only when the response reports more as 1.
                        if (1 == commentList.getMore()) {
                            lastHot.setShow_more_hot(true);
                        } else {
                            lastHot.setShow_more_hot(false);
                        }
                        hotCursorId = lastHot.getId();
                    }
                    commentAdapter.notifyDataSetChanged();

                    break;
                case 104:
                    loading = false;
                    commentList = (FirstCommentListBean) bean;
                    if (commentList == null || commentList.getData() == null
                            || commentList.getData().size() == 0) {
                        // Paging calls pass false as the first argument of onLoadComplete, while
                        // the refresh paths pass true.
                        getRefreshView().onLoadComplete(false, false);
                        getRefreshView().setMode(currentLoadMode());
                        return;
                    }

                    FirstCommentBean lastLatest = null;
                    List<FirstCommentBean> latestComment = commentList.getData();
                    // A page smaller than the reported list size gets false as the second argument
                    // and has the mode reapplied; otherwise true is passed.
                    if (latestComment.size() < commentList.getList_size()) {
                        getRefreshView().onLoadComplete(false, false);
                        getRefreshView().setMode(currentLoadMode());
                    } else {
                        getRefreshView().onLoadComplete(false, true);
                    }

                    // Latest pages always go to the end of the list, after the hot block.
                    comments.addAll(latestComment);

                    lastLatest = latestComment.get(latestComment.size() - 1);
                    if (lastLatest != null) {
                        latestCursorId = lastLatest.getId();
                    }
                    commentAdapter.notifyDataSetChanged();
                    break;
                case 105:
                case 106:
                case 107:
                    handleCachedResult(bean, tag);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onStart(int requestCode) {
            // 101 shows the loading state for a refresh; 103 swaps the hot row title to a loading
            // hint until onSuccess or onError restores it.
            switch (requestCode) {
                case 101:
                    getRefreshView().showLoading();
                    break;
                case 103:
                    commentAdapter.setHotTitle(context.getString(R.string.detail_load_more_hint));
                    commentAdapter.notifyDataSetChanged();
                    break;
            }

        }

        /**
         * Requests the hot page after hotCursorId with type 1; it does nothing while a load runs
         * or when no hot cursor exists.
         */
        private void loadMoreHot() {
            if (loading) {
                return;
            }

            if (TextUtils.isEmpty(hotCursorId) || "0".equals(hotCursorId)) {
                return;
            }
            commentRequester.getFirstCommentList(103, logTag, dynamicData.getId(),
                    hotCursorId, 1, false);

        }

        @Override
        public void onError(VolleyError error, int tag) {
            // context is null after onDestroyView, so errors arriving after teardown are ignored.
            if (context == null) {
                return;
            }

            // For error code 603 the dynamic_not_exist message is shown and the hosting activity
            // is finished, whatever the tag.
            if (error != null && "603".equals(error.getmErrorCode())) {
                ToastUtils.showShortToast(context,
                        context.getString(R.string.dynamic_not_exist));
                ActivityLauncher.finishActivity((Activity) context);
                return;
            }

            switch (tag) {
                case 100:
                case 101:
                case 102:

                    // A failed half of the refresh pair still counts, so the other half can
                    // publish its data. If both fail with nothing loaded, the load-failed state is
                    // shown.
                    pendingRequests++;
                    if (pendingRequests == 2) {
                        pendingRequests = 0;
                        loading = false;
                        if (comments == null || comments.size() == 0) {
                            getRefreshView().onLoadFailed(true, true);
                            getRefreshView().setMode(currentLoadMode());
                        } else {
                            getRefreshView().onLoadComplete(true, true);
                            commentAdapter.setComments(comments);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 103:
                    loading = false;
                    // Turns the show-more flag back on so the hot page can be requested again.
                    comments.get((hotStartIndex - 1)).setShow_more_hot(true);
                    commentAdapter.setHotTitle("查看更多热评");
                    commentAdapter.notifyDataSetChanged();
                    break;
                case 104:
                    loading = false;
                    getRefreshView().onLoadFailed(false, true);
                    break;
                case 105:
                case 106:
                case 107:
                    // Same pairing as the refresh tags; a non-empty cache is still swapped in even
                    // though one request failed.
                    pendingRequests++;
                    if (pendingRequests == 2) {
                        pendingRequests = 0;
                        loading = false;
                        if (comments == null || comments.size() == 0) {
                            getRefreshView().onLoadFailed(true, true);
                        } else {
                            getRefreshView().onLoadComplete(true, true);
                        }
                        getRefreshView().setMode(currentLoadMode());
                        if (cachedComments != null && cachedComments.size() != 0) {
                            comments = new ArrayList<>(cachedComments);
                            commentAdapter.setComments(comments);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 111:
                    // Like failures only show the server message when the error code is 821; other
                    // codes pass silently.
                    if (error != null && "821".equals(error.getmErrorCode())) {
                        ToastUtils.showShortToast(context, error.getmErrorMsg());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Appends the next page of latest comments. The network check comes first so the footer
         * shows a failure even while another load is running.
         */
        public void loadMoreComments() {
            if (!NetworkUtils.isNetworkAvailable(context)) {

                if (getRefreshView() != null) {
                    getRefreshView().onLoadFailed(false, true);
                }

                return;
            }

            if (loading) {
                return;
            }

            // Without a real latest cursor there is nothing to page from, so the footer is closed
            // without a request.
            if (TextUtils.isEmpty(latestCursorId) || "0".equals(latestCursorId)) {

                getRefreshView().onLoadComplete(false, true);
                return;
            }
            commentRequester.getFirstCommentList(104, logTag, dynamicData.getId(),
                    latestCursorId, typeLatest, false);
        }

        /**
         * Requires setDynamic first. It clears both blocks and resets both cursors to "0", then
         * fires hot (type 1) and latest requests in parallel; handleLatestResult merges them.
         */
        public void refreshComments() {

            if (loading) {
                return;
            }

            if (TextUtils.isEmpty(dynamicData.getId())) {
                ToastUtils
                        .showShortToast(context, "参数错误");
                return;
            }

            if (comments == null) {
                comments = new ArrayList<>();
            } else {
                comments.clear();
            }

            hotComments.clear();
            hotStartIndex = 0;
            latestCursorId = "0";
            hotCursorId = "0";
            // Set before the two requests so a second refresh cannot start until the pair
            // completes.
            loading = true;
            commentRequester.getFirstCommentList(101, logTag, dynamicData.getId(),
                    latestCursorId, 1, false);
            commentRequester.getFirstCommentList(102, logTag, dynamicData.getId(),
                    latestCursorId, typeLatest, false);
        }

        /**
         * Cached-path refresh. It clears only cachedComments, so the visible list stays until both
         * responses arrive, and it resets pendingRequests and cachedHotCount before issuing tags
         * 106 and 107.
         */
        public void refreshCachedComments() {

            if (loading) {
                return;
            }

            if (TextUtils.isEmpty(dynamicData.getId())) {
                ToastUtils.showShortToast(context, "参数错误");
                return;
            }

            if (cachedComments == null) {
                cachedComments = new ArrayList<>();
            } else {
                cachedComments.clear();
            }

            getRefreshView().setMode(loadMode);
            pendingRequests = 0;
            cachedHotCount = 0;
            commentRequester.getFirstCommentList(106, logTag, dynamicData.getId(),
                    String.valueOf(0), 1, false);
            commentRequester.getFirstCommentList(107, logTag, dynamicData.getId(),
                    String.valueOf(0), 0, false);
        }

        /**
         * Inserts a newly sent comment at hotStartIndex, the top of the latest block, so it sits
         * just under the hot comments and carries the latest flag itself.
         */
        public void addNewComment(FirstCommentBean comment,
                SendCommentBean wrapper) {

            // The latest flag moves from the previous holder to the new comment, so only one row
            // keeps it.
            resetLatestFlag();
            comment.setShow_latest(true);

            if (comments == null) {
                comments = new ArrayList<>();
            }

            getRefreshView().onLoadComplete(true, true);
            // The load mode is reapplied only when the list holds fewer items than the list size
            // given in the send result.
            if (comments.size() < wrapper.getList_size()) {
                getRefreshView().setMode(currentLoadMode());
            }
            comments.add(hotStartIndex, comment);
            commentAdapter.setComments(comments);
            commentAdapter.notifyDataSetChanged();
        }

        /**
         * Clears show_latest on the first comment whose type equals typeLatest and returns true;
         * returns false for an empty list or when no such comment exists.
         */
        private boolean resetLatestFlag() {

            if (comments == null || comments.size() == 0) {
                return false;
            }

            Iterator<FirstCommentBean> iterator = comments.iterator();
            while (iterator.hasNext()) {
                FirstCommentBean bean = iterator.next();
                if (bean != null && bean.getType() == typeLatest) {
                    bean.setShow_latest(false);
                    return true;
                }
            }

            return false;
        }

        /**
         * Sends the like request as tag 111 for selectedCommentId; only failures come back, and
         * only error code 821 produces a toast.
         */
        private void likeComment() {
            if (TextUtils.isEmpty(selectedCommentId)) {
                ToastUtils.showShortToast(context, "该评论已不存在");
                return;
            }

            commentRequester.likeComment(111, logTag, selectedCommentId, false);
        }
    }
}
