/*
 * Shows the signed-in user's avatar, name and activity counts, and routes taps to personal pages
 * and to settings. On view creation it draws whatever user and count beans the app's user provider
 * already holds, then requests fresh copies through one UserDao, tagging the profile request as
 * action 100 and the counts request as action 101. dataListener switches on that action code,
 * redraws the matching views and stores the new bean back in the provider. Taps that need an
 * account open ThirdLoginDialog with a request code from 1001 to 1006, and loginCallback uses that
 * code to open the requested page once the user is logged in.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import com.evvenix.bean.BusUserUgcBean;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseFragment;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.UserDao;
import com.aldatro.bus.sns.event.UserInfoEvent;
import com.aldatro.bus.sns.ui.activity.FollowActivity;
import com.aldatro.bus.sns.ui.activity.MyCommentActivity;
import com.aldatro.bus.sns.ui.activity.MyFavActivity;
import com.aldatro.bus.sns.ui.activity.MyMessageActivity;
import com.aldatro.bus.sns.ui.activity.MyPublishActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户主页Fragment<br>
 * 展示用户个人信息和个人数据
 */
public class UserFragment extends BaseFragment {
    /**
     * Sent with both the profile and the counts requests.
     */
    private final String tag = "UserFragment";

    /**
     * Its listener is dataListener, so every reply from this dao comes back through that switch.
     */
    private UserDao userRequest;
    private View.OnClickListener itemClickListener;
    /**
     * Built in setupListeners, and must exist before onCreate hands it to userRequest.
     */
    private AdvertDataListener dataListener;

    /**
     * Captured in onCreate and used for most launches, image loading and hiding the keyboard; the
     * follow page launches use getActivity() instead.
     */
    private Activity activity;

    /**
     * Kept so showLoginDialog can reuse a dialog that is still showing.
     */
    private ThirdLoginDialog thirdLoginDialog;
    private ItemTextListener loginCallback;

    /**
     * These view fields are bound in onViewCreated, and the update methods below assume that has
     * already run.
     */
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView unloginView;
    private LinearLayout nameLayout;
    private TextView goodCountView;
    private TextView bestCommentView;
    private TextView satinCountView;
    private TextView commentCountView;
    private TextView messageCountView;
    private ImageView messageDotsView;
    private TextView collectionCountView;
    private TextView followTimeView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Must run before setListener below, which would otherwise receive a null dataListener.
        setupListeners();

