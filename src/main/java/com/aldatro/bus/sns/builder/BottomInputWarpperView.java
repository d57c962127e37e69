/*
 * A bottom action bar for a single post, hosted by the nested BottomInputView holder, which swaps
 * two views in a shared FrameLayout: a compact bar with like and comment counts and a
 * tap-to-comment hint, and a full-size comment panel with an edit box. The caller sets the
 * container, then setData and show bind the counts. Every tap goes through one click listener, and
 * actions that need a login are deferred by request id and resumed in handleLoginResult. Comment
 * and like requests go through CommentDao and DynamicDao, whose results come back to the same
 * holder and are told apart by type code 108 or 111. Typed text is kept in draftText across hide
 * and show until a send succeeds.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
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
import com.evvenix.decouple.user.UserLoginManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.FirstCommentBean;
import com.aldatro.bus.sns.bean.SendCommentBean;
import com.aldatro.bus.sns.bean.SendCommentDetailBean;
import com.aldatro.bus.sns.dao.CommentDao;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.ThrottleGate;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

import java.util.HashMap;

/**
 * BottomInputView warpper
 */
public class BottomInputWarpperView extends ItemWarpperView {
    /**
     * All three constructors only pass through to ItemWarpperView; the wrapper adds no state of
     * its own.
     */
    public BottomInputWarpperView(Context context) {
        super(context);
    }

    public BottomInputWarpperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomInputWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Holder that is both the UI controller and the listener for both DAOs, so every comment and
     * like callback lands in onStart, onSuccess or onError and is dispatched there on the request
     * type code.
     */
    public static class BottomInputView extends ItemHolder implements AdvertDataListener {
        /**
         * The same tag goes with each DAO request and to onDestroy in destroy, which ties the
         * requests of this holder together.
         */
        private String tag = "BottomInputView";
        private CommentSentListener sendListener;
        private TextView likeCountView;
        private ImageView likeIcon;
        private TextView commentCountView;

        private final int type = 0;
        private FrameLayout container;
        private DynamicDao dynamicDao;
        private DynamicListBean.DataBean dynamicData;
        //评论相关
        private CommentDao commentDao;
        private View bottomView;
        private View sendPanel;
        private TextView commentHint;
        /**
         * Colour for the send button while it is disabled, derived once in the constructor from
         * t_7 with 127 as the alpha argument.
         */
        private int disabledColor;
        private Context context;
        private TextView sendButton;
        private ProgressBar loadingView;
        private EditText editText;
        /**
         * Text of the comment while the panel is hidden. showCommentInput restores it, sendComment
         * sends it, and onSuccess uses it for the local comment. It is cleared only after a
         * successful send.
         */
        private String draftText;
        private TextWatcher textWatcher;
        private View.OnClickListener clickListener;
        private View.OnTouchListener touchListener;
        /**
         * True from showCommentInput until showBottomBar; the touch listener and saveAndHideInput
         * act only while it is set.
         */
        private boolean sendPanelShown;

        public void setSendListener(CommentSentListener sendListener) {
            this.sendListener = sendListener;
        }

        public interface CommentSentListener {
            void onCommentSent(FirstCommentBean firstComment, SendCommentBean sendCommentBean);
        }

        /**
         * initListeners must run before initView, because initView attaches clickListener to the
         * bar's views; in the other order they would get a null listener. Both DAOs report back to
         * this holder.
         */
        public BottomInputView(Context context) {
            this.context = context;
            initListeners();
            dynamicDao = new DynamicDao();
            dynamicDao.setListener(this);
            commentDao = new CommentDao();
            commentDao.setListener(this);

            disabledColor = DensityUtils.getColorWithAlpha(context, R.color.t_7, 127);

            initView(context);
        }

