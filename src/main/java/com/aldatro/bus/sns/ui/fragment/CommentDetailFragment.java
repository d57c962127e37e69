/*
 * Shows one top-level comment and its replies in a paged list, and lets the user reply to the top
 * comment or to a single reply, like it, share it, copy text and open user pages. Every request
 * goes through one CommentDao, whose single listener dispatches on an integer flag: 100 first
 * load, 101 next page, 102 send, 103 refresh, 104 like. Load responses set firstComment,
 * mixtureId, commentId and the lastCommentId cursor, which later requests and draft keys depend
 * on. The inherited bottomLayout swaps between a compact bar and a full reply box, and leaving the
 * box stores the typed text in an in-memory draft map.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.BaseBean;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.decouple.user.UserLoginManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.FirstCommentBaseBean;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.SecondaryCommentBean;
import com.aldatro.bus.sns.bean.SendCommentBean;
import com.aldatro.bus.sns.bean.SendCommentDetailBean;
import com.aldatro.bus.sns.dao.CommentDao;
import com.aldatro.bus.sns.dynamic.CommentShare;
import com.aldatro.bus.sns.dynamic.ThrottleGate;
import com.aldatro.bus.sns.ui.activity.CommentDetailActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.adapter.CommentDetailAdapter;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;
import com.aldatro.bus.sns.ui.view.popup.CopyHintPopup;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on the inherited recyclerView, rootLayout, bottomLayout, callback and loadMoreEnabled,
 * and on the setMode, onLoadComplete, onLoadFailed and setContentPaddingBottom hooks of the
 * pull-to-refresh base class.
 */
public class CommentDetailFragment extends AbstractRecyclerViewFragment {

    /**
     * The same tag is passed with every CommentDao request and again to commentRequest.onDestroy
     * when the fragment is destroyed.
     */
    private final String TAG = "CommentDetailFragment";
    /**
     * Argument keys are exposed through the static getters below, so callers can build the Bundle
     * with exactly these names.
     */
    private static final String KEY_COMMENT_ID = "params_comment_id";
    private static final String KEY_TO_USER_ID = "params_to_user_id";
    private static final String KEY_TO_USER_NAME = "params_to_user_name";
    private static final String KEY_SECOND_COMMENT_ID = "params_second_comment_id";
    private static final String KEY_SHOW_KEYBOARD = "params_show_keyboard";

    private Activity activity;
    private CommentDao commentRequest; // 网络请求
    private AdvertDataListener requestCallback; // 网络请求回调
    /**
     * Only set from a successful load response, so sendComment refuses to send until a first load
     * has succeeded.
     */
    private String mixtureId; // 所有评论的总id
    /**
     * Read from the arguments at first, then replaced by the id the server returns on each
     * successful load.
     */
    private String commentId; // 当前选中的一级评论的id
    private String secondCommentId; // 被回复二级评论的id
    private boolean showKeyboard; // 是否显示键盘
    private String toUserId; // 被评论的用户id
    private String toUserName; // 被评论的用户昵称
    private FirstCommentBean firstComment; // 当前一级评论详情
    /**
     * Paging cursor: "0" for a first load or refresh, otherwise the id of the last reply received.
     */
    private String lastCommentId; // 本次加载集合中最后一条评论id

    private CommentDetailAdapter adapter; // 评论adapter
    private CommentShare commentMenu; // 分享

    private View replyView; // 回复框
    private EditText replyEditText;
    private View bottomBarView; // 底部工具框
    private TextView bottomEditText;
    private TextView sendButton;
    private TextView commentTitle;
    private ProgressBar sendLoading;
    /**
     * Text of the reply box, kept while the box is hidden and refilled from draftMap whenever the
     * reply target changes.
     */
    private String draftContent; // 回复内容
    /**
     * Held in memory only, so drafts last only as long as this fragment instance; the map is
     * created on the first save.
     */
    HashMap<String, String> draftMap; // 草稿集合
    /**
     * True only while the reply box sits in bottomLayout; handleBack and the touch listener use it
     * to decide whether to collapse the box.
     */
    private boolean replyVisible;
    /**
     * Computed once in onViewCreated and read when the reply box is first built and by the text
     * watcher.
     */
    private int sendDisabledColor; // 按钮禁用颜色

