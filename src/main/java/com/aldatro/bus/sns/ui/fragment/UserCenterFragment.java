/*
 * Shows one user's profile page: a header with the user's basic info, follow state, counters and
 * up to two albums, above a paged list of that user's posts. The user id and an optional cached
 * UserCenterBean come from the fragment arguments. onViewCreated binds the cached bean at once and
 * then starts four network requests. Their results come back through one listener per DAO and are
 * sorted by request code: 100 for the post list, 101 for profile info, 102 for follow and
 * unfollow, 103 for counters, and 104 for albums. Pull to refresh repeats the same requests. Load
 * more pages the post list by the id of the last loaded item.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import com.evvenix.bean.BusUserUgcBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.EmptyViewUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.base.transition.SharedElementHelper;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumListBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.UserCenterBaseBean;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.aldatro.bus.sns.dao.AlbumDao;
import com.aldatro.bus.sns.dao.UserDao;
import com.aldatro.bus.sns.event.AttentionEvent;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.FansAndAttentionActivity;
import com.aldatro.bus.sns.ui.activity.ImagePagerActivity;
import com.aldatro.bus.sns.ui.activity.UserAlbumListActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.activity.UserInfoActivity;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

// 用户中心
public class UserCenterFragment extends PersonBaseFragment implements View.OnClickListener {

    /**
     * Passed as the tag to every DAO request made here and to each DAO's onDestroy, so the
     * requests and their cleanup share one key.
     */
    private static final String TAG = UserCenterFragment.class.getSimpleName();
    private TextView attentionCountView;
    private TextView fansCountView;
    private TextView upGoodCountView;
    private TextView godCommentCountView;
    private TextView actionTextView;
    private TextView dynamicCountView;

    private View actionView;
    private String userId;
    private UserCenterBean userInfo;
    private View headerView;

    private TextView userNameView;
    private CircleImageView avatarView;
    private ImageView sexView;
    private TextView signView;

    /**
     * Follow state for the shown user. It is set from the bound profile's attended flag and
     * flipped locally when the action button is tapped, before the server confirms the change.
     */
    private boolean attended = false;

    private UserDao userInfoDao;
    private Activity activity;

    /**
     * Keeps a second profile request (code 101) from starting while one is in flight. It is
     * cleared on both success and error for code 101.
     */
    private boolean userInfoLoading; // 加载用户信息中

    private ThirdLoginDialog thirdLoginDialog;
    private ItemTextListener loginListener;

    /**
     * Status bar height in pixels, used to offset the title bar fade in the scroll listener. It
     * stays 0 until onViewCreated measures it.
     */
    private int statusBarHeight = 0;
    private LinearLayout albumItemLayout1;
    private LinearLayout albumItemLayout2;
    private LinearLayout albumMoreLayout;
    private AlbumDao albumListDao;
    private ImageView albumImage1;
    private ImageView albumImage2;
    private TextView albumName1;
    private TextView albumName2;
    private TextView albumFollowCount1;
    private TextView albumFollowCount2;
    private RelativeLayout albumLayout;
    /**
     * Default album section title. updateAlbumTitle replaces it for the viewer's own page or a
     * female user.
     */
    private String albumTitle = "他的专辑";
    private TextView albumTitleView;
    /**
     * Album count shown in brackets after the album title. It stays "0" until the counters
     * response (code 103) supplies special_count.
     */
    private String specialCount = "0";
    /**
     * Paging cursor for the post list. "0" asks for the first page. Otherwise it holds the id of
     * the last loaded item, which onLoadMore sets.
     */
    protected String lastId = "0";

    /**
     * Reads the arguments and builds the DAOs before any view exists, so that onViewCreated can
     * start requests right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        initLoginListener();
        Bundle bundle = getArguments();
        // If there are no arguments, the NullPointerException is caught here and userId and
        // userInfo both stay null.
        try {
            userId = bundle.getString("user_id");
            userInfo = (UserCenterBean) bundle.getSerializable("user_info");
        } catch (Exception e) {
            e.printStackTrace();
        }

        userInfoDao = new UserDao();
        // The profile DAO reports to this fragment's own onSuccess, onStart and onError. Those
        // methods route each response by its request code.
        userInfoDao.setListener(this);

        //专辑
        albumListDao = new AlbumDao();
        // The album DAO gets its own listener, so album results (code 104) are handled here and
        // not by the fragment's onSuccess. Errors and start events are ignored, so the album
        // section simply stays hidden.
        albumListDao.setListener(new AdvertDataListener() {
            @Override
            public void onSuccess(int what, BaseBean result) {
                switch (what) {
                    // For one album, only the first slot is shown. For two albums, both slots are
                    // shown. For three or more, the "more" link also appears and the loop stops at
                    // index 2, so later entries are never read.
                    case 104:
                        AlbumListBean list = (AlbumListBean) result;
                        if (list != null && list.getData() != null && list.getData().size() > 0) {
                            albumLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < list.getData().size(); i++) {
                                final AlbumBean albumBean = list.getData().get(i);
                                // Handling the first album hides slot two and the "more" link. A
                                // reload that returns fewer albums therefore clears entries left
                                // from an earlier, longer result.
                                if (i == 0) {
                                    albumItemLayout1.setVisibility(View.VISIBLE);
                                    albumItemLayout2.setVisibility(View.GONE);
                                    albumMoreLayout.setVisibility(View.GONE);
                                    if (!TextUtils.isEmpty(albumBean.getCover_img())) {
                                        ImageLoader.getInstance().loadImageWithOptions(getContext(), albumBean.getCover_img(), albumImage1, AppConstants.avatarOptions);
                                    }
                                    albumName1.setText(albumBean.getTitle());
                                    albumFollowCount1.setText(TextUtil.formatNumberString(albumBean.getSubscribe_num()) + "  关注");
                                    albumItemLayout1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlbumDetailActivity.start(getContext(), albumBean);
                                        }
                                    });
                                }
                                if (i == 1) {
                                    albumItemLayout2.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(albumBean.getCover_img())) {
                                        ImageLoader.getInstance().loadImageWithOptions(getContext(), albumBean.getCover_img(), albumImage2, AppConstants.avatarOptions);
                                    }
                                    albumName2.setText(albumBean.getTitle());
                                    albumFollowCount2.setText(TextUtil.formatNumberString(albumBean.getSubscribe_num()) + "  关注");
                                    albumItemLayout2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlbumDetailActivity.start(getContext(), albumBean);
                                        }
                                    });
                                }
                                if (i == 2) {
                                    albumMoreLayout.setVisibility(View.VISIBLE);
                                    albumMoreLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The album list screen takes the user's sex, probably
                                            // to pick wording. Until the profile arrives, 0 is
                                            // passed.
                                            if (userInfo != null) {
                                                UserAlbumListActivity.start(userId, userInfo.getSex(), getContext());
                                            } else {
                                                //用户信息还没有刷新出来
                                                UserAlbumListActivity.start(userId, 0, getContext());
                                            }

                                        }
                                    });
                                    // Ends the loop after the third entry, because the header has
                                    // only two album slots plus the "more" link.
                                    break;
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onError(VolleyError error, int what) {

            }
        });

    }

    /**
     * Inflates the header separately with no parent. The header is handed to the list in
     * onViewCreated. The view returned is the parent fragment's layout, not the header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.item_user_center_header, null, false);

        userNameView = (TextView) headerView.findViewById(R.id.user_name);
        avatarView = (CircleImageView) headerView.findViewById(R.id.user_avater);
        sexView = (ImageView) headerView.findViewById(R.id.user_sex);
        signView = (TextView) headerView.findViewById(R.id.user_sign);

        actionView = headerView.findViewById(R.id.user_action);
        actionTextView = (TextView) headerView.findViewById(R.id.user_action_tv);

        attentionCountView = (TextView) headerView.findViewById(R.id.user_attention_count);
        fansCountView = (TextView) headerView.findViewById(R.id.user_fans_count);
        upGoodCountView = (TextView) headerView.findViewById(R.id.user_up_good_count);
        godCommentCountView = (TextView) headerView.findViewById(R.id.user_god_comment_count);
        dynamicCountView = headerView.findViewById(R.id.dynamic_count_view);

        albumLayout = headerView.findViewById(R.id.user_album_layout);
        albumItemLayout1 = headerView.findViewById(R.id.user_album_item_layout1);
        albumItemLayout2 = headerView.findViewById(R.id.user_album_item_layout2);
        albumMoreLayout = headerView.findViewById(R.id.album_more_layout);
        albumName1 = headerView.findViewById(R.id.user_album_item_name1);
        albumName2 = headerView.findViewById(R.id.user_album_item_name2);
        albumFollowCount1 = headerView.findViewById(R.id.user_album_item_follow_count1);
        albumFollowCount2 = headerView.findViewById(R.id.user_album_item_follow_count2);
        albumImage1 = headerView.findViewById(R.id.user_album_item_image1);
        albumImage2 = headerView.findViewById(R.id.user_album_item_image2);
        albumTitleView = headerView.findViewById(R.id.text_album_title);
        // Album slots start hidden and become visible only when the album response has data.
        albumItemLayout1.setVisibility(View.GONE);
        albumItemLayout2.setVisibility(View.GONE);
        albumLayout.setVisibility(View.GONE);
        // This must run after albumTitleView is found. bindUserInfo calls it too, so binding can
        // only happen after onCreateView.
        updateAlbumTitle();
        actionView.setOnClickListener(this);
        headerView.findViewById(R.id.user_attention_layout).setOnClickListener(this);
        headerView.findViewById(R.id.user_fans_layout).setOnClickListener(this);
        headerView.findViewById(R.id.user_up_good_layout).setOnClickListener(this);
        headerView.findViewById(R.id.user_god_comment_layout).setOnClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds a title such as "她的专辑(3)" for a female user with specialCount "3". The viewer's own
     * page takes priority over the sex check. With no profile, or a sex other than 2, the current
     * title is kept.
     */
    private void updateAlbumTitle() {
        if (userId.equals(AppManager.getInstance().getUserProvider().getValidUserId())) {
            albumTitle = "我的专辑";
        } else if (userInfo != null && userInfo.getSex() == 2) {
            albumTitle = "她的专辑";
        }
        albumTitleView.setText(albumTitle + "(" + specialCount + ")");
    }

    /**
     * Attaches the header and empty view, measures the status bar, installs the title bar fade,
     * and then starts the first load. The cached profile is bound before the requests, so the
     * header shows known data while the network answers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spacingDecoration.setHeaderEnabled(true);
        adapter.setDisplayMode(1);
        addHeaderView(headerView, true);

        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(),
                R.drawable.empty_icon_1,
                getString(R.string.data_empty_hint_1)));

        // Looks up the system status_bar_height dimension by name. If the lookup throws, a fixed
        // 25dp converted to pixels is used instead.
        try {
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e) {
            statusBarHeight = DensityUtils.dip2px(getActivity(), 25.0F);
        }

        // 随头部滚动位置更新标题栏
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fades the host activity's title bar as the header scrolls away. Any exception is
                // swallowed, including a ClassCastException when the host is not
                // UserCenterActivity.
                try {
                    int[] location = new int[2];
                    headerView.getLocationOnScreen(location);
                    // A header below the screen top gives offset 0. A header above it gives the
                    // scrolled distance plus twice the status bar height. For example, y = -200
                    // with a 25px status bar gives 250.
                    int offset = location[1];
                    if (offset > 0) {
                        offset = 0;
                    } else if (offset < 0) {
                        offset = Math.abs(offset) + statusBarHeight * 2;
                    }
                    int headerHeight = headerView.getHeight();
                    // Alpha is a fraction of 255 scaled by header height. With offset 250 and a
                    // 500px header, 250 * 255 / 500 = 127 using integer division. A header of
                    // height 0 gives 0.
                    int alpha = headerHeight > 0 ? offset * 255 / headerHeight : 0;
                    // Once the header item is no longer the first visible item, the title bar is
                    // drawn fully opaque no matter what the offset was.
                    if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() != 0) {
                        alpha = 255;
                    }
                    String title = userInfo != null ? userInfo.getNickname() : "";
                    ((UserCenterActivity) getActivity()).updateTitleBar(alpha, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The profile, counters and albums each use a separate DAO call and request code, so they
        // run independently of the post list.
        bindUserInfo(userInfo);
        // 拉取用户信息和第一页数据
        requestUserInfo();
        requestUgcData();
        // Loads the first page of posts with lastId at its initial "0".
        setHeaderVisible(false);

        requestAlbums();
        adapter.setAutoPlay(false);
    }

    @Override
    protected void initHints() {
        headerHint = getString(R.string.load_header_hint);
        loadMoreHint = getString(R.string.load_more_hint);
        loadMoreEmptyHint = getString(R.string.load_more_empty_hint);
        loadFailedHint = getString(R.string.load_failed_hint);
    }


    /**
     * Each time the page returns to the front, the viewer's own profile is recopied from the
     * logged-in user, so edits made on other screens show up without a network call.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSelfInfo();
    }

    /**
     * Each DAO is released with this fragment's TAG before the superclass is torn down. The null
     * checks cover a DAO that was never created.
     */
    @Override
    public void onDestroy() {
        if (dynamicDao != null) {
            dynamicDao.onDestroy(TAG);
        }
        if (userInfoDao != null) {
            userInfoDao.onDestroy(TAG);
        }
        if (albumListDao != null) {
            albumListDao.onDestroy(TAG);
        }
        super.onDestroy();
    }

    /**
     * Page callbacks for the pull to refresh container.
     */
    @Override
    public void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                // 下拉刷新时需要重新拉取用户信息
                requestUserInfo();
                requestUgcData();
                // The cursor must be reset before setHeaderVisible runs, or the refresh would
                // request the page after the old last item instead of the first page.
                lastId = "0";
                ignoreResume = false;
                setHeaderVisible(false);

                requestAlbums();
            }

            @Override
            public void onLoadMore() {
                // The cursor for the next page is the id of the last item already loaded. If the
                // list is empty or missing, no request is made.
                if (null != listBean && null != listBean.getData()) {
                    int length = listBean.getData().size();
                    if (length > 0) {
                        DynamicListBean.DataBean dataBean = listBean.getData().get(length - 1);
                        lastId = dataBean.getId();
                        setHeaderVisible(false);
                    }
                }
            }

            @Override
            public void onRetry() {
                // A retry always restarts from the first page.
                lastId = "0";
                setHeaderVisible(false);
            }
        };
    }

    /**
     * Requests one page of the user's posts with request code 100. The loading flag blocks
     * overlapping requests. onError for 100 clears it. The forHeader argument is passed through to
     * the DAO unchanged.
     */
    private void setHeaderVisible(boolean forHeader) {
        if (!loading) {
            loading = true;
            HashMap<String, String> options = new HashMap<>();
            options.put("params[last_id]", lastId);
            options.put("params[user_id]", userId);
            options.put("params[trends_status]", "0");
            options.put("api", ApiEndpoints.userTrendsList);
            dynamicDao.getUserDynamicList(options, 100, forHeader, TAG);
        }
    }

    // 拉取用户信息
    private void requestUserInfo() {
        // Nothing is requested when userId is empty or a profile request is already in flight.
        if (!userInfoLoading && !TextUtils.isEmpty(userId)) {
            userInfoLoading = true;
            userInfoDao.getUserCenter(101, TAG, userId, false);
        }
    }
    private void requestAlbums() {
        if(!TextUtils.isEmpty(userId)){
            // Fetches the user's albums with request code 104. The result goes to the album
            // listener set in onCreate.
            albumListDao.getUserAlbumList(104,TAG,"0",null,userId,false);
        }
    }

    // 设置关注状态
    private void requestAttention() {
        // Sends the new follow state, already flipped by onClick, with request code 102. The
        // viewer's own page never sends this request.
        if (!TextUtils.isEmpty(userId)) {
            if (!isSelf()) {
                userInfoDao.followUser(102, TAG, userId, attended, false);
            }
        }
    }

    private void requestUgcData() {
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> options = new HashMap<>();
            // Uses the same trends_status "0" filter as the post list, so the counters match the
            // list shown.
            options.put("params[trends_status]", "0");
            userInfoDao.getUserUgc(options, 103, TAG, userId, false);
        }
    }

    /**
     * Returns true only when the cursor is "0", which means the current or failed request is for
     * the first page.
     */
    @Override
    protected boolean isLoadingMore() {
        return "0".equals(lastId);
    }

    // 同步用户信息
    private void refreshSelfInfo() {
        // Only the viewer's own page is overwritten. A missing bean is created first so the header
        // can be bound even when no profile was passed in.
        if (isSelf()) {
            if (userInfo == null) {
                userInfo = new UserCenterBean();
            }
            BusUserBean.UserMasterBean user = (BusUserBean.UserMasterBean) AppManager.getInstance().getUserProvider().getUserBean();
            userInfo.setUser_id(user.getUserId());
            userInfo.setAvatar(user.getAvatar());
            userInfo.setNickname(user.getNickname());
            userInfo.setSex(user.getSex());
            userInfo.setSignature(user.getSignature());
            bindUserInfo(userInfo);
        }
    }

    /**
     * If the dialog is already showing, it is dismissed and shown again. Otherwise a new dialog is
     * created. In both cases the callback and type are reset after show.
     */
    private void showLoginDialog(int type) {
        if (thirdLoginDialog == null || !thirdLoginDialog.isShowing2()) {
            thirdLoginDialog = new ThirdLoginDialog();
        } else {
            thirdLoginDialog.dismiss();
        }
        thirdLoginDialog.show(getActivity());
        thirdLoginDialog.setLoginCallback(loginListener, type);
    }

    private void initLoginListener() {
        loginListener = new ItemTextListener() {
            @Override
            public void onSelect(int type, String text) {
                switch (type) {
                    case 1001:
                        // After a login through the dialog (type 1001), the profile is fetched
                        // again and the button is redrawn. If the user just logged in as the shown
                        // user, the button changes to edit mode.
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            requestUserInfo();
                        }
                        updateAttentionButton();
                        break;
                }
            }

            @Override
            public void onCancel(int type, String text) {
            }
        };
    }

    /**
     * The action button does three different things. A logged-out viewer gets the login dialog.
     * The viewer's own page opens the profile editor with request code 104. Any other page toggles
     * the follow state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_action) {
            if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                if (isSelf()) {
                    // 编辑个人信息
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_info", userInfo);
                    ActivityLauncher.startActivityForResult(getActivity(), UserInfoActivity.class, bundle, 104);
                } else {
                    // 设置关注状态
                    attended = !attended;
                    // The button shows the new state before the server answers. On success, code
                    // 102 shows a toast and posts an AttentionEvent. On error, only the server
                    // message is shown.
                    updateAttentionButton();
                    requestAttention();
                }
            } else {
                // 前往登录
                showLoginDialog(1001);
            }
        } else if (id == R.id.user_attention_layout) {
            // 关注列表
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            // Followed-users and fans lists open the same activity, told apart by the type value.
            // Sex is added only once the profile is known.
            bundle.putInt("type", FansAndAttentionFragment.getAttentionType());
            if (userInfo != null) {
                bundle.putInt("sex", userInfo.getSex());
            }
            ActivityLauncher.startActivity(getActivity(), FansAndAttentionActivity.class, bundle);
        } else if (id == R.id.user_fans_layout) {
            // 粉丝列表
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userId);
            bundle.putInt("type", FansAndAttentionFragment.getFansType());
            if (userInfo != null) {
                bundle.putInt("sex", userInfo.getSex());
            }
            ActivityLauncher.startActivity(getActivity(), FansAndAttentionActivity.class, bundle);
        }
    }

    @Override
    public void onSuccess(int what, BaseBean response) {
        // Responses that arrive after the fragment is detached are dropped, so views and
        // getActivity are not touched. The superclass sees the response first.
        if (isAdded()) {
            super.onSuccess(what, response);
            switch (what) {
                case 100:
                    DynamicListBean listBean = (DynamicListBean) response;
                    // Paging mode is only changed on a first page response.
                    if (isLoadingMore()) {
                        // 第一页数据不足20条时只允许下拉刷新
                        if (listBean != null && listBean.getData() != null
                                && listBean.getData().size() > 0) {
                            // A first page with 1 to 19 items turns off pull-up loading. A page of
                            // 20 or more allows both directions. An empty first page leaves the
                            // mode unchanged.
                            if (listBean.getData().size() < 20) {
                                setMode(PtrFrameLayout.Mode.REFRESH);
                            } else {
                                setMode(PtrFrameLayout.Mode.BOTH);
                            }
                        }
                    }
                    break;
                case 101:
                    // The in-flight flag is cleared first, so a later refresh can request again
                    // even if the body turns out to be empty.
                    userInfoLoading = false;
                    UserCenterBaseBean userCenterBaseBean = (UserCenterBaseBean) response;
                    if (userCenterBaseBean != null && userCenterBaseBean.getData() != null) {
                        userInfo = userCenterBaseBean.getData();
                        bindUserInfo(userInfo);
                    }
                    break;
                case 102:
                    // The toast wording follows the local flag, which onClick already flipped
                    // before the request was sent.
                    if (attended) {
                        ToastUtils.showShortToast(getActivity(), "关注成功");
                    } else {
                        ToastUtils.showShortToast(getActivity(), "取消关注成功");
                    }
                    // userInfo may still be null when the button was pressed before user info
                    // was bound.
                    if (userInfo != null) {
                        userInfo.setAttended(attended ? 1 : 0);
                    }
                    {//设置成功发送消息通知界面更新
                        // The event carries no data. Other screens that listen for it can reload
                        // their own follow state.
                        AttentionEvent event = new AttentionEvent();
                        EventBus.getDefault().post(event);
                    }
                    break;
                case 103:
                    // Counters are bound only when both the response and its data object are
                    // present, so a partial response keeps the earlier values.
                    if (response != null) {
                        BusUserUgcBean ugcBean = (BusUserUgcBean) response;
                        BusUserUgcBean.UserUgcDataBean ugcData = ugcBean.getData();
                        if (null != ugcData) {
                            bindUgcData(ugcData);
                        }
                    }
                    break;
                // Same slot layout as the album listener in onCreate: slots for indexes 0 and 1,
                // the "more" link at 2, and the loop stops there. Covers are loaded without an
                // empty check, using ImageOptions.pictureOptions, and subscribe counts are shown
                // unformatted.
                case 104:
                    AlbumListBean list = (AlbumListBean) response;
                    if (list != null && list.getData() != null && list.getData().size() > 0) {
                        albumLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < list.getData().size(); i++) {
                            final AlbumBean albumBean = list.getData().get(i);
                            if (i == 0) {
                                albumItemLayout1.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().loadImageWithOptions(getContext(), albumBean.getCover_img(), albumImage1, ImageOptions.pictureOptions);
                                albumName1.setText(albumBean.getTitle());
                                albumFollowCount1.setText(albumBean.getSubscribe_num() + "  关注");
                                albumItemLayout1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlbumDetailActivity.start(getContext(), albumBean);
                                    }
                                });
                            }
                            if (i == 1) {
                                albumItemLayout2.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().loadImageWithOptions(getContext(), albumBean.getCover_img(), albumImage2, ImageOptions.pictureOptions);
                                albumName2.setText(albumBean.getTitle());
                                albumFollowCount2.setText(albumBean.getSubscribe_num() + "  关注");
                                albumItemLayout2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlbumDetailActivity.start(getContext(), albumBean);
                                    }
                                });
                            }
                            if (i == 2) {
                                albumMoreLayout.setVisibility(View.VISIBLE);


                                albumMoreLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only the post list (code 100) reaches the superclass's start handling. Starts for profile,
     * follow, counter and album requests are ignored here.
     */
    @Override
    public void onStart(int what) {
        if (what == 100) {
            super.onStart(what);
        }
    }

    @Override
    public void onError(VolleyError error, int what) {
        switch (what) {
            case 100:
                // The flag must be cleared or setHeaderVisible would refuse every later page
                // request. The failure is reported as first page or not based on the cursor.
                loading = false;
                onLoadFailed(isLoadingMore(), true);
                break;
            case 101:
                userInfoLoading = false;
                break;
            case 102:
                ToastUtils.showShortToast(getActivity(), error.getmErrorMsg());
                break;
        }
    }

    /**
     * Fills the header from a profile bean. A null bean leaves the header unchanged. It also
     * recomputes the album title and derives the follow state from the bean, so binding a fresh
     * profile overwrites any local follow toggle.
     */
    private void bindUserInfo(UserCenterBean data) {
        if (data != null) {
            updateAlbumTitle();
            userNameView.setText(data.getNickname() != null ? data.getNickname() : "");
            ImageLoader.getInstance().loadImageWithCallback(activity, data.getAvatar(),
                    avatarView, AppConstants.avatarOptions, AppConstants.createScaleListener());


            final UserCenterBean finalData = data;
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag R.id.tag_image_loaded on the avatar view. The full-size viewer
                    // opens only when that tag is true, so tapping a placeholder does nothing.
                    boolean isImageLoaded = (boolean) avatarView.getTag(R.id.tag_image_loaded);
                    if (isImageLoaded) {//头像加载完以后允许点击进入查看大图
                        ArrayList<UrlsBean> thumbnailsBeans = new ArrayList<>();
                        UrlsBean thumbnailsBean = new UrlsBean();
                        thumbnailsBean.setUrl(finalData.getAvatar());
                        thumbnailsBean.setUrlSmall(finalData.getAvatar());
                        thumbnailsBeans.add(thumbnailsBean);
                        Intent intent2 = ImagePagerActivity.createIntent(getActivity(), thumbnailsBeans, 0, avatarView.getWidth(), avatarView.getHeight(), true, true, false);
                        // The one-item viewer opens from the avatar with a shared element
                        // transition named for index 0, using request code 9001.
                        ActivityLauncher.startActivityForResult(getActivity(), intent2, avatarView, SharedElementHelper.transitionViewName(0), 9001);
                    }
                }
            });

            if (data.getSex() == 1) {
                sexView.setImageResource(R.drawable.ksc_gender_man);
            } else if (data.getSex() == 2) {
                sexView.setImageResource(R.drawable.ksc_gender_woman);
            } else {
                sexView.setImageDrawable(null);
            }
            String sign = data.getSignature();
            if (TextUtils.isEmpty(sign)) {
                sign = getResources().getString(R.string.user_info_sign);
            }
            signView.setText(sign);
            // 关注数
            attentionCountView.setText(TextUtil.formatCount(data.getAttentions()));
            // 粉丝数
            fansCountView.setText(TextUtil.formatCount((data.getFans())));
            // Only an attended value of exactly 1 counts as followed. Any other value shows the
            // follow button.
            attended = data.getAttended() == 1;
            updateAttentionButton();
        }
    }

    private void bindUgcData(BusUserUgcBean.UserUgcDataBean data) {
        if (null != data) {
            // The album count from this response feeds the title bracket, so the album header and
            // the counters stay in step.
            specialCount = data.getSpecial_count();
            updateAlbumTitle();
            upGoodCountView.setText(TextUtil.formatNumberString(data.getGood_count()));
            godCommentCountView.setText(TextUtil.formatNumberString(data.getGod_comment_count()));
            // An empty trends count leaves the previous text on dynamicCountView.
            if (!TextUtils.isEmpty(data.getTrends_count())) {
                dynamicCountView.setText("动态  (" + data.getTrends_count() + ")");
            }
        }
    }

    /**
     * The viewer's own page shows the edit action. For other users, the text, selected state and
     * icon all follow the attended flag.
     */
    private void updateAttentionButton() {
        if (isSelf()) {
            actionTextView.setText("编辑资料");
            actionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ksc_personal_home_edit, 0, 0, 0);
        } else {
            if (attended) {
                actionTextView.setText("取消关注");
                actionTextView.setSelected(true);
                actionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ksc_personal_home_cancel, 0, 0, 0);
            } else {
                actionTextView.setText("添加关注");
                actionTextView.setSelected(false);
                actionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ksc_personal_home_add, 0, 0, 0);
            }
        }
    }

    /**
     * Only true when someone is logged in and their id matches userId. A null userId always gives
     * false.
     */
    private boolean isSelf() {
        return AppManager.getInstance().getUserProvider().isLoggedIn() && (userId != null && userId.equals(AppManager.getInstance().getUserProvider().getValidUserId()));
    }

    /**
     * After the profile editor (request 104) closes with RESULT_OK and the network is available,
     * the post list is requested again using the current cursor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 104:  // 编辑资料
                if (resultCode == Activity.RESULT_OK) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        setHeaderVisible(false);
                    }
                }
                break;
        }
    }
}