        /**
         * Inflates the compact bar and wires the hint, like icon and comment-count area to the
         * shared click listener; the bar is only attached to the container later, by show or
         * showBottomBar.
         */
        private void initView(Context context) {
            bottomView = LayoutInflater.from(context).inflate(R.layout.dynamic_bottom_edit, null);
            commentHint = (TextView) bottomView.findViewById(R.id.comment_bottom_edit);
            // The height is only known after the first layout pass, so it is reported from a
            // posted runnable. the fragment must already be set (setFragment) by the time this runs.
            bottomView.post(new Runnable() {
                @Override
                public void run() {
                    BottomInputView.this.getRefreshView().setContentPaddingBottom(bottomView.getHeight());
                }
            });
            likeIcon = (ImageView) bottomView.findViewById(R.id.dynamic_bottom_good);
            likeCountView = (TextView) bottomView.findViewById(R.id.dynamic_bottom_count);
            commentCountView = (TextView) bottomView.findViewById(R.id.dynamic_comment_count);
            commentHint.setOnClickListener(clickListener);
            likeIcon.setOnClickListener(clickListener);
            bottomView.findViewById(R.id.comment_count_layout).setOnClickListener(clickListener);
        }

        /**
         * Only stores the bean, which must be a DynamicListBean.DataBean or the cast throws; no
         * view changes until show calls bindData.
         */
        @Override
        public void setData(BaseBean data) {
            dynamicData = (DynamicListBean.DataBean) data;
        }