        userRequest = new UserDao();
        userRequest.setListener(dataListener);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.user_title)).setText("我的");
        view.findViewById(R.id.user_back).setVisibility(View.GONE);

        avatarView = (CircleImageView) view.findViewById(R.id.user_header);
        nameView = (TextView) view.findViewById(R.id.user_name);
        unloginView = (TextView) view.findViewById(R.id.user_unlogin);
        nameLayout = (LinearLayout) view.findViewById(R.id.user_name_layout);
        goodCountView = (TextView) view.findViewById(R.id.user_up_good);
        bestCommentView = (TextView) view.findViewById(R.id.user_best_comment);
        satinCountView = (TextView) view.findViewById(R.id.user_satin_count);
        commentCountView = (TextView) view.findViewById(R.id.user_comment_count);
        messageCountView = (TextView) view.findViewById(R.id.user_message_count);
        messageDotsView = (ImageView) view.findViewById(R.id.user_message_dots);
        collectionCountView = (TextView) view.findViewById(R.id.user_collection_count);
        followTimeView = (TextView) view.findViewById(R.id.user_follow_time);
        view.findViewById(R.id.user_info_layout).setOnClickListener(itemClickListener);
        view.findViewById(R.id.user_setting).setOnClickListener(itemClickListener);
        view.findViewById(R.id.user_my_satin).setOnClickListener(itemClickListener);
        view.findViewById(R.id.user_my_collection).setOnClickListener(itemClickListener);
        view.findViewById(R.id.user_my_comment).setOnClickListener(itemClickListener);
        view.findViewById(R.id.user_my_message).setOnClickListener(itemClickListener);
        view.findViewById(R.id.user_my_follow).setOnClickListener(itemClickListener);

        // The casts assume the provider holds these bus-specific bean types. The cached beans give
        // an immediate display before the network replies.
        BusUserBean.UserMasterBean userMasterBean = (BusUserBean.UserMasterBean) AppManager.getInstance().getUserProvider().getUserBean();
        updateUserInfo(userMasterBean);
        BusUserUgcBean.UserUgcDataBean dataBean = (BusUserUgcBean.UserUgcDataBean) AppManager.getInstance().getUserProvider().getUgcBean();
        updateUgcCounts(dataBean);
        // The count comes from the message cache; setMessageCount hides the dot when the count is
        // empty or the user is logged out.
        setMessageCount(CacheManager.getInstance().getMessageCache().getMessage());

        // Both fetches do nothing when logged out, so the cached display stays as drawn.
        fetchUserInfo();
        fetchUgcData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        // 登录
        updateUserInfo((BusUserBean.UserMasterBean) AppManager.getInstance().getUserProvider().getUserBean());
        updateUgcCounts((BusUserUgcBean.UserUgcDataBean) AppManager.getInstance().getUserProvider().getUgcBean());
        fetchUserInfo();
        fetchUgcData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoEvent userInfoEvent) {
        // Only a changed profile triggers a redraw and a fresh profile request; the counts are
        // left alone.
        if (userInfoEvent != null && userInfoEvent.isChanged()) {
            updateUserInfo((BusUserBean.UserMasterBean) AppManager.getInstance().getUserProvider().getUserBean());
            fetchUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again the counts are refetched, but the profile is not.
        if (!hidden) {
            fetchUgcData();
        }
    }

    private void updateUserInfo(BusUserBean.UserMasterBean userMasterBean) {
        // A bean alone is not enough. A logged-out user gets the placeholder avatar and the login
        // prompt even when a stale bean is passed.
        if (AppManager.getInstance().getUserProvider().isLoggedIn() && userMasterBean != null) {
            unloginView.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImageWithOptions(activity, userMasterBean.getAvatar(), avatarView,
                    AppConstants.avatarOptions);
            nameView.setText(userMasterBean.getNickname());
        } else {
            unloginView.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.global_avatar);
        }
    }

    private void updateUgcCounts(BusUserUgcBean.UserUgcDataBean dataBean) {
        if (AppManager.getInstance().getUserProvider().isLoggedIn() && dataBean != null) {
            String good_count = dataBean.getGood_count();
            String god_comment_count = dataBean.getGod_comment_count();
            String trendS_count = dataBean.getTrends_count();
            String post_count = dataBean.getPost_count();
            String fav_count = dataBean.getFav_count();
            long follow_update_time = dataBean.getFollow_update_time();

            // Formatting happens before the zero checks below, so those checks compare the
            // formatted text.
            good_count = TextUtil.formatNumberString(good_count);
            god_comment_count = TextUtil.formatNumberString(god_comment_count);
            trendS_count = TextUtil.formatNumberString(trendS_count);
            post_count = TextUtil.formatNumberString(post_count);
            fav_count = TextUtil.formatNumberString(fav_count);

            // The two counts embedded in format strings fall back to "0" when empty, while the
            // three standalone counters show nothing for "0". For example, a trends count of "0"
            // becomes "", and an empty good count becomes "0".
            good_count = TextUtils.isEmpty(good_count) ? "0" : good_count;
            god_comment_count = TextUtils.isEmpty(god_comment_count) ? "0" : god_comment_count;
            trendS_count = "0".equals(trendS_count) ? "" : trendS_count;
            post_count = "0".equals(post_count) ? "" : post_count;
            fav_count = "0".equals(fav_count) ? "" : fav_count;
            String time = "";
            // A zero or negative follow time leaves an empty string, which clears the view.
            if (follow_update_time > 0) {
                time = String.format(getString(R.string.user_follow_time), TimeUtils.formatTime(follow_update_time));
            }
            goodCountView.setText(String.format(getResources().getString(R.string.user_up_good_count), good_count));
            bestCommentView.setText(String.format(getResources().getString(R.string.user_bes_comment_count), god_comment_count));
            satinCountView.setText(trendS_count);
            commentCountView.setText(post_count);
            collectionCountView.setText(fav_count);
            followTimeView.setText(time);
        } else {
            // When logged out or given no bean, only the three standalone counters are cleared;
            // the good count, best comment and follow time keep their current text.
            satinCountView.setText("");
            commentCountView.setText("");
            collectionCountView.setText("");
        }
    }

    public void setMessageCount(String count) {
        // Shows the count and dot only for a logged-in user with non-empty text; "0" is non-empty
        // and still shows the dot.
        if (AppManager.getInstance().getUserProvider().isLoggedIn() && !TextUtils.isEmpty(count)) {
            messageCountView.setText(count);
            messageDotsView.setVisibility(View.VISIBLE);
        } else {
            messageCountView.setText("");
            messageDotsView.setVisibility(View.GONE);
        }
    }

    private void fetchUserInfo() {
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            // 登录情况下，查询用户信息
            userRequest.getSelfUserInfo(100, tag, false);
        }
    }

    private void fetchUgcData() {
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            // 登录情况下，查询用户数据
            HashMap<String, String> params = new HashMap<String, String>();
            // trends_status is always "1". Action 101 routes the reply to the counts branch, and
            // the request carries the provider's valid user id.
            params.put("params[trends_status]", "1");
            userRequest.getUserUgc(params, 101, tag, AppManager.getInstance().getUserProvider().getValidUserId(),
                    false);
        }
    }

    private void setupListeners() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Each login-guarded tap maps to one request code: user info 1001, publish 1002,
                // collection 1003, comment 1004, follow 1005, message 1006. loginCallback uses the
                // same mapping.
                if (id == R.id.user_info_layout) {
                    // 查看用户中心
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        Bundle bundle = new Bundle();
                        // The user center opens for the logged-in user's own id from the provider.
                        bundle.putString("user_id", AppManager.getInstance().getUserProvider().getValidUserId());
                        ActivityLauncher.startActivity(activity, UserCenterActivity.class,
                                bundle);
                    } else {
                        showLoginDialog(1001);
                    }
                } else if (id == R.id.user_setting) {
                    // 设置
                    AppManager.getInstance().getActivityRouter().openPage(activity, 14, new Bundle());
                } else if (id == R.id.user_my_satin) {
                    // 我的发布
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", AppManager.getInstance().getUserProvider().getValidUserId());
                        ActivityLauncher.startActivity(activity, MyPublishActivity.class,
                                bundle);
                    } else {
                        showLoginDialog(1002);
                    }
                } else if (id == R.id.user_my_collection) {
                    // 我的收藏
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        ActivityLauncher.startActivity(activity, MyFavActivity.class);
                    } else {
                        showLoginDialog(1003);
                    }
                } else if (id == R.id.user_my_comment) {
                    // 我的评论
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        ActivityLauncher.startActivity(activity, MyCommentActivity.class);
                    } else {
                        showLoginDialog(1004);
                    }
                } else if (id == R.id.user_my_message) {
                    // 我的消息
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        ActivityLauncher.startActivity(activity, MyMessageActivity.class);
                    } else {
                        showLoginDialog(1006);
                    }
                } else if (id == R.id.user_my_follow) {
                    // 我的关注
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        ActivityLauncher.startActivity(getActivity(), FollowActivity.class);
                    } else {
                        showLoginDialog(1005);
                    }
                }
            }
        };

        dataListener = new AdvertDataListener() {
            @Override
            public void onSuccess(int action, BaseBean result) {
                // Replies can arrive after the fragment is detached, and getString in
                // updateUgcCounts needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                switch (action) {
                    case 100:
                        // 获取用户信息
                        if (result != null) {
                            // The action code decides the cast: 100 carries a BusUserBean and 101
                            // a BusUserUgcBean. A null result or null data leaves views and
                            // provider untouched.
                            BusUserBean busUserBean = (BusUserBean) result;
                            BusUserBean.UserMasterBean userMasterBean = busUserBean.getData();
                            if (userMasterBean != null) {
                                updateUserInfo(userMasterBean);
                                // Stored back in the provider so the next onViewCreated or
                                // event-driven redraw starts from this data.
                                AppManager.getInstance().getUserProvider().setUserBean(userMasterBean);
                            }
                        }
                        break;
                    case 101:
                        // 获取用户发表数据
                        if (result != null) {
                            BusUserUgcBean busUserUgcBean = (BusUserUgcBean) result;
                            BusUserUgcBean.UserUgcDataBean dataBean = busUserUgcBean.getData();
                            if (dataBean != null) {
                                updateUgcCounts(dataBean);
                                AppManager.getInstance().getUserProvider().setUgcBean(dataBean);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStart(int taskCode) {
            }

            @Override
            public void onError(VolleyError error, int action) {
            }
        };

        loginCallback = new ItemTextListener() {
            @Override
            public void onSelect(int action, String string) {
                // action is the request code given to setLoginCallback in showLoginDialog. Each
                // case rechecks login before opening its page, and code 1001 has no case, so it
                // opens nothing here.
                int request = action;
                switch (request) {
                    case 1002:
                        // 我的发布
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", AppManager.getInstance().getUserProvider().getValidUserId());
                            ActivityLauncher.startActivity(activity, MyPublishActivity.class,
                                    bundle);
                        }
                        break;
                    case 1003:
                        // 我的收藏
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            ActivityLauncher.startActivity(activity, MyFavActivity.class);
                        }
                        break;
                    case 1004:
                        // 我的评论
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            ActivityLauncher.startActivity(activity, MyCommentActivity.class);
                        }
                        break;
                    case 1006:
                        // 我的消息
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            ActivityLauncher.startActivity(activity, MyMessageActivity.class);
                        }
                        break;
                    case 1005:
                        // 我的关注
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            ActivityLauncher.startActivity(getActivity(), FollowActivity.class);
                        }
                    default:
                        break;
                }
            }

            @Override
            public void onCancel(int action, String string) {
                // Dismissal allows state loss, so it can run after the activity has saved its
                // state. The keyboard is hidden afterwards either way.
                try {
                    if (thirdLoginDialog != null && thirdLoginDialog.isShowing2()) {
                        thirdLoginDialog.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    // the dialog may already be detached
                }
                KeyboardUtils.hideKeyboard(activity);
            }
        };
    }

    private void showLoginDialog(int type) {
        // A dialog that is showing is dismissed, and the same instance is shown again. Otherwise a
        // new instance replaces any old one. The callback and request code are set after show, on
        // whichever instance is now current.
        if (thirdLoginDialog != null && thirdLoginDialog.isShowing2()) {
            thirdLoginDialog.dismiss();
        } else {
            thirdLoginDialog = new ThirdLoginDialog();
        }
        thirdLoginDialog.show(getActivity());
        thirdLoginDialog.setLoginCallback(loginCallback, type);
    }
}
