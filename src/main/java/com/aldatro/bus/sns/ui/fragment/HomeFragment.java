/*
 * Hosts the home screen's tabbed pager. It keeps two parallel lists: tab info and page fragments.
 * When the user is logged in, index 0 holds the "关注" focus page. The rest are channel pages built
 * from the cached device tags. Login events go through uiHandler message 3, which inserts or
 * removes the focus tab in place and restarts polling. While logged in, a Timer asks MessageDao
 * for focus reminders, and the callback lights a dot on tab 0. The channel manager activity
 * exchanges a channel position that excludes the focus tab, so both directions shift it by one
 * when logged in.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseFragment;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.FocusRemindBean;
import com.aldatro.bus.sns.bean.TagListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.MessageDao;
import com.aldatro.bus.sns.event.ChangeRadioEvent;
import com.aldatro.bus.sns.ui.activity.ChannelManagerActivity;
import com.aldatro.bus.sns.ui.activity.DynamicPublishActivity;
import com.aldatro.bus.sns.ui.adapter.TabPagerAdapter;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = HomeFragment.class.getSimpleName();
    /**
     * Request code for the channel manager round trip; onActivityResult rebuilds the tabs only for
     * this code with RESULT_OK.
     */
    private static final int CHANNEL_MANAGER_REQUEST_CODE = 1001;
    /**
     * Used as the pager and tab index of the focus page, which sits at 0 only while logged in.
     */
    private final int TAB_KIND_FOCUS = 0;
    private final int TAB_KIND_DYNAMIC = 1;
    private final int TAB_KIND_WEB = 2;
    private final int TAB_KIND_SORT = 3;

    private View mPublishButton;
    private TextView mPopupHint;
    private ImageView mTabManagerIcon;

    private ViewPager mViewPager;
    private TabLayout mTabLayoutOnTop;
    private TabPagerAdapter mPagerAdapter;

    private int mNormalTabTextColor;
    private int mSelectedTabTextColor;

    private UserFocusFragment mUserFocusFragment; // 登录状态切换时复用的关注页

    private View mUnlikeGuideView;

    private View focusRemindView;
    /**
     * Issues focus-remind requests; its results come back through focusRemindCallback, which is
     * registered in onCreate.
     */
    private MessageDao focusRemindPresenter;

    /**
     * Created on demand while logged in, and cancelled and nulled on logout or destroy.
     */
    private Timer pollTimer;
    /**
     * True once a reminder count above zero has lit the dot on tab 0; cleared by
     * restartFocusPolling and hideFocusDot.
     */
    private boolean hasFocusRemind;
    /**
     * Lets hideUnlikeGuide skip the view when the guide is not showing, since it runs on every
     * page change.
     */
    private boolean unlikeGuideShown;

    /**
     * Kept index-aligned with mTabInfos. Both lists are handed to the adapter in setupViewPager
     * and are only cleared, refilled or edited in place afterwards, never reassigned.
     */
    private List<Fragment> mPageFragments = new ArrayList<>();
    private List<TabInfoBean> mTabInfos = new ArrayList<>();

    /**
     * Main-thread queue for delayed UI work. 0 fades the popup hint, 1 hides the focus reminder, 2
     * hides the unlike guide, and 3 applies a login change whose Boolean is in obj.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent one second after showPopupHint; fades the hint from opaque to clear over
                // 300 ms.
                case 0: {
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The hint is cleared and removed from layout only after the fade, so
                            // it doesn't vanish mid-animation.
                            mPopupHint.setText("");
                            mPopupHint.setVisibility(View.GONE);
                        }
                    });
                    mPopupHint.startAnimation(animation);
                }
                break;
                // Sent three seconds after the focus reminder is shown.
                case 1:
                    focusRemindView.setVisibility(View.GONE);
                    break;
                case 2:
                    hideUnlikeGuide();
                    break;
                // Updates the tabs first, then restarts polling so the timer matches the new login
                // state.
                case 3: {
                    boolean isLogin = (boolean) msg.obj;
                    onLoginStateChanged(isLogin);
                    restartFocusPolling();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles MessageDao results; errors and start notifications are ignored.
     */
    private AdvertDataListener focusRemindCallback = new AdvertDataListener() {
        @Override
        public void onError(VolleyError error, int requestId) {
        }

        @Override
        public void onSuccess(int requestId, BaseBean response) {
            // A response can arrive after the fragment is detached, when its views are no longer
            // usable.
            if (!isAdded()) {
                return;
            }

            switch (requestId) {
                case 100: // 关注提醒请求
                    // A response that arrives after logout is dropped, since tab 0 is then not the
                    // focus tab.
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        FocusRemindBean remindBean = (FocusRemindBean) response;
                        if ((remindBean == null) || (remindBean.getData() == null)) {
                            break;
                        }
                        // Text that doesn't parse leaves num at 0, so no dot or reminder appears;
                        // for example, "3" lights the dot and "" does not.
                        int num = 0;
                        try {
                            num = Integer.parseInt(remindBean.getData().getNum());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (num > 0) {
                            // Tab 0 is the focus tab here because this branch only runs while
                            // logged in.
                            mTabLayoutOnTop.getTabAt(TAB_KIND_FOCUS).getCustomView().findViewById(R.id.tab_dots).setVisibility(View.VISIBLE);
                            // The floating reminder appears only when the user is away from the
                            // focus tab and the cache still allows it. Removing the pending
                            // message first makes a newer result restart the three-second window.
                            if ((mViewPager.getCurrentItem() != TAB_KIND_FOCUS)
                                    && CacheManager.getInstance().getSnsCache().needShowFocusRemind()) {
                                focusRemindView.setVisibility(View.VISIBLE);
                                uiHandler.removeMessages(1);
                                uiHandler.sendEmptyMessageDelayed(1, 3000);
                            }
                            // Once set, the flag stays true until restartFocusPolling or
                            // hideFocusDot clears it.
                            hasFocusRemind = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart(int requestId) {
        }
    };

    /**
     * Runs before the views exist, so the presenter and EventBus registration are ready before
     * onViewCreated starts polling.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        focusRemindPresenter = new MessageDao();
        focusRemindPresenter.setListener(focusRemindCallback);

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_home_page, container, false);

        mTabLayoutOnTop = (TabLayout) fragmentView.findViewById(R.id.tabOnTop);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.viewpager);


        mPublishButton = fragmentView.findViewById(R.id.button_publish);

        mPopupHint = (TextView) fragmentView.findViewById(R.id.popup_hint);
        focusRemindView = fragmentView.findViewById(R.id.focus_remind);
        mUnlikeGuideView = fragmentView.findViewById(R.id.unlike_guide);
        mTabManagerIcon = (ImageView) fragmentView.findViewById(R.id.tab_manager_icon);

        // The adapter and listeners are attached while both lists are still empty; refreshTabs
        // fills them later in onViewCreated.
        setupViewPager();

        mPublishButton.setOnClickListener(this);

        fragmentView.findViewById(R.id.title_layout).setOnClickListener(this);
        fragmentView.findViewById(R.id.tab_manager).setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tab colors come from the theme, falling back to the color resources. They are read
        // before refreshTabs, because updateTabViews applies the selected color.
        TypedArray atts = getActivity().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        mNormalTabTextColor = atts.getColor(R.styleable.EvvenixTheme_t_12, getActivity().getResources().getColor(R.color.t_12));
        mSelectedTabTextColor = atts.getColor(R.styleable.EvvenixTheme_t_13, getActivity().getResources().getColor(R.color.t_13));
        atts.recycle();
        // -1 means no explicit target page, so refreshTabs picks the index from the login state.
        refreshTabs(-1);
        restartFocusPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        if (focusRemindPresenter != null) {
            focusRemindPresenter.onDestroy(TAG);
        }
        // Drops pending hides and delayed tab selections so none of them run after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        // Stops the periodic remind requests.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Lets the current page pause its media or web content.
        dispatchVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment can still be resumed with its host, so playback restarts only when it
        // is actually shown.
        if (!isHidden()) {
            dispatchVisibility(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "HomeFragment onHiddenChanged hidden=" + hidden);
        // Re-posts the current page's radio state on show, since onPageSelected skips posting
        // while hidden.
        dispatchVisibility(!hidden);
        if (!hidden) {
            int index = mViewPager.getCurrentItem();
            postChangeRadioEvent(index);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout) {
            // Tapping the title bar scrolls the current page to the top.
            scrollCurrentToTop();
        } else if (id == R.id.button_publish) {
            if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                // Logged-in users go straight to the publish screen with request code 200.
                ActivityLauncher.startActivityForResult(getActivity(), DynamicPublishActivity.class, null, 200);
            } else {
                // Guests see the login dialog first; picking an option in it continues to the same
                // publish screen.
                ThirdLoginDialog dialog = new ThirdLoginDialog();
                dialog.setLoginCallback(new ItemTextListener() {
                    @Override
                    public void onSelect(int object, String item) {
                        ActivityLauncher.startActivityForResult(getActivity(), DynamicPublishActivity.class, null, 200);
                    }

                    @Override
                    public void onCancel(int object, String item) {
                    }
                }, 1);
                dialog.show(getActivity());
            }

        } else if (id == R.id.tab_manager) {
            openChannelManager();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Position 0 is used when the pager isn't created yet.
        int viewPagerPosition = 0;
        if (mViewPager != null) {
            viewPagerPosition = mViewPager.getCurrentItem();
        }
        if (mPageFragments != null && mPageFragments.size() > viewPagerPosition) {
            Fragment fragment = mPageFragments.get(viewPagerPosition);
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                // Only the visible current page receives the result. Masking keeps the low 16
                // bits, so, for example, 0x10001 arrives as 1.
                fragment.onActivityResult(0xffff & requestCode, resultCode, data);
            }
        }
        if (requestCode == CHANNEL_MANAGER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            int contentPosition = -1;
            if (data != null) {
                contentPosition = data.getIntExtra("content_info", -1);
                if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                    // The returned position counts channel tabs only, so it is shifted past the
                    // focus tab. For example, a returned 2 becomes pager index 3 when logged in.
                    contentPosition = contentPosition + 1;
                }
            }
            refreshTabs(contentPosition);
        }
    }

    private void openChannelManager() {

        // Turns the manager icon 45 degrees around its center over 150 ms; fillAfter holds the
        // turned pose.
        RotateAnimation animation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setFillAfter(true);
        mTabManagerIcon.startAnimation(animation);

        // Launches the manager 100 ms later, after the rotation has mostly played.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int contentPosition = 0;
                Bundle bundle = new Bundle();
                if (mViewPager != null) {
                    contentPosition = mViewPager.getCurrentItem();
                }
                if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                    // Converts a pager index to a channel index by removing the focus tab. Index 3
                    // becomes 2, and the focus tab itself becomes -1.
                    contentPosition = contentPosition - 1;
                }
                bundle.putInt("content_info", contentPosition);
                ActivityLauncher.startActivityForResult(getActivity(), ChannelManagerActivity.class, bundle, CHANNEL_MANAGER_REQUEST_CODE, R.anim.push_top_in, R.anim.alpha_anim);
            }
        }, 100);

        // One second later the held rotation is cleared, returning the icon to 0 degrees.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mTabManagerIcon.clearAnimation();
                mTabManagerIcon.invalidate();
            }
        }, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        Log.e(TAG, "DynamicListFragment onLoginEventBus isLogin=" + event.isLogined());
        // Queued as message 3, so the tab change runs in a later handler turn rather than inside
        // the event delivery.
        uiHandler.obtainMessage(3, event.isLogined()).sendToTarget();
    }

    private void setupViewPager() {
        mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mPageFragments, mTabInfos);
        mViewPager.setAdapter(mPagerAdapter);
        // With the tab count used as the offscreen limit, every page stays alive off screen. It is
        // re-set after each rebuild because the list is empty here.
        mViewPager.setOffscreenPageLimit(mTabInfos.size());
        mTabLayoutOnTop.setupWithViewPager(mViewPager);
        // setupWithViewPager already keeps tabs and pages in sync; this listener only restyles the
        // custom tab views.
        mTabLayoutOnTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // The radio state is only announced while this fragment is visible;
                // onHiddenChanged covers the moment it becomes visible again.
                if (!isHidden()) {
                    postChangeRadioEvent(position);
                }
                // Arriving on the focus tab makes the floating reminder redundant.
                if ((position == TAB_KIND_FOCUS)
                        && (focusRemindView.getVisibility() == View.VISIBLE)) {
                    focusRemindView.setVisibility(View.GONE);
                }
                // Any page change dismisses the unlike guide.
                hideUnlikeGuide();
            }
        });
    }

    private void refreshTabs(final int currentPosition) {

        // Remembers the current index before the lists change; it is the fallback target at the
        // end.
        int maxContentPosition = Math.max(mViewPager.getCurrentItem(), 0);
        mTabInfos.clear();
        // 用户已登录时在第一项添加关注页
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            TabInfoBean followInfo = new TabInfoBean("关注", "0", "0");
            mTabInfos.add(followInfo);
        }
        // Channel tabs come only from the cache; with no cached tags, only the focus tab, if any,
        // remains.
        TagListBean.DataBean temp = CacheManager.getInstance().getSnsCache().getTagBean();
        List<TagListBean.DataBean.TagsBean> pageList = null;
        if (temp != null) {
            pageList = temp.getDevice_tags();
        }
        // 根据缓存的频道标签设置Info
        if (pageList != null) {
            for (TagListBean.DataBean.TagsBean tagsBean : pageList) {
                // Each tag's name, id, url and type are carried into the info for
                // createTabFragment.
                mTabInfos.add(new TabInfoBean(tagsBean.getName(), "3", String.valueOf(tagsBean.getId()), tagsBean.getUrl(), tagsBean.getType()));
            }
        }

        // 根据最新的Info的创建对应数量的Fragment
        int newFragmentsCount = mTabInfos.size();
        // An empty fragment list means the first build; later calls reuse fragments by tab name.
        if (mPageFragments.size() == 0) {
            for (int i = 0; i < newFragmentsCount; i++) {
                Fragment f;
                // On the first build, the focus page is a new UserFocusFragment rather than the
                // one held for login changes.
                if (i == 0 && AppManager.getInstance().getUserProvider().isLoggedIn()) {
                    UserFocusFragment userFocusFragment;
                    userFocusFragment = new UserFocusFragment();
                    f = userFocusFragment;
                } else {
                    f = createTabFragment(mTabInfos.get(i));
                }
                // In the first build, a tab whose page type is unknown has no page and is dropped
                // with it, so mPageFragments and mTabInfos stay aligned.
                if (f != null) {
                    mPageFragments.add(f);
                } else {
                    mTabInfos.remove(i--);
                    newFragmentsCount--;
                }
            }
        } else {
            // 按Tab名称记录已有的Fragment, 新Info中仍存在的Fragment将被保留.
            Map<String, Fragment> keepedFragment = new HashMap<>();

            TabInfoBean tabInfo = null;
            // Each existing page is indexed by its tab name. The focus page is keyed by its fixed
            // "关注" title, and channel pages by the info they were built with.
            for (Fragment fragment : mPageFragments) {
                if (fragment instanceof UserFocusFragment) {
                    keepedFragment.put("关注", fragment);
                    continue;
                } else if (fragment instanceof DynamicListFragment) {
                    tabInfo = ((DynamicListFragment) fragment).getTabInfo();
                } else if (fragment instanceof HomeWebFragment) {
                    tabInfo = ((HomeWebFragment) fragment).getTabInfo();
                } else if (fragment instanceof DynamicListSortFragment) {
                    tabInfo = ((DynamicListSortFragment) fragment).getTabInfo();
                }

                // With duplicate names, the later fragment replaces the earlier one in the map.
                if (tabInfo != null) {
                    keepedFragment.put(tabInfo.getName(), fragment);
                }
            }

            mPageFragments.clear();  // Rebuild New Fragments based on new TabInfos.
            for (int i = 0; i < newFragmentsCount; i++) {
                TabInfoBean newInfo = mTabInfos.get(i);
                // remove() hands each kept fragment out once, so a second tab with the same name
                // gets a fresh page.
                if (keepedFragment.containsKey(newInfo.getName())) { // Check if it has keeped.
                    mPageFragments.add(keepedFragment.remove(newInfo.getName()));
                } else {
                    mPageFragments.add(createTabFragment(newInfo));
                }
            }
        }

        // The adapter and tab layout are refreshed from the rebuilt lists before the custom tab
        // views are redrawn.
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.setOffscreenPageLimit(newFragmentsCount);
        updateTabViews();
        // Logged in, the old index moves up one and is capped at the last tab: index 2 of 5 tabs
        // becomes 3, and 4 stays 4. Logged out, it moves down one with a floor at 0: 0 stays 0.
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            maxContentPosition = Math.min(maxContentPosition + 1, newFragmentsCount - 1);
        } else {
            maxContentPosition = maxContentPosition - 1;
            if (maxContentPosition < 0) {
                maxContentPosition = 0;
            }
        }
        final int newIndexUseForSetting = maxContentPosition;
        // Selection happens half a second later through uiHandler. An explicit position of 0 or
        // more from the channel manager overrides the computed one.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(currentPosition >= 0 ? currentPosition : newIndexUseForSetting);
            }
        }, 500);
    }

    private void onLoginStateChanged(boolean isLogined) {
        // Index before the change; an unset pager reads as 0.
        int currentPosition = Math.max(mViewPager.getCurrentItem(), 0); // 刷新之前的位置
        int newPosition; // 刷新之后的位置

        // Logging in puts the focus tab in front of everything, so the current page shifts right
        // by one.
        if (isLogined) {
            TabInfoBean followInfo = new TabInfoBean("关注", "0", "0");
            mTabInfos.add(0, followInfo);
            // Reuses the focus page saved at the last logout, if there is one.
            if (mUserFocusFragment == null) {
                mUserFocusFragment = new UserFocusFragment();
            }
            mPageFragments.add(0, mUserFocusFragment);
            mTabLayoutOnTop.addTab(mTabLayoutOnTop.newTab(), 0);
            newPosition = currentPosition + 1;
        } else {
            // This branch expects index 0 to hold the focus tab and page, which holds when the
            // state really flips from logged in.
            mTabInfos.remove(0);
            // Keeps the removed focus page for reuse at the next login.
            mUserFocusFragment = (UserFocusFragment) mPageFragments.remove(0);
            mTabLayoutOnTop.removeTabAt(0);
            newPosition = currentPosition - 1;
        }
        final int newIndex = newPosition;
        final int newTabCount = mTabInfos.size();
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.setOffscreenPageLimit(newTabCount);
        updateTabViews();
        // Clamps into [0, count-1]. Leaving the focus tab at 0 gives -1, which becomes 0; with 4
        // tabs, an index of 4 becomes 3.
        if (newIndex < 0) {
            newPosition = 0;
        } else if (newIndex >= newTabCount) {
            newPosition = newTabCount - 1;
        } else {
            newPosition = newIndex;
        }
        final int index1 = newPosition;
        // The delayed selection matches refreshTabs so both paths settle the same way.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(index1);
            }
        }, 500);

    }

    /**
     * Maps a page type to a page fragment. Empty, "0" or "3" gives a dynamic list, "1" gives a web
     * page for the url, and "2" gives a sorted list. A null info or any other type, such as "5",
     * returns null.
     */
    private Fragment createTabFragment(TabInfoBean tabInfoBean) {
        Fragment pageFragment = null;
        if (tabInfoBean != null) {
            if (((TextUtils.isEmpty(tabInfoBean.getPageType())) || ("0".equals(tabInfoBean.getPageType())) || ("3".equals(tabInfoBean.getPageType())))) {
                // 未指定类型或普通频道使用动态列表页
                Bundle bundle = new Bundle();
                bundle.putSerializable("page_type", tabInfoBean);
                pageFragment = new DynamicListFragment();
                pageFragment.setArguments(bundle);
            } else if ("1".equals(tabInfoBean.getPageType())) {
                // The web page gets its url directly along with the info.
                pageFragment = HomeWebFragment.newInstance(tabInfoBean.getUrl(), tabInfoBean);
            } else if ("2".equals(tabInfoBean.getPageType())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("page_type", tabInfoBean);
                pageFragment = new DynamicListSortFragment();
                pageFragment.setArguments(bundle);
            }
        }

        return pageFragment;
    }

    /**
     * Inflates a fresh custom view for every tab and styles only the current one as selected. A
     * failure inflating or binding one tab is swallowed so the remaining tabs are still set.
     */
    private void updateTabViews() {
        int size = mTabInfos.size();
        for (int i = 0; i < size; i++) {
            try {
                View tabViewV2 = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_home, null);
                TextView tabTitle = (TextView) tabViewV2.findViewById(R.id.tab_name);
                tabTitle.setText(mTabInfos.get(i).getName());
                // Only the current tab gets the 16 sp selected style and the indicator; the others
                // keep the layout's defaults.
                if (i == mViewPager.getCurrentItem()) {
                    tabTitle.setTextColor(mSelectedTabTextColor);
                    tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabViewV2.findViewById(R.id.indicator_line).setVisibility(View.VISIBLE);
                }
                // The layout may have fewer tabs than infos; those indices are skipped.
                TabLayout.Tab tab = mTabLayoutOnTop.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(tabViewV2);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restyles one tab when the selection moves.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        // Tabs without a custom view yet, before updateTabViews has run, are left alone.
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        View root = tab.getCustomView();
        TextView t = (TextView) root.findViewById(R.id.tab_name);
        t.setTextColor(isSelected ? mSelectedTabTextColor : mNormalTabTextColor);
        // Selected tabs use 16 sp and show the indicator line; unselected tabs use 15 sp and hide
        // it.
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 16 : 15);
        root.findViewById(R.id.indicator_line).setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Only pages that extend AbstractRecyclerViewFragment and are attached can scroll to the top.
     */
    private void scrollCurrentToTop() {
        int pos = mViewPager.getCurrentItem();
        if (mPageFragments != null && mPageFragments.size() > pos) {
            Fragment f = mPageFragments.get(pos);
            if (f != null && f.isAdded()) {
                if (f instanceof AbstractRecyclerViewFragment) {
                    ((AbstractRecyclerViewFragment) f).scrollToTop();
                }
            }
        }
    }


    /**
     * Shows msg and schedules the fade one second later.
     */
    public void showPopupHint(String msg) {
        mPopupHint.setVisibility(View.VISIBLE);
        mPopupHint.setText(msg);
        // A new hint cancels the pending fade, so the hint stays a full second after the latest
        // call.
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Clears the dot flag, then matches the timer to the login state.
     */
    private void restartFocusPolling() {
        hasFocusRemind = false;
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            if (pollTimer == null) {
                pollTimer = new Timer();
            }
            // Requests immediately, then every 60000 ms on the Timer's own thread; results come
            // back through focusRemindCallback with request id 100.
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    focusRemindPresenter.getFocusRemind(100, TAG, false);
                }
            }, 0, 1 * 60 * 1000);
        } else if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * True while the reminder dot set by the last poll is still on.
     */
    public boolean isFocusRemindShown() {
        return hasFocusRemind;
    }

    /**
     * 隐藏关注Tab上的角标.
     */
    public void hideFocusDot() {
        // The flag guard means tab 0 is only touched when the dot was lit while logged in, so it
        // is the focus tab.
        if (hasFocusRemind) {
            hasFocusRemind = false;
            mTabLayoutOnTop.getTabAt(TAB_KIND_FOCUS).getCustomView().findViewById(R.id.tab_dots).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the guide only if the cache still allows it, then hides it after three seconds.
     */
    public void showUnlikeGuide(boolean isAsession) {
        if (!CacheManager.getInstance().getSnsCache().needShowUnlikeGuide()) {
            return;
        }
        unlikeGuideShown = true;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUnlikeGuideView.getLayoutParams();
        // Top margin starts at 8 dp. When isAsession is true the banner height is added, and the
        // float sum is truncated by the compound assignment; the right margin is 12 dp.
        int marginT = DensityUtils.dip2px(getActivity(), 8f);
        if (isAsession) {
            marginT += getResources().getDimension(R.dimen.banner_height);
        }
        lp.setMargins(0, marginT, DensityUtils.dip2px(getActivity(), 12f), 0);
        mUnlikeGuideView.setVisibility(View.VISIBLE);
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessageDelayed(2, 3000);
    }

    /**
     * Safe to call often, since it only acts when the guide is up.
     */
    public void hideUnlikeGuide() {
        if (unlikeGuideShown) {
            unlikeGuideShown = false;
            mUnlikeGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards visibility to the current page through the method its type offers. Pages of other
     * types, or an index outside the list, get nothing.
     */
    public void dispatchVisibility(boolean isVisible) {
        int viewPagerPosition = 0;
        if (mViewPager != null) {
            viewPagerPosition = mViewPager.getCurrentItem();
        }
        if (mPageFragments != null && mPageFragments.size() > viewPagerPosition) {
            Fragment fragment = mPageFragments.get(viewPagerPosition);
            if (fragment != null && fragment instanceof DynamicListFragment) {
                ((DynamicListFragment) fragment).updateMediaVisibility(isVisible);
            } else if (fragment != null && fragment instanceof PersonBaseFragment) {
                ((PersonBaseFragment) fragment).updateVideoPlayback(isVisible);
            } else if (fragment != null && fragment instanceof DynamicListSortFragment) {
                ((DynamicListSortFragment) fragment).updateMediaVisibility(isVisible);
            } else if (fragment != null && fragment instanceof HomeWebFragment) {
                ((HomeWebFragment) fragment).resumeOrPauseWeb(isVisible);
            }
        }
    }

    /**
     * Posts the page's radio state for the three page types that track one; other pages post
     * nothing, and any exception is logged.
     */
    private void postChangeRadioEvent(int index) {
        try {
            if (mPageFragments != null && mPageFragments.size() > index) {
                Fragment fragment = mPageFragments.get(index);
                if (fragment instanceof DynamicListFragment) {
                    boolean isShow = ((DynamicListFragment) fragment).isChangeRadioShown();
                    ChangeRadioEvent event = new ChangeRadioEvent();
                    event.setChangeRadio(isShow);
                    EventBus.getDefault().post(event);
                } else if (fragment instanceof UserFocusFragment) {
                    boolean isShow = ((UserFocusFragment) fragment).isChangeRadio();
                    ChangeRadioEvent event = new ChangeRadioEvent();
                    event.setChangeRadio(isShow);
                    EventBus.getDefault().post(event);
                } else if (fragment instanceof DynamicListSortFragment) {
                    boolean isShow = ((DynamicListSortFragment) fragment).isRadioChanged();
                    ChangeRadioEvent event = new ChangeRadioEvent();
                    event.setChangeRadio(isShow);
                    EventBus.getDefault().post(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the current page's scroll, and for sorted lists also reloads it.
     */
    public void refreshCurrentFragment() {
        try {
            int index = mViewPager.getCurrentItem();

            if (mPageFragments != null && mPageFragments.size() > index) {
                Fragment fragment = mPageFragments.get(index);
                if (fragment instanceof DynamicListFragment) {
                    ((DynamicListFragment) fragment).resetScrollState();
                } else if (fragment instanceof UserFocusFragment) {
                    ((UserFocusFragment) fragment).resetScroll();
                } else if (fragment instanceof DynamicListSortFragment) {
                    ((DynamicListSortFragment) fragment).resetAndRefresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Affects every attached dynamic list page, not just the current one.
     */
    public void refreshDynamicLists() {
        for (Fragment fragment : mPageFragments) {
            if (fragment != null && fragment.isAdded() && (fragment instanceof DynamicListFragment)) {
                ((DynamicListFragment) fragment).notifyListChanged();
            }
        }
    }
}