        private void initListeners() {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both the bar and the send panel, so it dispatches on the
                    // view id; the send and cancel ids exist only once the panel has been
                    // inflated.
                    int id = v.getId();
                    if (id == R.id.comment_bottom_edit) {
                        if (checkLogin(1001)) {
                            showCommentInput();
                        }
                    } else if (id == R.id.comment_send) {
                        // When ThrottleGate is not ready, the send is refused with a toast and the
                        // text stays in the edit box untouched.
                        if (!ThrottleGate.getInstance().isSecondaryReady()) {
                            ToastUtils.showShortToast(context, context.getString(R.string.publish_too_often));
                        } else {
                            // The draft is captured here because sendComment and later onSuccess
                            // read draftText, not the edit box.
                            draftText = editText.getEditableText().toString();
                            sendComment();
                        }
                    } else if (id == R.id.comment_cancel) {
                        // Cancel keeps the typed text as the draft, so reopening the panel
                        // restores it.
                        if (editText.getEditableText() != null) {
                            draftText = editText.getEditableText().toString();
                        }
                        showBottomBar();
                    } else if (id == R.id.comment_btn) {
                        if (checkLogin(1001)) {
                            showCommentInput();
                        }
                    } else if (id == R.id.dynamic_bottom_good) {
                        // Liking is allowed only while user_action is -1; likeDynamic then sets it
                        // to 1, so repeated taps do nothing.
                        if (dynamicData.getUser_action() == -1) {
                            if (checkLogin(1003)) {
                                // The count is raised locally before the request is sent; onError
                                // for type 111 shows at most a toast and leaves that local change
                                // in place.
                                likeDynamic();
                                requestLike();
                            }
                        }
                    } else if (id == R.id.comment_count_layout) {
                        getRefreshView().scrollToBottom(1);
                    }
                }
            };
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        sendButton.setTextColor(disabledColor);
                        sendButton.setEnabled(false);
                    } else {
                        int length = s.length();
                        if (length > 800) {
                            sendButton.setText(String.valueOf(800 - length));
                            sendButton.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_7));
                            sendButton.setEnabled(false);
                        } else if (TextUtils.isEmpty(s.toString().trim())) {
                            sendButton.setText("发表");
                            sendButton.setTextColor(disabledColor);
                            sendButton.setEnabled(false);
                        } else {
                            sendButton.setEnabled(true);
                            sendButton.setText("发表");
                            sendButton.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_7));
                        }
                    }
                }
            };
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The panel fills the container, so a touch that reaches the panel view itself
                    // saves the draft and returns to the bar; returning true consumes that touch.
                    if (sendPanel != null && sendPanelShown) {
                        if (editText.getEditableText() != null) {
                            draftText = editText.getEditableText().toString();
                        }
                        showBottomBar();
                        return true;
                    }
                    return false;
                }
            };
        }

        /**
         * Resumes the action that started a login, keyed by the request id given to checkLogin:
         * 1001 opens the input, 1003 likes, and 1004 unlikes. Any other id is ignored.
         */
        private void handleLoginResult(int requestId) {
            switch (requestId) {
                case 1001:
                    showCommentInput();
                    break;
                case 1003:
                    likeDynamic();
                    requestLike();
                    break;
                case 1004:
                    unlikeDynamic();
                    requestUnlike();
                    break;
                default:
                    break;
            }
        }

        /**
         * 发送评论
         */
        private void sendComment() {
            // Both values are sent as fixed "0" strings with every comment from this bar.
            String stackId = "0";
            String floorNumber = "0";
            if (TextUtils.isEmpty(dynamicData.getId())) {
                ToastUtils.showShortToast(context, "该动态已不存在");
            } else {
                // The normalized text replaces the draft, so the locally built comment in
                // onSuccess shows exactly what was sent.
                draftText = TextUtil.normalizeBlankLines(draftText);
                // 108 is the request type that comes back in onStart, onSuccess and onError for
                // this send.
                commentDao.sendComment(108, tag, dynamicData.getId(), stackId, floorNumber, "0", draftText, true, false);
            }
        }

        /**
         * 检测是否登陆
         *
         * @param requestId
         * @return true如果登陆
         */
        private boolean checkLogin(int requestId) {
            // When logged in, returns true and the caller acts at once. Otherwise it starts the
            // login flow and returns false, and the action runs later through handleLoginResult
            // only on success; failure does nothing. The context must be an Activity or the cast
            // throws.
            if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                return true;
            }

            UserLoginManager.INSTANCE.startToLogin((Activity) context, requestId, new UserLoginManager.LoginListener() {
                @Override
                public void onLoginSuccess(int requestId) {
                    handleLoginResult(requestId);
                }

                @Override
                public void onLoginFailure(int requestId) {

                }
            });
            return false;
        }

        /**
         * Raises the like count on the bean and in the view, for example 9 becomes 10, refreshes
         * the comment count, marks user_action 1 and makes the icon selected and unclickable.
         */
        private void likeDynamic() {
            int likeCount = this.dynamicData.getLike_count();
            likeCount = likeCount + 1;
            this.dynamicData.setLike_count(likeCount);
            likeCountView.setText(TextUtil.formatCount(likeCount));
            commentCountView.setText(TextUtil.formatCount(this.dynamicData.getPost_count()));
            this.dynamicData.setUser_action(1);
            likeIcon.setSelected(true);
            likeCountView.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_7));
            likeIcon.setClickable(false);
        }

        /**
         * Marks user_action 0 and recolours the count with t_19; the stored like count itself is
         * left unchanged.
         */
        private void unlikeDynamic() {
            likeCountView.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_19));
            likeCountView.setText(TextUtil.formatCount(this.dynamicData.getLike_count()));
            this.dynamicData.setUser_action(0);
            likeIcon.setClickable(false);
        }

        /**
         * A missing id shows a toast and sends nothing; otherwise the like goes out as request
         * type 111 with likeType 1.
         */
        private void requestLike() {
            if (TextUtils.isEmpty(this.dynamicData.getId())) {
                ToastUtils.showShortToast(context, "该动态已不存在");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("likeType", "1");
                params.put("targetId", this.dynamicData.getId());
                params.put("targetType", "1");
                dynamicDao.userActionDynamic(params, 111, false, tag);
            }
        }

        /**
         * Same request type 111 as requestLike, with likeType 0.
         */
        private void requestUnlike() {
            if (TextUtils.isEmpty(this.dynamicData.getId())) {
                ToastUtils.showShortToast(context, "该动态已不存在");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("likeType", "0");
                params.put("target_id", this.dynamicData.getId());
                params.put("target_type", "1");
                dynamicDao.userActionDynamic(params, 111, false, tag);
            }
        }


        /**
         * On the first call it inflates the send panel and attaches the watcher and listeners;
         * later calls reuse it. It then restores the draft, fills the container with the panel and
         * shows the keyboard. setContainer must have been called first.
         */
        public void showCommentInput() {
            if (sendPanel == null) {
                sendPanel = LayoutInflater.from(context).inflate(R.layout.comment_send_layout, null);
                editText = (EditText) sendPanel.findViewById(R.id.comment_edit);
                sendButton = (TextView) sendPanel.findViewById(R.id.comment_send);
                loadingView = (ProgressBar) sendPanel.findViewById(R.id.comment_loading);

                editText.addTextChangedListener(textWatcher);

                // The watcher fires only on changes, so the button starts disabled until text is
                // typed or restored.
                sendButton.setTextColor(disabledColor);
                sendButton.setEnabled(false);
                sendButton.setOnClickListener(clickListener);

                sendPanel.findViewById(R.id.comment_cancel).setOnClickListener(clickListener);

                sendPanel.setOnTouchListener(touchListener);
            }

            // setText fires the watcher, which sets the button state for the restored draft.
            if (!TextUtils.isEmpty(draftText)) {
                editText.setText(draftText);
            }

            // The container is stretched to full size so the panel covers the screen area and
            // catches outside touches.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);
            container.removeAllViews();
            container.addView(sendPanel);

            KeyboardUtils.showKeyboard(editText);
            sendPanelShown = true;
        }

        /**
         * Safe no-op when the panel was never created or is already hidden; otherwise it saves the
         * draft and shows the bar.
         */
        public void saveAndHideInput() {
            if (sendPanel == null || !sendPanelShown) {
                return;
            }

            if (editText.getEditableText() != null) {
                draftText = editText.getEditableText().toString();
            }

            showBottomBar();
        }

        /**
         * Hides the keyboard, which needs the context to be an Activity, then puts the bar back at
         * the bottom of a wrap-content container and clears sendPanelShown.
         */
        public void showBottomBar() {
            // The constructor already inflates bottomView, so this branch runs only if it is null.
            if (bottomView == null) {
                bottomView = LayoutInflater.from(context).inflate(R.layout.comment_bottom_edit, null);
                commentHint = (TextView) bottomView.findViewById(R.id.comment_bottom_edit);
                commentHint.setOnClickListener(clickListener);
            }
            KeyboardUtils.hideKeyboard((Activity) context);


            container.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            container.setLayoutParams(params);
            container.addView(bottomView);

            sendPanelShown = false;
        }


        /**
         * Clears whatever the container held; it must be called before show, showCommentInput or
         * showBottomBar, which all use the container.
         */
        public void setContainer(FrameLayout container) {
            this.container = container;
            this.container.removeAllViews();
        }

        /**
         * Binds the stored data and then attaches the bar. ViewGroup.addView throws if bottomView
         * already has a parent, so this expects the bar to be detached.
         */
        @Override
        public void show() {
            if (dynamicData != null) {
                this.bindData(dynamicData);
            }
            this.container.addView(bottomView);
        }


        /**
         * Hands the tag to both DAOs so requests tied to this holder are handled on teardown.
         */
        @Override
        public void destroy() {
            if (dynamicDao != null) {
                dynamicDao.onDestroy(tag);
            }
            if (commentDao != null) {
                commentDao.onDestroy(tag);
            }
        }

        /**
         * A null bean is ignored. The like state is reset first and then set by user_action: -1 is
         * unselected and clickable with t_1, 1 is selected with t_7, and 0 is unselected with
         * t_19. Any other value keeps the reset state, which is unselected and unclickable.
         */
        public void bindData(DynamicListBean.DataBean dynamicData) {
            if (dynamicData == null) {
                return;
            }
            this.dynamicData = dynamicData;
            int likeCount = this.dynamicData.getLike_count();
            likeCountView.setText(TextUtil.formatCount(likeCount));
            commentCountView.setText(TextUtil.formatCount(this.dynamicData.getPost_count()));
            likeIcon.setSelected(false);
            likeCountView.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_1));
            likeIcon.setClickable(false);
            if (this.dynamicData.getUser_action() == -1) {
                likeCountView.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_1));
                likeIcon.setSelected(false);
                likeIcon.setClickable(true);
            } else if (this.dynamicData.getUser_action() == 1) {
                likeIcon.setSelected(true);
                likeCountView.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_7));
                likeIcon.setClickable(false);
            } else if (this.dynamicData.getUser_action() == 0) {
                likeIcon.setSelected(false);
                likeCountView.setTextColor(ThemeHelper.resolveColorAttr(context, R.attr.t_19));
                likeIcon.setClickable(false);
            }
        }

        /**
         * Only the comment send (type 108) is handled; a like success (111) changes nothing here.
         */
        @Override
        public void onSuccess(int type, BaseBean data) {
            switch (type) {
                case 108:
                    ToastUtils.showShortToast(context, context.getString(R.string.comment_send_success));

                    // 评论发送后，屏蔽发送
                    ThrottleGate.getInstance().blockChannel(1);

                    // Undoes what onStart did for 108, so the panel is usable again.
                    sendButton.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    editText.setEnabled(true);

                    //关闭输入框
                    showBottomBar();

                    // A local comment is built only when the response carries a non-empty comment
                    // id. is_lz is set to 1 when the current user wrote the post, and the listener
                    // gets the comment plus the raw response.
                    if (data != null) {
                        SendCommentBean sendCommentBean = (SendCommentBean) data;
                        SendCommentDetailBean sendComment = sendCommentBean.getData();
                        if (sendComment != null) {
                            String commentId = sendComment.getId();
                            if (!TextUtils.isEmpty(commentId)) {
                                FirstCommentBean firstComment = new FirstCommentBean();
                                firstComment.setAvatar(AppManager.getInstance().getUserProvider().getAvatar2());
                                firstComment.setContent(draftText);
                                firstComment.setCreate_time(System.currentTimeMillis());
                                firstComment.setId(commentId);
                                String userId = AppManager.getInstance().getUserProvider().getValidUserId();
                                if (userId != null && userId.equals(dynamicData.getUser_id())) {
                                    firstComment.setIs_lz(1);
                                }
                                firstComment.setType(0);
                                firstComment.setNickname(AppManager.getInstance().getUserProvider().getNickname2());
                                firstComment.setMixture_id(dynamicData.getId());
                                firstComment.setUser_id(userId);
                                firstComment.setShow_latest(true);
                                if (sendListener != null) {
                                    sendListener.onCommentSent(firstComment, sendCommentBean);
                                }

                                // The comment count goes up only when a local comment was built,
                                // for example 4 becomes 5.
                                int postCount = dynamicData.getPost_count();
                                postCount = postCount + 1;
                                dynamicData.setPost_count(postCount);
                                commentCountView.setText(TextUtil.formatCount(postCount));
                            }
                        }
                    }
                    // These run even when the response had no id. Clearing the edit box fires the
                    // watcher, which disables the send button.
                    draftText = "";
                    editText.setText("");
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onStart(int type) {
            switch (type) {
                case 108:
                    sendButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    editText.setEnabled(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(VolleyError error, int type) {
            // Code 603 on any request type shows a toast and opens the home screen; it takes
            // precedence over the per-type handling below.
            if (error != null && "603".equals(error.getmErrorCode())) {
                ToastUtils.showShortToast(context, context.getString(R.string.dynamic_not_exist));
                ActivityLauncher.launchHome((Activity) context);
            } else {
                switch (type) {
                    case 108:
                        // Codes 720 and 821 show the server's own message; any other failure shows
                        // the generic send-failed text.
                        if (error != null && ("720".equals(error.getmErrorCode())
                                || "821".equals(error.getmErrorCode()))) {
                            ToastUtils.showShortToast(context, error.getmErrorMsg());
                        } else {
                            ToastUtils.showShortToast(context, context.getString(R.string.comment_send_failed));
                        }

                        sendButton.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        editText.setEnabled(true);
                        break;
                    // For a like request, only code 821 shows a message; other like failures are
                    // silent.
                    case 111:
                        if (error != null && "821".equals(error.getmErrorCode())) {
                            ToastUtils.showShortToast(context, error.getmErrorMsg());
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }
}
