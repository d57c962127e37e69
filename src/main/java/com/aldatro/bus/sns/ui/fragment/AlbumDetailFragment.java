/*
 * Shows one album's detail page: a header with cover, title, creator, counts and description above
 * a three-column list of the album's posts, plus a footer line with the album's time. The album
 * arrives in the arguments either as a serialized bean or as a bare id. The detail request (tag
 * 101) and the paged post list (tag 100) both go through one UserDao, and its results come back to
 * this fragment's onSuccess and onError, which rebind the header or update paging state. Follow
 * and unfollow go through a separate AlbumDao with its own listener (tags 103 and 102), which
 * updates the button, the count and the album, then posts the album on the EventBus. Scroll
 * listeners fade the host activity's title bar and show or hide the footer text.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.roundedimageview.RoundedImageView;
import com.evvenix.common.KeyboardUtils;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.TimeUtils;
import com.evvenix.utils.EmptyViewUtils;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumDetailBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.AlbumDao;
import com.aldatro.bus.sns.dao.UserDao;
import com.aldatro.bus.sns.dynamic.AlbumShare;
import com.aldatro.bus.sns.dynamic.TextViewUtils;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.dialog.SimpleDialog;
import com.aldatro.bus.sns.ui.view.FollowButton;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AlbumDetailFragment extends PersonBaseFragment {

    /**
     * Argument keys read in onCreate. Each factory method fills only one of them, so the other
     * lookup yields null.
     */
    private static final String argKeyId = "AlbumDetailFragment.keyid";
    private static final String argKeyBean = "AlbumDetailFragment.keybean";

    /**
     * Used as the log tag and as the request tag passed to both loaders and to their onDestroy
     * calls.
     */
    private static final String tag = AlbumDetailFragment.class.getSimpleName();
    /**
     * Null when the fragment was built by id, until a detail response (tag 101) replaces it. Each
     * successful detail load swaps in a new object.
     */
    private AlbumBean album;

    private UserDao dataLoader;

    private View headerView;
    private ImageView bgImage;
    private RoundedImageView coverImage;
    private TextView nameText;
    private TextView createUserText;
    private TextView followText;
    private TextView shareText;

    private FollowButton followButton;
    private TextView shareButtonText;
    private TextView introText;
    private ImageView introDownIcon;
    private TextView createdTimeText;

    private ThirdLoginDialog loginDialog;
    private ItemTextListener loginListener;

    /**
     * Has its own listener, so follow and unfollow results never reach this fragment's onSuccess
     * or onError.
     */
    private AlbumDao subscribeRequest;
    private LinearLayout introLayout;
    private String albumId;

    private AlbumShare shareDialog;

    /**
     * Paging cursor sent with each list request. "0" asks for the first page; onLoadMore replaces
     * it with the id of the last loaded post.
     */
    private String cursorId = "0";
    /**
     * Guards that stop loadDetail and setHeaderVisible from sending a second request while one of
     * the same kind is still pending. The response handlers clear them.
     */
    private boolean detailLoading = false;
    private boolean listLoading = false;

    /**
     * Set once a page comes back empty or short. The footer text is shown only while this is true
     * and the list cannot scroll down any further.
     */
    private boolean listEnded = false;

    /**
     * Filled in onViewCreated and used only by the title-bar fade calculation.
     */
    private int statusBarHeight = 0;

    /**
     * Requires arguments from one of the factory methods, because getArguments() is dereferenced
     * directly. Builds both loaders here, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        album = (AlbumBean) getArguments().getSerializable(argKeyBean);
        albumId = getArguments().getString(argKeyId);

        dataLoader = new UserDao();
        dataLoader.setListener(this);
        subscribeRequest = new AlbumDao();
        // The button state tracks the request: 1 when it starts, then 0 (not followed) or 2
        // (followed) once it ends.
        subscribeRequest.setListener(new AdvertDataListener() {

            @Override
            public void onSuccess(int tag, BaseBean bean) {
                switch (tag) {
                    // Unfollow succeeded. The count is lowered but never below zero: "5" becomes 4
                    // and the label shows the formatted "4" with "关注", while "0" stays 0.
                    case 102:
                        followButton.setState(0);
                        album.setIs_subscribed("0");
                        String subscribeNum = album.getSubscribe_num();
                        String time;
                        // TextUtils.isDigitsOnly returns true for an empty string, so an empty or
                        // missing count is skipped before it. Numbers too
                        // large for an int also throw here.
                        if (!TextUtils.isEmpty(subscribeNum) && TextUtils.isDigitsOnly(subscribeNum)) {
                            int num = Integer.parseInt(subscribeNum);
                            if (num > 0) {
                                num--;
                                album.setSubscribe_num("" + num);
                            }

                            time = TextUtil.formatNumberString("" + num);
                            followText.setText(time + "关注");
                        }
                        EventBus.getDefault().post(album);
                        break;
                    // Follow succeeded. The count goes up by one, so "5" becomes "6"; the updated
                    // album is then broadcast as in the unfollow case.
                    case 103:
                        followButton.setState(2);
                        // The simple dialog appears only when the SNS cache reports that this is
                        // the first album follow.
                        if (CacheManager.getInstance().getSnsCache().consumeFirstFollowAlbum()) {
                            SimpleDialog simpleDialog = new SimpleDialog();
                            simpleDialog.show(getActivity());
                        }
                        album.setIs_subscribed("1");
                        String subscribeNum1 = album.getSubscribe_num();
                        if (!TextUtils.isEmpty(subscribeNum1) && TextUtils.isDigitsOnly(subscribeNum1)) {

                            int num = Integer.parseInt(subscribeNum1) + 1;
                            album.setSubscribe_num("" + num);

                            String followNum = TextUtil.formatNumberString("" + num);
                            followText.setText(followNum + "关注");
                        }
                        EventBus.getDefault().post(album);
                        break;
                }

            }

            // The click handlers act only on states 0 and 2, so taps made while the button is in
            // state 1 do nothing.
            @Override
            public void onStart(int tag) {
                followButton.setState(1);
            }

            @Override
            public void onError(VolleyError error, int tag) {

                // Error codes "604" and "605" leave the button in the followed state and return
                // early, whichever request failed, so no toast is shown for them.
                if (!TextUtils.isEmpty(error.getmErrorCode())) {
                    if (error.getmErrorCode().equals("604")) {
                        followButton.setState(2);
                        return;
                    } else if (error.getmErrorCode().equals("605")) {
                        followButton.setState(2);
                        return;
                    }

                }

                // Any other error puts the button back where it was before the request: 2 after a
                // failed unfollow, 0 after a failed follow.
                switch (tag) {
                    case 102:
                        followButton.setState(2);
                        ToastUtils.showShortToast(getActivity(), "取消关注失败");
                        break;
                    case 103:
                        followButton.setState(0);
                        ToastUtils.showShortToast(getActivity(), "关注失败");
                        break;
                }
            }
        });
    }

    /**
     * The header is inflated without a parent and kept in a field; onViewCreated adds it to the
     * list. super.onCreateView builds the list layout whose recyclerView the later steps use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.item_album_detail_header, null, false);
        bgImage = (ImageView) headerView.findViewById(R.id.album_detail_bg_image);
        coverImage = (RoundedImageView) headerView.findViewById(R.id.album_detail_image);
        nameText = (TextView) headerView.findViewById(R.id.album_detail_name);
        createUserText = (TextView) headerView.findViewById(R.id.album_detail_create_user);
        followText = (TextView) headerView.findViewById(R.id.album_detail_follow);
        shareText = (TextView) headerView.findViewById(R.id.album_detail_share);

        followButton = (FollowButton) headerView.findViewById(R.id.album_detail_followView);
        shareButtonText = (TextView) headerView.findViewById(R.id.album_detail_share_button_text);

        // Only the exact value "0" hides the share button; a null or any other value shows it.
        String share = RemoteConfig.getInstance().getConfig2("f_verify_thirdShare");
        if ("0".equals(share)) {
            shareButtonText.setVisibility(View.GONE);
        } else {
            shareButtonText.setVisibility(View.VISIBLE);
        }

        introText = (TextView) headerView.findViewById(R.id.album_detail_introduction_text);
        introDownIcon = (ImageView) headerView.findViewById(R.id.album_detail_introduction_down);
        introLayout = (LinearLayout) headerView.findViewById(R.id.album_detail_introduction_layout);

        // Must run after createUserText has been looked up, because it attaches a click listener
        // to that view.
        initListeners();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Order matters here: the header and footer views must exist before the loads start, because
     * their responses write into them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turning off clipping and adding 42dp of bottom padding lets the last row scroll above
        // the 42dp footer text, which is overlaid at the bottom of the list's parent.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, 0, 0, DensityUtils.dip2px(getActivity(), 42.0F));

        // Assumes the parent built by the base class is a FrameLayout; the footer is stacked over
        // the list with bottom gravity.
        FrameLayout body = (FrameLayout) recyclerView.getParent();
        createdTimeText = new TextView(getActivity());
        createdTimeText.setText("");
        createdTimeText.setTextColor(ContextCompat.getColor(getActivity(), com.aldatro.bus.sns.R.color.t_3));
        createdTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        createdTimeText.setGravity(Gravity.CENTER);
        createdTimeText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.b_3));
        createdTimeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.t_1));
        FrameLayout.LayoutParams footParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 42.0F));
        footParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        body.addView(createdTimeText, footParams);

        spacingDecoration.setHeaderEnabled(true);

        // Shows the footer text only when the list cannot scroll down any further and the last
        // page has arrived. Any scroll that leaves room below hides it again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                boolean canScrollVertically = AlbumDetailFragment.this.recyclerView.canScrollVertically(1);
                if (!canScrollVertically) {
                    if (AlbumDetailFragment.this.listEnded) {
                        createdTimeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    createdTimeText.setVisibility(View.GONE);
                }
            }
        });

        // There are three columns. The header is counted by the list's own header wrapper
        // (addHeaderView below), so the adapter's positions start at the first post.
        adapter.setDisplayMode(3);
        addHeaderView(headerView, true);

        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_1, getString(R.string.data_empty_hint_1)));

        // 状态栏高度
        try {
            // Looks up the platform's status bar height. If the lookup throws, for example because
            // the resource is missing, 25dp is used instead.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        } catch (Exception e) {
            statusBarHeight = DensityUtils.dip2px(getActivity(), 25.0F);
        }

        // Fades the activity's title bar as the header scrolls away. Example: with a header height
        // of 600, a header top of -200 and a status bar of 60, h = 200 + 120 = 320, so alpha = 320
        // * 255 / 600 = 136.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                try {
                    int alphaVal = 0;

                    int h;
                    int[] location = new int[2];

                    // A header top at or below zero on screen counts as not scrolled and gives
                    // alpha 0. A top above the screen adds twice the status bar height to the
                    // scrolled distance.
                    headerView.getLocationOnScreen(location);
                    h = location[1];

                    if (h > 0) {
                        h = 0;
                    } else if (h < 0) {
                        h = Math.abs(h) + (statusBarHeight * 2);
                    }

                    int mHeaderHeight = headerView.getHeight();

                    Log.d("D", "" + mHeaderHeight);
                    // A header that has not been laid out has height 0, so the division is skipped
                    // and alpha stays 0.
                    if (mHeaderHeight > 0) {
                        alphaVal = h * 255 / mHeaderHeight;
                    }

                    GridLayoutManager layoutManager = (GridLayoutManager) AlbumDetailFragment.this.recyclerView.getLayoutManager();

                    int mFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Once the header at position 0 is no longer the first visible item, the bar
                    // is fully opaque. Any exception, such as a host that is not
                    // AlbumDetailActivity, is caught and logged.
                    if (mFirstVisibleItem != 0) {
                        alphaVal = 255;
                    }

                    String title = "";
                    if (album != null) {
                        title = album.getTitle();
                    }

                    ((AlbumDetailActivity) getActivity()).setTitleBarAlpha(alphaVal, title);


                } catch (Exception e) {

                    e.printStackTrace();
                }
            }


        });

        // Binds the album passed in the arguments, which may be null, from the view's message
        // queue rather than inline. The header has already been added to the list at that point.
        shareButtonText.post(new Runnable() {
            @Override
            public void run() {
                bindAlbum(album);

            }
        });

        // Each pair asks first for a cached load (true) and then for a network load (false). The
        // first call sets the busy flag, so the second call sends a request only if a response has
        // already cleared it.
        showLoading();
        loadDetail(true);
        loadDetail(false);

        setHeaderVisible(true);
        setHeaderVisible(false);
    }

    /**
     * Fills the header from the given album. A null album disables both buttons and hides the
     * description. Any exception aborts the rest of the binding and is only printed.
     */
    private void bindAlbum(final AlbumBean album) {

        try {
            // Gets its first call with the argument bean, which is null when the fragment was
            // built by id; after that it is called with each detail response.
            if (album == null) {
                followButton.setEnabled(false);
                shareButtonText.setEnabled(false);
                introLayout.setVisibility(View.GONE);
            } else {
                followButton.setEnabled(true);
                shareButtonText.setEnabled(true);

                if (TextUtils.isEmpty(album.getDescription())) {
                    introLayout.setVisibility(View.GONE);
                } else {
                    introLayout.setVisibility(View.VISIBLE);
                    introText.setText(album.getDescription());
                    // The expand icon appears only when the description overflows its lines.
                    // Tapping it lifts the line limit and hides the icon.
                    if (TextViewUtils.isTextOverflowing(introText)) {
                        introDownIcon.setVisibility(View.VISIBLE);
                        introDownIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                introText.setMaxLines(Integer.MAX_VALUE);
                                introDownIcon.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        introDownIcon.setVisibility(View.GONE);
                    }
                }


                // Only "1" counts as followed (state 2). Anything else, including null, gives
                // state 0.
                if ("1".equals(album.getIs_subscribed())) {
                    followButton.setState(2);
                } else {
                    followButton.setState(0);
                }

                shareButtonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The share dialog is created on the first tap and then reused, keeping
                        // the album given at that moment.
                        if (shareDialog == null) {
                            shareDialog = new AlbumShare(getActivity(), album);
                            // After a share completes, a numeric share count is raised by one, for
                            // example "7" becomes "8", and the label is redrawn. A non-numeric
                            // count is left as it is.
                            shareDialog.setListener(new AlbumShare.ShareCompleteListener() {
                                @Override
                                public void onComplete() {

                                    String shareCount = album.getShare_count();
                                    if (!TextUtils.isEmpty(shareCount) && TextUtils.isDigitsOnly(shareCount)) {
                                        int num = Integer.parseInt(shareCount) + 1;
                                        album.setShare_count("" + num);

                                        shareText.setText(TextUtil.formatNumberString(album.getShare_count()) + "分享");
                                    }
                                }
                            });
                        }

                        shareDialog.show();
                    }
                });

                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A logged-out tap opens the login dialog with code 1001. The login
                        // listener then runs the same follow or unfollow choice.
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            if (followButton.getState() == 0) {//未关注
                                toggleSubscribe(false);
                            } else if (followButton.getState() == 2) { //已关注
                                toggleSubscribe(true);
                            }

                        } else {
                            //  未登录跳到登录页面
                           showLoginDialog(1001);
                        }
                    }
                });

                String createTime;

                // update_time is parsed as a long. A non-numeric value throws, and the outer catch
                // then skips every step after this one.
                if (!TextUtils.isEmpty(album.getUpdate_time())) {
                    createTime = TimeUtils.formatTime(Long.parseLong(album.getUpdate_time()));
                    createdTimeText.setText("创建于" + createTime);
                }

                if (!TextUtils.isEmpty(album.getShare_count())) {
                    shareText.setText(TextUtil.formatNumberString(album.getShare_count()) + "分享");
                }
                // The follow button is hidden when the album's user_id matches the current user's
                // valid id, so users cannot follow their own albums.
                if (album.getUser_id() != null && album.getUser_id().equals(AppManager.getInstance().getUserProvider().getValidUserId())) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                }
                // The same cover URL feeds both the round cover and the background image.
                ImageLoader.getInstance().loadImageWithCallback(getActivity(), album.getCover_img(), coverImage, ImageOptions.pictureOptions, AppConstants.createScaleListener());
                ImageLoader.getInstance().loadImageWithCallback(getActivity(), album.getCover_img(), bgImage, ImageOptions.pictureOptions, AppConstants.createScaleListener());

                nameText.setText(album.getTitle());

                if (TextUtils.isEmpty(album.getNick_name())) {
                    createUserText.setVisibility(View.GONE);
                } else {
                    createUserText.setVisibility(View.VISIBLE);
                    createUserText.setText(album.getNick_name() + "  创建");
                }

                createUserText.setText(album.getNick_name() + "  创建");
                followText.setText(TextUtil.formatNumberString(album.getSubscribe_num()) + "关注");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the base class's pull-to-refresh callbacks. Each one sets the cursor before
     * setHeaderVisible sends the list request.
     */
    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            // Refresh reloads the detail from the network, resets the cursor to the first page and
            // requests the list again.
            @Override
            public void onRefresh() {
                loadDetail(false);
                cursorId = "0";
                ignoreResume = false;
                setHeaderVisible(false);
            }

            // Moves the cursor to the id of the last loaded post, then requests the next page. If
            // listBean has no posts yet, no request is made.
            @Override
            public void onLoadMore() {

                if (listBean != null && listBean.getData() != null) {

                    int size = listBean.getData().size();

                    if (size > 0) {
                        DynamicListBean.DataBean dataBean = listBean.getData().get(size - 1);
                        cursorId = dataBean.getId();
                        setHeaderVisible(false);
                    }
                }
            }

            // Restarts from the first page and reloads the detail from the network.
            @Override
            public void onRetry() {
                cursorId = "0";
                setHeaderVisible(false);
                loadDetail(false);
            }
        };
    }

    /**
     * Only the list request (tag 100) reaches the base class's start handling; detail and other
     * tags are ignored.
     */
    @Override
    public void onStart(int tag) {
        if (tag == 100) {
            super.onStart(tag);
        }
    }

    /**
     * Ignores responses that arrive after the fragment has been detached. Every other response
     * also reaches the base class first.
     */
    @Override
    public void onSuccess(int tag, BaseBean bean) {

        // Returning here leaves listLoading and detailLoading set.
        if (!isAdded()) {
            return;
        }

        super.onSuccess(tag, bean);

        switch (tag) {
            // Handles a page of posts. The matching busy flag is cleared before the paging state
            // is worked out.
            case 100:
                listLoading = false;
                DynamicListBean resultBean = (DynamicListBean) bean;

                // Example: a first page (cursor "0") with 12 posts resets listEnded, then sets it
                // again because 12 < 20, and pull mode becomes REFRESH only. A full page of 20
                // allows BOTH refresh and load more.
                boolean isLoadingMore = isLoadingMore();
                if (isLoadingMore) {
                    listEnded = false;
                }
                if (!isLoadingMore || resultBean == null || resultBean.getData() == null || resultBean.getData().size() <= 0) {
                    hideFooter();
                } else {

                    // Fewer than 20 posts marks the last page.
                    if (resultBean.getData().size() < 20) {
                        listEnded = true;
                        setMode(PtrFrameLayout.Mode.REFRESH);
                    } else {
                        setMode(PtrFrameLayout.Mode.BOTH);
                    }
                }

                // An empty or missing page always ends the list, whichever cursor was used.
                if (resultBean == null || resultBean.getData() == null || resultBean.getData().size() == 0) {
                    listEnded = true;
                }

                break;

            // Handles a detail response. Only a response with data replaces the album and rebinds
            // the header; otherwise the current album stays.
            case 101:

                loading = false;
                detailLoading = false;
                AlbumDetailBean resultBean2 = (AlbumDetailBean) bean;

                // The new album is stored before binding, so later follow, share and load calls
                // use the fresh object and id.
                if (resultBean2 != null && resultBean2.getData() != null) {
                    album = resultBean2.getData();
                    bindAlbum(resultBean2.getData());
                }

                break;
        }
    }

    /**
     * Only list errors reach the base class's failure handling. A detail error just clears its
     * busy flag, so a later load can retry.
     */
    @Override
    public void onError(VolleyError error, int tag) {

        switch (tag) {
            case 100:
                listLoading = false;
                onLoadFailed(isLoadingMore(), true);
                break;
            case 101:
                detailLoading = false;

                break;
        }
    }

    /**
     * Returns the album currently bound, or null if the fragment was built by id and no detail has
     * arrived yet.
     */
    public AlbumBean getAlbum() {
        return album;
    }

    /**
     * Only the id is stored; the header stays empty until the detail response arrives.
     */
    public static AlbumDetailFragment newInstanceById(String albumId) {
        Bundle args = new Bundle();
        args.putString(argKeyId, albumId);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bean is stored as a Serializable argument, bound right away and then replaced by the
     * detail response.
     */
    public static AlbumDetailFragment newInstanceByBean(AlbumBean bean) {
        Bundle args = new Bundle();
        args.putSerializable(argKeyBean, bean);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests one page of posts (tag 100) at the current cursor. The id comes from the loaded
     * album if there is one, else from the argument id.
     */
    private void setHeaderVisible(boolean hasCache) {

        String albumId;
        if (album != null) {
            albumId = album.getId();
        } else {
            albumId = this.albumId;
        }

        // Does nothing while a list request is pending or when there is no id.
        if (!listLoading && !TextUtils.isEmpty(albumId)) {
            listLoading = true;
            dataLoader.loadDynamicList(100, tag, cursorId, albumId, hasCache);// 从最新的ID开始
        }
    }

    /**
     * Requests the album detail (tag 101), picking the id the same way as setHeaderVisible.
     * hasCache is passed straight to the loader.
     */
    private void loadDetail(boolean hasCache) {

        String albumId;
        if (album != null) {
            albumId = album.getId();
        } else {
            albumId = this.albumId;
        }

        // Does nothing while a detail request is pending or when there is no id.
        if (!detailLoading && !TextUtils.isEmpty(albumId)) {
            detailLoading = true;
            dataLoader.loadAlbumDetail(101, tag, albumId, hasCache);
        }
    }

    /**
     * Answers true exactly when the cursor is "0", which onRefresh and onRetry set and onLoadMore
     * replaces with a post id.
     */
    @Override
    protected boolean isLoadingMore() {
        return "0".equals(cursorId);
    }

    /**
     * isCancel true sends the unfollow (tag 102), false sends the follow (tag 103). With no
     * network it shows a toast and sends nothing.
     */
    private void toggleSubscribe(boolean isCancel) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShortToast(getActivity(), "操作失败，请检查网络");
            return;
        }

        if (isCancel) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("api", ApiEndpoints.unfollowAlbumCopy);
            map.put("params[id]", album.getId());
            subscribeRequest.albumAction(map, 102, false, tag);
            // The local album cache changes as soon as the request is sent, without waiting for
            // the result.
            CacheManager.getInstance().getAlbumCache().removeAlbum(album);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("api", ApiEndpoints.followAlbumCopy);
            map.put("params[id]", album.getId());
            subscribeRequest.albumAction(map, 103, false, tag);
            CacheManager.getInstance().getAlbumCache().addAlbum(album);
        }
    }

    //登录框
    private void showLoginDialog(int code) {
        // A dialog that is currently showing is dismissed and the same instance is shown again.
        // Otherwise a new dialog is created, and the login callback is attached after show.
        if (loginDialog != null && loginDialog.isShowing2()) {
            loginDialog.dismiss();
        } else {
            loginDialog = new ThirdLoginDialog();
        }

        loginDialog.show(getActivity());
        loginDialog.setLoginCallback(loginListener, code);
    }

    /**
     * Attaches header click handlers and builds the login listener. Called from onCreateView, so
     * the header views already exist.
     */
    private void initListeners() {

        // Tapping the creator opens that user's page with "user_id", but only once an album is
        // bound.
        createUserText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album != null) {
                    Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                    intent.putExtra("user_id", album.getUser_id());
                    startActivity(intent);
                }

            }
        });

        // 登录回调
        loginListener = new ItemTextListener() {
            // Code 1001 comes from the follow button. The current button state decides whether to
            // follow or unfollow, and state 1 does nothing.
            @Override
            public void onSelect(int code, String text) {
                switch (code) {
                    case 1001: //关注
                        if (followButton.getState() == 0) {//未关注
                            toggleSubscribe(false);
                        } else if (followButton.getState() == 2) { //已关注
                            toggleSubscribe(true);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Closes the dialog if it is still showing and hides the soft keyboard.
            @Override
            public void onCancel(int code, String text) {
                if (loginDialog != null && loginDialog.isShowing2()) {
                    loginDialog.dismiss();
                }
                KeyboardUtils.hideKeyboard(getActivity());
            }
        };
    }

    /**
     * Both loaders receive the same tag they were given for their requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dataLoader != null) {
            dataLoader.onDestroy(tag);
        }

        if (subscribeRequest != null) {
            subscribeRequest.onDestroy(tag);
        }
    }
}