    private View.OnClickListener replyClickListener; // 点击事件
    private View.OnTouchListener touchListener; // 触摸事件
    private TextWatcher textWatcher;
    private PlaybackControlListener actionListener; // 列表点击事件回调

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentRequest != null) {
            // Requests are keyed by TAG, so the dao gets the same value it was given for each
            // call.
            commentRequest.onDestroy(TAG);
        }
    }

    /**
     * A back press first collapses an open reply box and saves its text; only when the box is
     * hidden does it finish the activity.
     */
    public void handleBack() {
        // Skips the call once the fragment is detached, because the views and activity may already
        // be gone.
        if (!isAdded()) {
            return;
        }
        if (replyView != null && replyVisible) {
            saveDraft();
            showBottomBar();
        } else {
            ActivityLauncher.finishActivity(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Must run before setListener, because requestCallback is only created inside
        // initListeners and would otherwise be passed as null.
        initListeners();
        // 网络请求
        commentRequest = new CommentDao();
        commentRequest.setListener(requestCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager is set before loadArguments, since that call starts the first request
        // whose result fills the list.
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(activity));
        loadArguments();
        int bg2 = ThemeHelper.resolveColorAttr(getContext(), R.attr.b_2);
        rootLayout.setBackgroundColor(bg2);
        // Builds the retry view shown by the base class after a failed load; tapping retry goes
        // through callback.onRetry.
        View tryView = LayoutInflater.from(getActivity()).inflate(R.layout.global_retry_loading, null);
        ((ImageView) tryView.findViewById(R.id.try_icon)).setImageResource(R.drawable.empty_icon_4);
        ((TextView) tryView.findViewById(R.id.loading_retry)).setText("糟糕了，评论加载失败");
        setRetryView(tryView);
        // An alpha of 127 out of 255 gives the disabled send button roughly half opacity.
        sendDisabledColor = DensityUtils.getColorWithAlpha(getActivity(), R.color.t_7, 127);
        // Enables pull-up paging; a first load that returns no replies switches the mode to NONE.
        setMode(PtrFrameLayout.Mode.LOAD_MORE);
    }

    @Override
    protected void loadData() {
        // The adapter reports every row action to actionListener, which turns them into replies,
        // likes, shares, copies and profile launches.
        adapter = new CommentDetailAdapter(actionListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setupCallback() {
        // Pull-down maps to reloadComments, pull-up to loadNextPage, and retry re-reads the
        // arguments, which starts a fresh first-page load.
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                reloadComments();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onRetry() {
                loadArguments();
            }
        };
    }

    @Override
    protected void initHints() {
        headerHint = activity.getString(R.string.detail_load_header_hint);
        loadMoreHint = activity.getString(R.string.detail_load_more_hint);
        loadMoreEmptyHint = activity.getString(R.string.detail_load_more_empty_hint);
        loadFailedHint = activity.getString(R.string.detail_load_failed_hint);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving and collapsing on stop means the user comes back to the compact bar, with the
        // typed text kept as a draft.
        saveDraft();
        showBottomBar();
    }

    /**
     * When there are no arguments or no comment id, nothing is requested and the bottom bar never
     * appears.
     */
    private void loadArguments() {
        // 加载参数
        Bundle args = getArguments();
        if (args != null) {
            commentId = args.getString(KEY_COMMENT_ID);
            if (!TextUtils.isEmpty(commentId)) {
                toUserId = args.getString(KEY_TO_USER_ID);
                toUserName = args.getString(KEY_TO_USER_NAME);
                secondCommentId = args.getString(KEY_SECOND_COMMENT_ID);
                showKeyboard = args.getBoolean(KEY_SHOW_KEYBOARD);
                loadFirstPage();
                showBottomBar();
            }
        }
    }

    /**
     * 加载评论列表
     */
    private void loadFirstPage() {
        // A comment id of "0" is treated the same as a missing one.
        if (TextUtils.isEmpty(commentId) || "0".equals(commentId)) {
            ToastUtils.showShortToast(activity, "参数错误");
        } else {
            final int loadType = 100;
            // Resets the cursor so the server returns the replies from the start.
            lastCommentId = "0";
            commentRequest.getFirstCommentBase(loadType, TAG, commentId, lastCommentId, true, false);
        }
    }

    /**
     * 上拉加载
     */
    private void loadNextPage() {
        if (TextUtils.isEmpty(commentId) || "0".equals(commentId)) {
            ToastUtils.showShortToast(activity, "参数错误");
        } else {
            final int loadType = 101;
            // Continues from the cursor set by the previous first-page, refresh or load-more
            // response.
            commentRequest.getFirstCommentBase(loadType, TAG, commentId, lastCommentId, true, false);
        }
    }

    /**
     * 发评论
     */
    private void sendComment() {
        // Both ids are needed, and mixtureId only exists after a successful load, so sending
        // before any load just shows the error toast.
        if (TextUtils.isEmpty(mixtureId)
                || TextUtils.isEmpty(commentId)
                || "0".equals(mixtureId)
                || "0".equals(commentId)) {
            ToastUtils.showShortToast(activity, "参数错误");
        } else {
            final int SEND_COMMENT_TYPE = 102;
            // secondCommentId and toUserId are empty strings when replying to the top comment,
            // because resetReply clears them.
            draftContent = TextUtil.normalizeBlankLines(draftContent);
            commentRequest.sendComment(SEND_COMMENT_TYPE, TAG, mixtureId, commentId, secondCommentId, toUserId, draftContent, true, false);
        }
    }

    private void reloadComments() {
        if (TextUtils.isEmpty(commentId) || "0".equals(commentId)) {
            // Ends the refresh indicator at once instead of sending a request without a valid id.
            onLoadComplete(true, true);
        } else {
            final int FLUSH_TYPE = 103;
            // Same request as the first load, but with flag 103 so the success handler does not
            // open the keyboard.
            lastCommentId = "0";
            commentRequest.getFirstCommentBase(FLUSH_TYPE, TAG, commentId, lastCommentId, true, false);
        }
    }

    /**
     * 点赞
     */
    private void likeComment() {
        if (commentRequest == null) {
            ToastUtils.showShortToast(activity, "点赞失败");
        } else {
            final int LIKE_TYPE = 104;
            // Likes the top comment by commentId; the caller updates the count on screen before
            // any response arrives.
            commentRequest.likeComment(LIKE_TYPE, TAG, commentId, false);
        }
    }

    /**
     * 显示回复框
     */
    private void showReplyBox() {
        // Inflated and wired once, then reused each time the box is shown.
        if (replyView == null) {
            replyView = LayoutInflater.from(activity).inflate(R.layout.comment_send_layout, null);
            replyEditText = (EditText) replyView.findViewById(R.id.comment_edit);
            sendButton = (TextView) replyView.findViewById(R.id.comment_send);
            commentTitle = (TextView) replyView.findViewById(R.id.comment_title);
            sendLoading = (ProgressBar) replyView.findViewById(R.id.comment_loading);
            // Starts disabled; the text watcher enables it once the box holds non-blank text.
            sendButton.setTextColor(sendDisabledColor);
            sendButton.setEnabled(false);
            replyEditText.addTextChangedListener(textWatcher);
            sendButton.setOnClickListener(replyClickListener);
            replyView.findViewById(R.id.comment_cancel).setOnClickListener(replyClickListener);
            // The box fills the whole bottom layout, so a touch outside its own controls reaches
            // this listener, which saves and collapses it.
            replyView.setOnTouchListener(touchListener);
        }
        // The title keeps its earlier text when no target name is set.
        if (!TextUtils.isEmpty(toUserName)) {
            commentTitle.setText("回复" + toUserName);
        }
        if (TextUtils.isEmpty(toUserName)) {
            replyEditText.setHint(toUserName);
        } else {
            replyEditText.setHint("");
        }
        // setText fires the text watcher, so restoring a draft also updates the send button state.
        replyEditText.setText(draftContent);
        bottomLayout.removeAllViews();
        // MATCH_PARENT lets the box cover the whole fragment while open.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomLayout.setLayoutParams(fl);
        bottomLayout.addView(replyView);
        KeyboardUtils.showKeyboard(replyEditText);// 弹键盘
        replyVisible = true;
    }

    /**
     * 显示底部评论按钮
     */
    private void showBottomBar() {
        // Built once; the posted runnable runs after layout, when the bar has a real height, and
        // pads the list by that height so the last rows stay visible.
        if (bottomBarView == null) {
            bottomBarView = LayoutInflater.from(activity).inflate(R.layout.comment_bottom_edit, null);
            bottomEditText = (TextView) bottomBarView.findViewById(R.id.comment_bottom_edit);
            bottomEditText.setOnClickListener(replyClickListener);
            // layout
            bottomBarView.post(new Runnable() {
                @Override
                public void run() {
                    setContentPaddingBottom(bottomBarView.getHeight());
                }
            });
        }
        // The keyboard is hidden before the swap so it does not stay up over the compact bar.
        KeyboardUtils.hideKeyboard(activity);// 收键盘
        bottomLayout.removeAllViews();
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.BOTTOM;
        // WRAP_CONTENT with bottom gravity pins the bar to the bottom edge instead of filling the
        // screen as the reply box does.
        bottomLayout.setLayoutParams(fl);
        bottomLayout.addView(bottomBarView);
        replyVisible = false;
    }

    /**
     * 获取二级评论
     */
    private SecondaryCommentBean getCommentBean(int pos) {
        // Maps an adapter position to a loaded reply; it returns null before any load, for a null
        // or empty list, or out of range, e.g. position 3 with 3 replies.
        SecondaryCommentBean commentBean = null;
        if (firstComment != null) {
            List<SecondaryCommentBean> datas = firstComment.getChild_post_list();
            if (datas != null && datas.size() != 0) {
                if (pos >= 0 && pos < datas.size()) {
                    commentBean = datas.get(pos);
                }
            }
        }
        return commentBean;
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Text from the box replaces draftContent only when the box is non-empty; the result is
        // trimmed and stored only when non-blank and the user has a key.
        if (replyEditText != null) {
            if (!TextUtils.isEmpty(replyEditText.getEditableText())) {
                draftContent = replyEditText.getEditableText().toString();
            }
            if (!TextUtils.isEmpty(draftContent)) {
                draftContent = draftContent.trim();
            }
            if (!TextUtils.isEmpty(draftContent)) {
                String key = buildDraftKey();
                if (!TextUtils.isEmpty(key)) {
                    if (draftMap == null) {
                        draftMap = new HashMap<String, String>();
                    }
                    draftMap.put(key, draftContent);
                }
            }
        }
    }

    /**
     * 获取草稿
     */
    private String getDraft() {
        // Returns null when no user is logged in, no draft was ever saved, or the stored value is
        // empty.
        String k = buildDraftKey();
        if (TextUtils.isEmpty(k)) {
            return null;
        }
        if (draftMap == null) {
            return null;
        }
        String v = draftMap.get(k);
        if (TextUtils.isEmpty(v)) {
            return null;
        } else {
            return v;
        }
    }

    /**
     * 移除草稿
     */
    private void removeDraft() {
        // Uses the current reply target fields, so it must run before those fields change after a
        // send.
        if (draftMap != null) {
            String k = buildDraftKey();
            if (!TextUtils.isEmpty(k)) {
                draftMap.remove(k);
            }
        }
    }

    /**
     * 草稿的键
     */
    private String buildDraftKey() {
        // Keys are the ids joined without separators, e.g. user "12", mixture "34", comment "5"
        // and no reply id give "12345"; with no logged-in user there is no key, so no draft is
        // kept.
        String userId = AppManager.getInstance().getUserProvider().getValidUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        key.append(userId);
        if (!TextUtils.isEmpty(mixtureId)) {
            key.append(mixtureId);
        }
        if (!TextUtils.isEmpty(commentId)) {
            key.append(commentId);
        }
        if (!TextUtils.isEmpty(secondCommentId)) {
            key.append(secondCommentId);
        }
        return key.toString();
    }

    /**
     * 检查是否登录，未登录则跳转登录
     *
     * @param loginType 1001 打开软键盘  1002 赞 1003 发评论
     */
    private boolean checkLogin(final int loginType) {
        // Returns true at once when logged in; otherwise it opens login and returns false, and a
        // later success passes the request code to handleLoginResult to resume the action, while a
        // failure does nothing.
        boolean isLogin = AppManager.getInstance().getUserProvider().isLoggedIn();
        if (isLogin) {
            return true;
        }
        UserLoginManager.INSTANCE.startToLogin(this.getActivity(), loginType, new UserLoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(int loginRequestCode) {
                handleLoginResult(loginRequestCode);
            }

            @Override
            public void onLoginFailure(int loginRequestCode) {
            }
        });
        return false;
    }

    /**
     * Points the reply at the top comment by clearing the reply-level target, then loads the draft
     * that matches this target.
     */
    private void resetReply() {
        toUserName = "";
        secondCommentId = "";
        toUserId = "";
        draftContent = getDraft();
        showReplyBox();
    }

    /**
     * Returns null until the first successful load has set it.
     */
    public String getMixtureId() {
        return mixtureId;
    }

    public static String getCommentIdKey() {
        return KEY_COMMENT_ID;
    }

    public static String getToUserIdKey() {
        return KEY_TO_USER_ID;
    }

    public static String getToUserNameKey() {
        return KEY_TO_USER_NAME;
    }

    public static String getSecondCommentIdKey() {
        return KEY_SECOND_COMMENT_ID;
    }

    public static String getShowKeyboardKey() {
        return KEY_SHOW_KEYBOARD;
    }

    private void initListeners() {
        replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves three views: the compact bar, the send button and the cancel
                // button, told apart by view id.
                int vid = view.getId();
                if (vid == R.id.comment_bottom_edit) {
                    // Tapping the bar does nothing until a comment has loaded.
                    if (firstComment != null) {
                        if (checkLogin(1001)) {
                            resetReply();
                        }
                    }
                } else if (vid == R.id.comment_send) {
                    // When not logged in, the keyboard is hidden while the login screen opens; the
                    // send resumes through handleLoginResult with code 1003.
                    if (!checkLogin(1003)) {
                        KeyboardUtils.hideKeyboard(activity);
                    } else {
                        // ThrottleGate limits how often comments can be sent; a successful send
                        // calls blockChannel(2) on the same gate.
                        if (!ThrottleGate.getInstance().isTertiaryReady()) {
                            ToastUtils.showShortToast(activity, getString(R.string.publish_too_often));
                        } else {
                            // The text is read at click time, not taken from the last saved draft.
                            draftContent = replyEditText.getEditableText().toString().trim();
                            sendComment();
                        }
                    }
                } else if (vid == R.id.comment_cancel) {
                    saveDraft();
                    showBottomBar();
                }
            }
        };
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes the touch only while the box is open, so later touches pass through.
                if (replyView != null && replyVisible) {
                    saveDraft();
                    showBottomBar();
                    return true;
                }
                return false;
            }
        };
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Three button states: empty is disabled; over 140 characters shows the overflow
                // and is disabled, e.g. 150 gives "-10"; otherwise it is enabled only when the
                // trimmed text is non-blank, so exactly 140 is allowed.
                if (TextUtils.isEmpty(editable)) {
                    sendButton.setTextColor(sendDisabledColor);
                    sendButton.setEnabled(false);
                } else {
                    int length = editable.length();
                    if (length > 140) {
                        sendButton.setText(String.valueOf(140 - length));
                        sendButton.setTextColor(ThemeHelper.resolveColorAttr(activity, R.attr.t_7));
                        sendButton.setEnabled(false);
                    } else {
                        // Whitespace-only text keeps the button disabled.
                        String newText = editable.toString().trim();
                        if (TextUtils.isEmpty(newText)) {
                            sendButton.setText("发表");
                            sendButton.setTextColor(sendDisabledColor);
                            sendButton.setEnabled(false);
                        } else {
                            sendButton.setEnabled(true);
                            sendButton.setText("发表");
                            sendButton.setTextColor(ThemeHelper.resolveColorAttr(activity, R.attr.t_7));
                        }
                    }
                }
            }
        };
        // Handles the outcome of every CommentDao request, told apart by the flag passed at
        // request time.
        requestCallback = new AdvertDataListener() {
            @Override
            public void onSuccess(int flag, BaseBean bean) {
                // Responses can arrive after the fragment is detached, when views and resources
                // must not be touched.
                if (!isAdded()) {
                    return;
                }
                switch (flag) {
                    case 100: // 加载评论
                    case 103: // 刷新
                        // A null bean is handled as a failed load, and hiding the bottom bar stops
                        // replies to a comment that did not load.
                        if (bean == null) {
                            onLoadComplete(true, flag == 103);// 加载失败
                            // 底部回复按钮隐藏
                            bottomLayout.setVisibility(View.GONE);
                            return;
                        }
                        FirstCommentBaseBean firstCommentBaseBean = (FirstCommentBaseBean) bean;
                        firstComment = firstCommentBaseBean.getData();
                        if (firstComment == null) {
                            onLoadComplete(true, flag == 103);// 加载失败
                            // 底部回复按钮隐藏
                            bottomLayout.setVisibility(View.GONE);
                            return;
                        }
                        List<SecondaryCommentBean> child_post_list = firstComment.getChild_post_list();
                        // A load with no replies switches off pull-up paging, since there is
                        // nothing to page after.
                        if (child_post_list == null || child_post_list.size() == 0) {
                            // 停止加载更多
                            setMode(PtrFrameLayout.Mode.NONE);
                        }
                        onLoadComplete(true, true);
                        // The server ids replace the argument values, and later sends and draft
                        // keys use them.
                        mixtureId = firstComment.getMixture_id();
                        commentId = firstComment.getId();
                        // The adapter is given the same firstComment object, so later changes to
                        // its reply list show up after notifyDataSetChanged.
                        adapter.setComment(firstComment);
                        adapter.notifyDataSetChanged();
                        if (child_post_list != null && child_post_list.size() != 0) {
                            // When there are no replies the cursor stays "0" and the title is left
                            // as it was.
                            lastCommentId = child_post_list.get(child_post_list.size() - 1).getId();
                            ((CommentDetailActivity) activity).setCommentTitle(firstComment.getChild_post_count() + "条回复");
                        }
                        bottomLayout.setVisibility(View.VISIBLE);
                        // 键盘显示
                        boolean isShow = false;
                        // The keyboard opens only on the first load (100) and only when the caller
                        // asked for it, never on a pull-down refresh (103).
                        if (100 == flag) {
                            isShow = showKeyboard;
                            if (isShow) {
                                showReplyBox();
                            }
                        }
                        break;
                    case 101: // 上拉加载
                        if (bean == null) {
                            onLoadComplete(false, false);
                            // loadMoreEnabled is set back to true on every load-more outcome so
                            // the next pull-up can start a new request.
                            loadMoreEnabled = true;
                            return;
                        }
                        FirstCommentBaseBean firstCommentBaseBean1 = (FirstCommentBaseBean) bean;
                        FirstCommentBean firstCommentBean = firstCommentBaseBean1.getData();
                        if (firstCommentBean == null) {
                            onLoadComplete(false, false);
                            loadMoreEnabled = true;
                            return;
                        }
                        List<SecondaryCommentBean> secondaryCommentBeans = firstCommentBean.getChild_post_list();
                        if (secondaryCommentBeans == null || secondaryCommentBeans.size() == 0) {
                            onLoadComplete(false, false);
                            loadMoreEnabled = true;
                            return;
                        }
                        onLoadComplete(false, true);
                        loadMoreEnabled = true;
                        // New replies are appended in place to the list held by firstComment,
                        // which is the list the adapter shows.
                        List<SecondaryCommentBean> adatas = firstComment.getChild_post_list();
                        if (adatas != null) {
                            adatas.addAll(secondaryCommentBeans);
                        }
                        adapter.notifyDataSetChanged();
                        // Moves the cursor to the last reply of this page, so the next pull-up
                        // fetches the following page.
                        lastCommentId = secondaryCommentBeans.get(secondaryCommentBeans.size() - 1).getId();
                        break;
                    case 102: // 发送回复
                        // Restores the controls that onStart(102) changed, clears the draft text
                        // and collapses the box; removeDraft runs before any target field changes,
                        // so it removes the draft under the key of the target just replied to.
                        ToastUtils.showShortToast(activity, getString(R.string.comment_send_success));// 发表成功
                        ThrottleGate.getInstance().blockChannel(2);
                        sendButton.setVisibility(View.VISIBLE);
                        sendLoading.setVisibility(View.GONE);
                        replyEditText.setEnabled(true);
                        draftContent = "";
                        showBottomBar();
                        removeDraft();
                        if (bean == null) {
                            replyEditText.setText("");
                            return;
                        }
                        SendCommentBean sendCommentBean = (SendCommentBean) bean;
                        SendCommentDetailBean sendCommentDetailBean = sendCommentBean.getData();
                        if (sendCommentDetailBean == null) {
                            replyEditText.setText("");
                            return;
                        }
                        // This local shadows the field; the field, reached as
                        // CommentDetailFragment.this.secondCommentId, still holds the id of the
                        // reply being answered.
                        String secondCommentId = sendCommentDetailBean.getId();
                        // The paging cursor stays on the last reply already loaded.
                        if (TextUtils.isEmpty(secondCommentId)) {
                            replyEditText.setText("");
                            return;
                        }
                        String userId = AppManager.getInstance().getUserProvider().getValidUserId();
                        String nickName = AppManager.getInstance().getUserProvider().getNickname2();
                        // The box still holds the sent text here, because showBottomBar does not
                        // clear it and setText("") only runs after the new reply is built.
                        String content = null;
                        if (replyEditText.getText() != null) {
                            content = replyEditText.getText().toString();
                            content = TextUtil.normalizeBlankLines(content);
                        }
                        SecondaryCommentBean secondaryCommentBean = new SecondaryCommentBean();
                        secondaryCommentBean.setUser_id(userId);
                        secondaryCommentBean.setNickname(nickName);
                        secondaryCommentBean.setId(secondCommentId);
                        secondaryCommentBean.setContent(content);
                        secondaryCommentBean.setTo_post_id(CommentDetailFragment.this.secondCommentId);
                        secondaryCommentBean.setTo_user_id(toUserId);
                        if (!TextUtils.isEmpty(toUserId)) {
                            secondaryCommentBean.setTo_user_nickname(toUserName);
                        }
                        String commentUserId = sendCommentDetailBean.getMixture_user_id();
                        // Replies by the same user as the returned mixture user id are flagged
                        // with setIs_lz(1); the reply target gets setTo_user_is_lz(1) by the same
                        // comparison.
                        if (userId.equals(commentUserId)) {
                            secondaryCommentBean.setIs_lz(1);
                        }
                        if (!TextUtils.isEmpty(toUserId)
                                && toUserId.equals(commentUserId)) {
                            secondaryCommentBean.setTo_user_is_lz(1);
                        }
                        List<SecondaryCommentBean> datas = firstComment.getChild_post_list();
                        if (datas == null) {
                            datas = new ArrayList<SecondaryCommentBean>();
                            firstComment.setChild_post_list(datas);
                        }
                        // The new reply goes to the top of the list and the count rises by one,
                        // e.g. 7 becomes "8条回复" in the title.
                        datas.add(0, secondaryCommentBean);
                        firstComment.setChild_post_count(firstComment.getChild_post_count() + 1);
                        ((CommentDetailActivity) activity).setCommentTitle(firstComment.getChild_post_count() + "条回复");
                        adapter.notifyDataSetChanged();
                        replyEditText.setText("");
                        break;
                }
            }

            @Override
            public void onError(VolleyError error, int flag) {
                if (!isAdded()) {
                    return;
                }
                // Error code "603" shows a toast and closes the activity for any flag, before the
                // per-flag handling below.
                if (error != null && "603".equals(error.getmErrorCode())) {
                    ToastUtils.showShortToast(activity, "该评论已不存在");
                    ActivityLauncher.finishActivity(activity);
                    return;
                }
                switch (flag) {
                    case 100: // 加载评论
                    case 103: // 刷新
                        // Failed first loads and refreshes show the base class failure state and
                        // hide the bottom bar.
                        onLoadFailed(true, true);
                        // 底部回复按钮隐藏
                        bottomLayout.setVisibility(View.GONE);
                        break;
                    case 101: // 上拉加载
                        onLoadComplete(false, false);
                        loadMoreEnabled = true;
                        break;
                    case 102: // 发送回复
                        // Error code "720" shows the server's message; any other send error shows
                        // the generic failure text.
                        if (error != null && "720".equals(error.getmErrorCode())) {
                            ToastUtils.showShortToast(activity, error.getmErrorMsg());
                        } else {
                            ToastUtils.showShortToast(activity, getResources().getString(R.string.comment_send_failed));
                        }
                        // Undoes onStart(102) so the user can edit and send again.
                        sendButton.setVisibility(View.VISIBLE);
                        sendLoading.setVisibility(View.GONE);
                        replyEditText.setEnabled(true);
                        break;
                    case 104:// 赞
                        // Like errors are silent except code "821", which shows the server's
                        // message.
                        if (error != null && "821".equals(error.getmErrorCode())) {
                            ToastUtils.showShortToast(getContext(), error.getmErrorMsg());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStart(int flag) {
                // Only the first load (100) shows the full loading view; a send (102) swaps the
                // button for a spinner and locks the text box until onSuccess or onError restores
                // them.
                switch (flag) {
                    case 100:
                        showLoading();
                        break;
                    case 102:
                        sendButton.setVisibility(View.GONE);
                        sendLoading.setVisibility(View.VISIBLE);
                        replyEditText.setEnabled(false);
                        break;
                }
            }
        };
        // The adapter reports row actions through these player-style callbacks, used as follows:
        // onCompletion replies to the top comment, onSizeChanged replies to a reply, onProgress
        // likes, onStateChanged shares, onBufferUpdate and onSeekTo open profiles, and
        // onViewLayout and onViewAttached copy text.
        actionListener = new PlaybackControlListener() {
            @Override
            public void onCompletion(int type) {
                resetReply();
            }

            @Override
            public void onFullScreenChange(int viewType, boolean isFull) {

            }

            @Override
            public void onBufferUpdate(int viewType, int layerId, boolean isGroup) {
                // layerId is used as the reply index; isGroup picks the reply's author, otherwise
                // the user that reply was addressed to.
                SecondaryCommentBean commentBean = getCommentBean(layerId);
                if (commentBean != null) {
                    String userId;
                    if (isGroup) {
                        userId = commentBean.getUser_id();
                    } else {
                        userId = commentBean.getTo_user_id();
                    }
                    Bundle b = new Bundle();
                    b.putString("user_id", userId);
                    ActivityLauncher.startActivity(activity, UserCenterActivity.class, b);
                }
            }

            @Override
            public void onPrepared(int viewType) {

            }

            @Override
            public void onProgress(int viewType) {
                // Checks the loaded comment, the id, the network and then login, in that order;
                // when not logged in the like resumes through handleLoginResult with code 1002.
                if (firstComment == null) {
                    ToastUtils.showShortToast(activity, "该评论已不存在");
                    return;
                }
                if (TextUtils.isEmpty(commentId) || "0".equals(commentId)) {
                    ToastUtils.showShortToast(activity, "该评论已不存在");
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showShortToast(activity, "网络连接已断开，请稍候重试");
                } else {
                    if (!checkLogin(1002)) {
                        return;
                    }
                    likeComment(); // 点赞
                    // 设置已点赞
                    firstComment.setUser_action(1);
                    int likeCount = firstComment.getLike_count();
                    firstComment.setLike_count(likeCount + 1);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onSeekTo(int viewType) {
                if (firstComment != null) {
                    String userId = firstComment.getUser_id();
                    // Ids that are empty or "0" do not open a profile.
                    if (!TextUtils.isEmpty(userId)
                            && !"0".equals(userId)) {
                        Bundle b = new Bundle();
                        b.putString("user_id", userId);
                        ActivityLauncher.startActivity(activity, UserCenterActivity.class, b);
                    }
                }
            }

            @Override
            public void onSizeChanged(int curType, int res) {
                SecondaryCommentBean secondaryCommentBean = getCommentBean(res);
                if (secondaryCommentBean != null) {
                    // Sets the chosen reply as the target, so the draft lookup and the later send
                    // both use its id and author.
                    secondCommentId = secondaryCommentBean.getId();
                    toUserId = secondaryCommentBean.getUser_id();
                    toUserName = secondaryCommentBean.getNickname();
                    draftContent = getDraft();
                    showReplyBox();
                }
            }

            @Override
            public void onError(int viewType) {

            }

            @Override
            public void onStateChanged(int res) {
                if (firstComment == null) {
                    ToastUtils.showShortToast(activity, "该评论已不存在");
                } else {
                    // The share menu is built once with the firstComment of that moment and reused
                    // on later taps.
                    if (commentMenu == null) {
                        commentMenu = new CommentShare(getActivity(), firstComment);
                    }
                    commentMenu.show();
                }
            }

            @Override
            public void onViewLayout(View view, int type, int pos) {
                SecondaryCommentBean comementBean = getCommentBean(pos);
                if (comementBean != null) {
                    String text = comementBean.getContent();
                    if (!TextUtils.isEmpty(text)) {
                        // The copy popup is anchored on the view the adapter passed in.
                        new CopyHintPopup(getContext()).showCopyHint(view, text);
                    }
                }
            }

            @Override
            public void onViewAttached(View view, int res) {
                if (firstComment != null) {
                    String text = firstComment.getContent();
                    if (!TextUtils.isEmpty(text)) {
                        new CopyHintPopup(getContext()).showCopyHint(view, text);
                    }
                }
            }
        };
    }

    /**
     * Resumes the action that needed login, keyed by the code passed to checkLogin: 1001 opens the
     * reply box, 1002 likes, 1003 sends.
     */
    private void handleLoginResult(int loginRequestCode) {
        switch (loginRequestCode) {
            case 1001:
                resetReply();
                break;
            case 1002:
                // Reached only from onProgress after its firstComment check, so firstComment is
                // set here; the count changes before the like request, as in onProgress.
                firstComment.setUser_action(1);
                firstComment.setLike_count(firstComment.getLike_count() + 1);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                likeComment();
                break;
            case 1003:
                // The throttle is checked again because time has passed while the login screen was
                // open.
                if (!ThrottleGate.getInstance().isTertiaryReady()) {
                    ToastUtils.showShortToast(activity, getString(R.string.publish_too_often));
                    return;
                }
                draftContent = replyEditText.getEditableText().toString().trim();
                sendComment();
                break;
            default:
                break;
        }
    }
}
