package com.aldatro.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirono.LuaDownloadService;
import com.mirono.LuaHelper;
import com.mirono.LuaUtils;
import com.evvenix.evvenix_find_center.ui.FindCenterFragment;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.decouple.user.UserLoginManager;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.PlayerManager;
import com.evvenix.push.PushInitHelper;
import com.evvenix.report.ReportManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.Logger;
import com.evvenix.utils.ToastUtils;
import com.aldatro.R;
import com.aldatro.fragment.ShopFragment;
import com.evvenix.utils.BroadcastActions;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.base.transition.SharedElementHelper;
import com.aldatro.bus.sns.bean.AlbumTipsBean;
import com.aldatro.bus.sns.bean.AlbumTipsListBean;
import com.aldatro.bus.sns.bean.UnReadMessageBaseBean;
import com.aldatro.bus.sns.bean.UnReadMessageBean;
import com.aldatro.bus.sns.cache.AlbumSubscriptionCache;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.AlbumDao;
import com.aldatro.bus.sns.dao.MessageDao;
import com.aldatro.bus.sns.event.BusEvent;
import com.aldatro.bus.sns.event.ChangeRadioEvent;
import com.aldatro.bus.sns.ui.fragment.AlbumFragment;
import com.aldatro.bus.sns.ui.fragment.HomeFragmentNew;
import com.aldatro.push.GetuiActivityLauncher;
import com.aldatro.push.GetuiMessageHandler;
import com.umeng.analytics.MobclickAgent;
import com.aldatro.bus.sns.ui.fragment.UserFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    protected AlbumDao albumDao;
    private View tabGroup, divider;
    private ImageView homeTab, albumTab, shopTab, userCenterTab;

    //消息
    private TextView messageTipsView, albumTipsView;

    private String homeTitle, albumTitle, findTitle, personalTitle;
    private HomeFragmentNew homeFragment;
    private AlbumFragment albumFragment;
    private FindCenterFragment findFragment;
    private ShopFragment shopFragment;
    private UserFragment userCenterFragment;
    private Date lastBackPressTime;
    private boolean advertShown;
    private AlbumTipsListBean albumTipsList;


    /**
     * 1000 * 60 * 3 = 180000 ms, so the refresh message is rescheduled every three minutes.
     */
    private long refreshIntervalMillis = 1000 * 60 * 3;//3分钟
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each handled message posts the next one, so the loop runs until the handler is
            // cleared. The handler does no refresh work beyond rescheduling.
            refreshHandler.sendMessageDelayed(Message.obtain(), refreshIntervalMillis);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home feed brings its own Toolbar as the action bar, so this screen's window has none.
        setTheme(R.style.AppTheme_HomeFeed);
        Logger.error("MainActivityonCreate");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SharedElementHelper.setExitCallback(this);
        // Any exception during setup is swallowed, so a failure in initTabs leaves later steps
        // unrun, albumDao null included; onDestroy already checks albumDao for null.
        try {
            initTabs();
            registerPushReceiver();
            EventBus.getDefault().register(this);
            initAfterLayout();
            albumDao = new AlbumDao();
            registerPushHandlers();
            initLua();
            loadUnreadMessages();
            loadAlbumTips();
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInput();
        if (null != refreshHandler) {
            // Every onResume adds another delayed message and nothing removes the old ones, so
            // each resume starts one more three-minute chain.
            refreshHandler.sendMessageDelayed(Message.obtain(), refreshIntervalMillis);
        }
    }

    private void loadAlbumTips() {
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            albumDao.setListener(new AdvertDataListener() {
                @Override
                public void onStart(int requestCode) {

                }

                @Override
                public void onSuccess(int requestCode, BaseBean responseInfo) {
                    if (null != responseInfo) {
                        albumTipsList = (AlbumTipsListBean) responseInfo;
                        // An empty data list leaves the album badge in its previous state; only a
                        // non-empty list sets it visible or gone.
                        if (!albumTipsList.getData().isEmpty()) {
                            boolean isTips = false;
                            for (int i = 0; i < albumTipsList.getData().size(); i++) {
                                AlbumTipsBean item = albumTipsList.getData().get(i);
                                String count = item.getUpdate_count();
                                // An update count that is neither "" nor "0" counts as an update,
                                // and the first one found is enough to show the badge.
                                if (!"".equals(count) && !"0".equals(count)) {
                                    isTips = true;
                                    break;
                                }
                            }

                            if (isTips) {
                                albumTipsView.setVisibility(View.VISIBLE);
                            } else {
                                albumTipsView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error, int requestCode) {
                    albumTipsView.setVisibility(View.GONE);
                }
            });
            HashMap<String, String> params = new HashMap<>();
            List<AlbumTipsBean> data = CacheManager.getInstance().getAlbumCache().getTipList
                    (AlbumSubscriptionCache.TIP_SUBSCRIPTION_KEY);
            // data.isEmpty() is called before the null check, so a null list throws here before
            // that check is reached.
            if (!data.isEmpty() && null != data && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    AlbumTipsBean item = data.get(i);
                    if (null != item) {
                        // Keys are indexed by list position, so a null item leaves a gap in the
                        // indexes. Each value has the form "albumId-createTime", for example
                        // "12-1500000000".
                        params.put("params[ids][" + i + "]", item.getAlbum_id() + "-" + item.getCreate_time());
                    }
                }
            }
            albumDao.loadAlbumTips(params, 100, TAG);
        }
    }

    @Override
    public void onDestroy() {
        if (null != albumDao) {
            albumDao.onDestroy(TAG);
        }
        // The receiver is registered in onCreate's try block; if setup failed before
        // registerPushReceiver, this unregister throws IllegalArgumentException.
        unregisterReceiver(pushReceiver);
        EventBus.getDefault().unregister(this);
        BusVideoPlayer.releaseAll();
        super.onDestroy();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        SharedElementHelper.saveExtras(this, resultCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (null != fragment) {
                    if (fragment.isVisible()) {
                        // The mask keeps only the low 16 bits. Nested fragment requests carry a
                        // fragment index in the upper bits, so this restores the code the fragment
                        // used. Only visible fragments receive the result.
                        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A video player that consumes back, for example to leave fullscreen, takes priority over
        // the exit double-press.
        if (BusVideoPlayer.handleBackPressed(this)) {
            return;
        }
        handleBackPress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (!event.isLogined()) {
            // On logout the app returns to the home tab so the user center fragment is no longer
            // shown.
            homeTab.callOnClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRadioEvent(ChangeRadioEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumUpdateEvent(BusEvent event) {
        updateMessageTips();
    }

    @Override
    public void advertShowFinsh() {
        // The notice dialog check runs at most once per activity instance, even if the ad callback
        // fires again.
        if (!advertShown) {
            advertShown = true;
            ReportManager.getInstance().checkNoticeDialog(this, null, false);
        }
    }

    private void initTabs() {
        homeTitle = getString(R.string.main_tab_home);
        albumTitle = getString(R.string.main_tab_album);
        findTitle = getString(R.string.main_tab_find);
        personalTitle = getString(R.string.main_tab_personal);
        tabGroup = findViewById(R.id.radio_group);
        divider = findViewById(R.id.divider);
        homeTab = (ImageView) findViewById(R.id.select0);
        albumTab = (ImageView) findViewById(R.id.select1);
        shopTab = (ImageView) findViewById(R.id.select2);
        userCenterTab = (ImageView) findViewById(R.id.select3);
        // TextUtils.isEmpty("") is always true, so the shop tab layout is always hidden.
        if (TextUtils.isEmpty("")) {
            findViewById(R.id.select2_layout).setVisibility(View.GONE);
        }
        messageTipsView = (TextView) findViewById(R.id.msg_tips);
        albumTipsView = (TextView) findViewById(R.id.msg_album_tips);
        updateMessageTips();

        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the already selected home tab refreshes its content instead of
                // switching. homeFragment exists here because it is created the first time the tab
                // is selected.
                if (homeTab.isSelected()) {
                    homeFragment.refreshCurrentTab();
                } else {
                    switchFragment(R.id.select0);
                    homeTab.setSelected(true);
                    albumTab.setSelected(false);
                    shopTab.setSelected(false);
                    userCenterTab.setSelected(false);
                }
            }
        });
        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album tab shows FindCenterFragment, not AlbumFragment, and the fragment's
                // tag is findTitle.
                switchFragment(R.id.select1);
                homeTab.setSelected(false);
                albumTab.setSelected(true);
                shopTab.setSelected(false);
                userCenterTab.setSelected(false);
            }
        });
        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(R.id.select2);
                homeTab.setSelected(false);
                albumTab.setSelected(false);
                shopTab.setSelected(true);
                userCenterTab.setSelected(false);
            }
        });
        userCenterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                    switchFragment(R.id.select3);
                    homeTab.setSelected(false);
                    albumTab.setSelected(false);
                    shopTab.setSelected(false);
                    userCenterTab.setSelected(true);
                } else {
                    // When the user is not logged in, the tab switches only after login succeeds;
                    // a cancelled login leaves the current tab selected.
                    UserLoginManager.INSTANCE.startToLogin(MainActivity.this, -1, new UserLoginManager.LoginListener() {
                        @Override
                        public void onLoginSuccess(int from) {
                            switchFragment(R.id.select3);
                            homeTab.setSelected(false);
                            albumTab.setSelected(false);
                            shopTab.setSelected(false);
                            userCenterTab.setSelected(true);
                        }

                        @Override
                        public void onLoginFailure(int from) {

                        }
                    });
                }

            }
        });
        // The initial click selects home and creates homeFragment; the listeners and fragment
        // setup must be in place first.
        homeTab.performClick();
    }

    public void updateMessageTips() {
        String unreadNum = CacheManager.getInstance().getMessageCache().getMessage();
        // Any non-empty cached unread value shows the badge. This method does not treat "0" as
        // empty, so the callers below skip saving "0".
        if (!TextUtils.isEmpty(unreadNum)) {
            messageTipsView.setVisibility(View.VISIBLE);
        } else {
            messageTipsView.setVisibility(View.GONE);
        }
    }

    private void loadUnreadMessages() {
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            MessageDao messageDao = new MessageDao();
            messageDao.setListener(new AdvertDataListener() {
                @Override
                public void onStart(int requestCode) {
                }

                @Override
                public void onSuccess(int requestCode, BaseBean responseInfo) {

                    if (!isFinishing() && null != responseInfo) {
                        UnReadMessageBaseBean baseBean = (UnReadMessageBaseBean) responseInfo;
                        UnReadMessageBean unReadMessageBean = baseBean.getData();
                        String unreadNum = null;
                        if (unReadMessageBean != null) {
                            unreadNum = unReadMessageBean.getUn_read();
                            if (!TextUtils.isEmpty(unreadNum) && !"0".equals(unreadNum)) {
                                CacheManager.getInstance().getMessageCache().saveUnreadNum(unreadNum);
                                if (messageTipsView != null) {
                                    messageTipsView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error, int requestCode) {

                }
            });
            messageDao.loadUnreadMessage(1001, TAG, false);
        }
    }

    private void switchFragment(int index) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (homeFragment != null) {
            // All tabs are hidden before the target tab is shown, so only one fragment stays
            // visible.
            trans.hide(homeFragment);
        }
        if (shopFragment != null) {
            trans.hide(shopFragment);
        }
        if (findFragment != null) {
            trans.hide(findFragment);
        }
        if (userCenterFragment != null) {
            trans.hide(userCenterFragment);
        }
        Fragment fragment;
        if (index == R.id.select0) {
            MobclickAgent.onEvent(this, "home");
            fragment = homeFragment;
            if (fragment == null) {
                fragment = new HomeFragmentNew();
                trans.add(R.id.realcontent, fragment, homeTitle);
                homeFragment = (HomeFragmentNew) fragment;
            }
            trans.show(fragment);
        } else if (index == R.id.select1) {
            MobclickAgent.onEvent(this, "album");
            fragment = findFragment;
            if (fragment == null) {
                fragment = new FindCenterFragment();
                trans.add(R.id.realcontent, fragment, findTitle);
                findFragment = (FindCenterFragment) fragment;
            }
            trans.show(fragment);
        } else if (index == R.id.select2) {
            MobclickAgent.onEvent(this, "shop");
            if (shopFragment == null) {
                shopFragment = new ShopFragment();
                trans.add(R.id.realcontent, shopFragment, getString(R.string.main_tab_shop));
            }
            trans.show(shopFragment);
        } else if (index == R.id.select3) {
            MobclickAgent.onEvent(this, "userCenter");
            fragment = userCenterFragment;
            if (fragment == null) {
                fragment = new UserFragment();
                Bundle bundle = new Bundle();
                // The user id is captured once when the fragment is first created; later logins
                // reuse this instance with the old arguments.
                bundle.putString("user_id", AppManager.getInstance().getUserProvider().getValidUserId());
                bundle.putBoolean("is_personal_center", true);
                fragment.setArguments(bundle);
                trans.add(R.id.realcontent, fragment, personalTitle);
                userCenterFragment = (UserFragment) fragment;
            }

            trans.show(fragment);
        }
        trans.commit();
    }

    private void initLua() {
        LuaHelper.getInstance().init(this);
        HashMap<String, String> params = LuaUtils.getLuaRequestParams(null);
        Intent intent = new Intent(getApplicationContext(), LuaDownloadService.class);
        intent.putExtra("param", params);
        startService(intent);
    }

    /**
     * 注册推送Handler
     */
    private void registerPushHandlers() {
        PushInitHelper.getInstance().setPushCallback(new GetuiMessageHandler());
        PushInitHelper.getInstance().setTokenCallback(new GetuiActivityLauncher());
        PushInitHelper.getInstance().init(this);
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String getuiType = intent.getStringExtra("getui_type");
            if (!TextUtils.isEmpty(getuiType)) {
                switch (getuiType) {
                    case "0":
                        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                            String unreadNum = intent.getStringExtra("totalNum");
                            if (!TextUtils.isEmpty(unreadNum) && !"0".equals(unreadNum)) {
                                CacheManager.getInstance().getMessageCache().saveUnreadNum(unreadNum);

                                if (messageTipsView != null) {
                                    messageTipsView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    default:
                        break;

                }
            }


        }
    };

    private void registerPushReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.getNotifyAction(this));
        registerReceiver(pushReceiver, filter);
    }

    /**
     * 处理返回键
     */
    private void handleBackPress() {
        Date now = new Date();
        // A second press within 2000 ms of the previous one exits. Otherwise the hint is shown and
        // the 2-second window restarts, because the timestamp is updated on every press.
        if (lastBackPressTime == null || now.getTime() - lastBackPressTime.getTime() >= 2000) {
            ToastUtils.showShortToast(this, "再按一次退出程序");
        } else {
            if (homeFragment != null) {
                homeFragment.onUserVisible();
            }
            exitApp();

        }
        lastBackPressTime = new Date();
    }

    private void exitApp() {
        try {
            if (com.evvenix.share2.ShareManager.getInstance().getCurrentShare() != null) {
                com.evvenix.share2.ShareManager.getInstance().getCurrentShare().release();
            }

            PlayerManager.getInstance().release();
            AppManager.getInstance().getMessageHandler().cancel();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            // Shared resources and notifications are released first, then exit() finishes the
            // activities; any Throwable is logged so a failed release cannot crash the back press.
            BaseActivity.exit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initAfterLayout() {
        // post() defers the ad check until the tab view is attached and laid out, and errors are
        // swallowed so ad failures cannot break startup.
        homeTab.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppManager.getInstance().getAdHandler().checkAdvert();
                } catch (Exception e) {
                }
            }
        });
    }

}
