/*
 * Renders the footer of a post in a list: comment and like counts, a share button, a comment
 * button, and up/down vote controls. onFinishInflate looks up the child views, so bindData, which
 * paints counts and vote state from a DataBean, and bindClickListeners, which wires the buttons,
 * must run after it. A vote goes through applyVote, which updates the bean and the views in place
 * and then notifies the DynamicActionListener. When the user is not logged in, the
 * ThirdLoginDialog is shown and the vote is applied from its callback.
 */
package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.base.ThemeHelper;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.listener.DynamicActionListener;

public class DynamicListBottomView extends RelativeLayout {
    private TextView shareButton;

    private TextView commentButton;

    private View upLayout;

    private View downLayout;

    private ImageView upImage;

    private ImageView downImage;

    private TextView likeCountView;

    private DynamicActionListener listener;

    private ThirdLoginDialog loginDialog;

    private Context context;

    /**
     * This constructor inflates nothing and leaves context null, so the footer only works when
     * built from XML through the AttributeSet constructor.
     */
    public DynamicListBottomView(Context context) {
        super(context);
    }

    public DynamicListBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_dynamic_list_bottom, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        shareButton = (TextView) findViewById(R.id.share_btn);
        commentButton = (TextView) findViewById(R.id.comment_btn);
        likeCountView = (TextView) findViewById(R.id.operator_count);
        upLayout = findViewById(R.id.up_layout);
        downLayout = findViewById(R.id.down_layout);
        upImage = (ImageView)findViewById(R.id.up_image);
        downImage = (ImageView)findViewById(R.id.down_image);
        // An empty listener makes the footer clickable, so taps on its blank area are consumed and
        // do not reach the row behind it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setListener(DynamicActionListener listener) {
        this.listener = listener;
    }

    public void setLoginDialog(ThirdLoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    /**
     * user_action 1 means voted up and 0 means voted down, and both lock the two controls. Any
     * other value leaves both open. The count colour follows the same three cases.
     */
    public void bindData(DynamicListBean.DataBean item, final int position) {
        if (item == null) {
            return;
        }
        commentButton.setText(TextUtil.formatCount(item.getPost_count()));
        likeCountView.setText(TextUtil.formatCount(item.getLike_count()));
        if (item.getUser_action() == 1) {
            upLayout.setClickable(false);
            upImage.setSelected(true);
            downLayout.setClickable(false);
            downImage.setSelected(false);
            ThemeHelper.applyTextColorAttr(R.attr.t_7, likeCountView);
        } else if (item.getUser_action() == 0) {
            upLayout.setClickable(false);
            upImage.setSelected(false);
            downLayout.setClickable(false);
            downImage.setSelected(true);
            ThemeHelper.applyTextColorAttr(R.attr.t_19_1, likeCountView);
        } else {
            upLayout.setClickable(true);
            downLayout.setClickable(true);
            upImage.setSelected(false);
            downImage.setSelected(false);
            ThemeHelper.applyTextColorAttr(R.attr.t_1, likeCountView);
        }
    }

    /**
     * The listeners capture item and read its status and user_action at click time, so they must
     * be rebound whenever the view shows another bean.
     */
    public void bindClickListeners(DynamicListBean.DataBean item, final int position) {
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sharing has no status check, unlike the other buttons.
                    listener.showShareDialog(position, item, false);
                }
            }
        });

        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = item.getStatus();
                // Only a null or "1" status lets the action through; any other status shows the
                // "still processing" toast.
                if (!"1".equals(status) && status != null) {
                    ToastUtils.showShortToast(context, "动态处理中");
                } else {
                    if (listener != null) {
                        listener.onItemCommentClick(position, item);
                    }
                }
            }
        });
        upLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = item.getStatus();
                if (!"1".equals(status) && status != null) {
                    ToastUtils.showShortToast(context, "动态处理中");
                } else {
                    // Only exactly -1 counts as not yet voted here, while bindData's open branch
                    // covers any value other than 0 and 1.
                    if (item.getUser_action() == -1) {
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            applyVote(item, 1, position);
                        } else {
                            if (loginDialog != null) {
                                loginDialog.show((FragmentActivity) context);
                                // onSelect applies the vote after a successful login, and a cancel
                                // does nothing.
                                loginDialog.setLoginCallback(new ItemTextListener() {
                                    @Override
                                    public void onSelect(int which, String value) {
                                        applyVote(item, 1, position);
                                    }

                                    @Override
                                    public void onCancel(int which, String value) {

                                    }
                                }, 1);
                            }
                        }
                    }
                }
            }
        });
        downLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = item.getStatus();
                if (!"1".equals(status) && status != null) {
                    ToastUtils.showShortToast(context, "动态处理中");
                } else {
                    if (item.getUser_action() == -1) {
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            applyVote(item, 2, position);
                        } else {
                            if (loginDialog != null) {
                                loginDialog.show((FragmentActivity) context);
                                loginDialog.setLoginCallback(new ItemTextListener() {
                                    @Override
                                    public void onSelect(int which, String value) {
                                        applyVote(item, 2, position);
                                    }

                                    @Override
                                    public void onCancel(int which, String value) {

                                    }
                                }, 1);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Action 1 votes up: user_action becomes 1 and like_count rises by one, for example 12 to 13.
     * Action 2 votes down: user_action becomes 0 and the count is only redrawn. Each disables only
     * the opposite control; repeat taps on the same control are stopped by the -1 check in its
     * listener. The images' selected state is not changed here, and the listener receives the
     * image view.
     */
    private void applyVote(DynamicListBean.DataBean item, int action, int position) {
        if (action == 1) {
            item.setUser_action(1);
            downLayout.setClickable(false);
            item.setLike_count(item.getLike_count() + 1);
            likeCountView.setText(TextUtil.formatCount(item.getLike_count()));
            ThemeHelper.applyTextColorAttr(R.attr.t_7, likeCountView);
            if (listener != null) {
                listener.onTextClick(upImage, position, item.getId());
            }
        } else if (action == 2) {
            item.setUser_action(0);
            upLayout.setClickable(false);
            likeCountView.setText(TextUtil.formatCount(item.getLike_count()));
            ThemeHelper.applyTextColorAttr(R.attr.t_19_1, likeCountView);
            if (listener != null) {
                listener.onTextLike(downImage, position, item.getId());
            }
        }
    }
}
