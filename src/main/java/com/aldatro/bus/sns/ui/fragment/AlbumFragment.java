/*
 * Shows albums in two ViewPager tabs: one for albums the user has not subscribed to and one for
 * subscribed albums, both built from the single list held in albums. When the view is created it
 * shows the loading view, renders the cached list at once, then asks AlbumDao for a fresh list;
 * the listener stores, caches and renders each non-empty result. updateAlbums builds both child
 * fragments and their tabs on its first call, and on later calls only pushes newly split lists
 * into them. EventBus login and subscription events, plus becoming unhidden, lead back into
 * requestAlbums or updateAlbums.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.ui.BaseFragment;
import com.google.gson.Gson;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.cache.AlbumSubscriptionCache;
import com.aldatro.bus.sns.dao.AlbumDao;
import com.aldatro.bus.sns.ui.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends BaseFragment {

    private RelativeLayout loadView;
    private RelativeLayout retryView;

    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * These two lists are handed to TabPagerAdapter in initViewPager and filled in place by
     * updateAlbums, so the adapter sees the new pages after notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<TabInfoBean> tabInfos = new ArrayList<>();

    /**
     * Current full album list, whether it came from the cache, the network or local subscription
     * edits; both tabs are derived from it by splitAlbums.
     */
    private List<AlbumBean> albums = new ArrayList<>();
    private int selectedColor;
    private int normalColor;
    /**
     * Text colour for every tab title, read from the theme in onCreateView with R.color.t_3 as the
     * fallback.
     */
    private int tabTextColor;

    private AlbumDao albumDao;
    /**
     * Both child fragments stay null until the first updateAlbums call creates them together; that
     * null check is how updateAlbums tells a first build from a refresh.
     */
    private AlbumAllFragment allAlbumFragment;
    private NewAlbumList newAlbumList;
    /**
     * Key under which the album list is written by saveAlbums and read back by loadCachedAlbums.
     */
    private String albumListKey = "albumListKey";
    /**
     * Set by requestAlbums, which returns at once while it is true; the listener callbacks clear
     * it.
     */
    private boolean loading = false;
    /**
     * Tag sent with every album request and passed to albumDao.onDestroy when the fragment is
     * destroyed.
     */
    private String albumAllFragmentTag = "albumAllFragmentTag";
    /**
     * True until updateAlbums has run once; only in that state does a failed request replace the
     * screen with the retry view.
     */
    private boolean firstLoad = true;

    /**
     * Message 0 is posted by onLoginEvent one second after a login event: if logged in, the list
     * is fetched again, otherwise every subscription flag is cleared locally.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                        requestAlbums();
                    } else {
                        resetSubscriptions();
                    }
                    break;
            }
        }
    };

    /**
     * Sets every album to "0" so that splitting again moves all of them into the first tab; with
     * an empty list updateAlbums still runs and hides the loading view.
     */
    private void resetSubscriptions() {
        if (albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                albums.get(i).setIs_subscribed("0");
            }
        }
        updateAlbums(albums);
    }

    protected void saveAlbums(List<AlbumBean> albums) {
        CacheManager.getInstance().getSnsCache().writeAlbums(albumListKey, albums);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for LoginEvent and AlbumBean events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        albumDao = new AlbumDao();
        albumDao.setListener(new AdvertDataListener() {
            @Override
            public void onSuccess(int tag, BaseBean data) {
                AlbumListBean albumListBean = (AlbumListBean) data;
                // A null or empty response is ignored, so the displayed list and the cached copy
                // keep their previous contents.
                if (albumListBean != null && albumListBean.getData() != null && albumListBean.getData().size() != 0) {
                    albums = albumListBean.getData();
                    saveAlbums(albumListBean.getData());
                    updateAlbums(albumListBean.getData());
                    loading = false;
                }
            }

            @Override
            public void onStart(int tag) {
                loading = false;
            }

            @Override
            public void onError(VolleyError error, int tag) {
                // After anything has been displayed, errors are silent and the current tabs stay
                // on screen.
                if (firstLoad) {
                    showRetryView();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        TypedArray a = getActivity().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        tabTextColor = a.getColor(R.styleable.EvvenixTheme_t_3, ContextCompat.getColor(getContext(), R.color.t_3));
        a.recycle();
        tabLayout = (TabLayout) view.findViewById(R.id.tabOnTop);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        loadView = (RelativeLayout) view.findViewById(R.id.loadView);
        retryView = (RelativeLayout) view.findViewById(R.id.retryView);
        // The retry text view sits inside the retryImage container, so it is looked up through
        // that container.
        TextView retryImage = (TextView) retryView.findViewById(R.id.retryImage).findViewById(R.id.loading_retry);
        retryImage.setText("网络不给力，点击屏幕重新加载");
        // Tapping the retry screen brings back the loading view and starts a new request.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadView();
                requestAlbums();
            }
        });
        // The pager and tabs are wired here with empty lists; pages appear only when updateAlbums
        // fills them.
        initViewPager();
        return view;
    }

    public void showRetryView() {
        loadView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    public void showLoadView() {
        loadView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TypedArray a = getActivity().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        selectedColor = a.getColor(R.styleable.EvvenixTheme_t_12, getActivity().getResources().getColor(R.color.t_12));
        normalColor = a.getColor(R.styleable.EvvenixTheme_t_13, getActivity().getResources().getColor(R.color.t_13));
        a.recycle();
        // Order matters: the loading view goes up first, the cached list (if any) replaces it
        // immediately, and the network request then refreshes the same tabs.
        showLoadView();
        loadCachedAlbums();
        requestAlbums();
    }

    private void loadCachedAlbums() {
        List<AlbumBean> albums = CacheManager.getInstance().getSnsCache().readAlbums(albumListKey);
        // With no cached albums nothing is rendered, and the loading view stays until the request
        // succeeds or fails.
        if (albums != null && albums.size() > 0) {
            updateAlbums(albums);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches again each time the fragment is shown through show/hide, not when it is hidden.
        if (!hidden) {
            refreshAlbums();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Drops any pending delayed login message so handleMessage cannot run after
            // destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (albumDao != null) {
            // Cancels outstanding requests sent with albumAllFragmentTag.
            albumDao.onDestroy(albumAllFragmentTag);
        }
    }

    private void initViewPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabInfos);
        viewPager.setAdapter(pagerAdapter);
        // tabInfos is still empty here; ViewPager treats a limit below 1 as 1, and updateAlbums
        // raises it to 2 once both pages exist.
        viewPager.setOffscreenPageLimit(tabInfos.size());
        // setupWithViewPager recreates the tabs from the adapter whenever the adapter changes,
        // which is why setupTabs must run after notifyDataSetChanged in updateAlbums.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setTabIndicatorVisible(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabIndicatorVisible(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void refreshAlbums() {
        requestAlbums();
    }

    // Subscribed albums are kept ordered by attention time, newest first.
    private void splitAlbums(List<AlbumBean> subscribedAlbums, List<AlbumBean> allAlbums, List<AlbumBean> newAlbums) {
        // Subscribed albums are placed by insertion: each one goes before the first entry with a
        // smaller attention_time. For example, existing times [50, 30] and a new 40 become [50,
        // 40, 30]; with equal times the new album lands after the existing one. Any flag other
        // than "1", including null, sends the album to allAlbums in input order.
        for (int i = 0; i < newAlbums.size(); i++) {
            AlbumBean album = newAlbums.get(i);
            if ("1".equals(album.getIs_subscribed())) {
                boolean added = false;
                for (int j = 0; j < subscribedAlbums.size(); j++) {
                    if (album.getAttention_time() > subscribedAlbums.get(j).getAttention_time()) {
                        added = true;
                        subscribedAlbums.add(j, album);
                        break;
                    }
                }

                if (!added) {
                    subscribedAlbums.add(album);
                }
            } else {
                allAlbums.add(album);
            }
        }
    }

    private void updateAlbums(List<AlbumBean> data) {
        albums = data;
        // Later calls reuse the existing child fragments and hand them freshly split lists.
        if (allAlbumFragment != null || newAlbumList != null) {
            List<AlbumBean> subscribedAlbums = new ArrayList<>();
            List<AlbumBean> allAlbums = new ArrayList<>();
            splitAlbums(subscribedAlbums, allAlbums, data);
            allAlbumFragment.updateAlbums(allAlbums);
            newAlbumList.updateAlbums(subscribedAlbums);
        } else {
            // First build: two fixed tabs, and each child fragment receives its list serialized to
            // JSON as its creation argument.
            tabInfos.clear();
            tabInfos.add(new TabInfoBean("专辑", "3", "1"));
            tabInfos.add(new TabInfoBean("订阅", "3", "2"));
            List<AlbumBean> subscribedAlbums = new ArrayList<>();
            List<AlbumBean> allAlbums = new ArrayList<>();
            splitAlbums(subscribedAlbums, allAlbums, data);
            allAlbumFragment = AlbumAllFragment.newInstance(new Gson().toJson(allAlbums));
            fragments.add(allAlbumFragment);
            newAlbumList = NewAlbumList.newInstance(new Gson().toJson(subscribedAlbums), NewAlbumList.TYPE_LIST);
            fragments.add(newAlbumList);
            // Notifying first lets TabLayout rebuild its tabs, and only then does setupTabs attach
            // the custom tab views.
            pagerAdapter.notifyDataSetChanged();
            viewPager.setOffscreenPageLimit(2);
            setupTabs();
        }
        // The loading view is hidden even when data is empty, and later errors no longer show the
        // retry view.
        firstLoad = false;
        loadView.setVisibility(View.GONE);
    }

    /**
     * Inflates item_tab_home for each tab and titles it from tabInfos at the same index; only the
     * current page's tab gets 16sp text and a visible indicator line.
     */
    private void setupTabs() {
        int tabCount = tabLayout.getTabCount();
        View view;
        TextView tabTV;
        ImageView indicator;
        for (int i = 0; i < tabCount; i++) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_home, null);
            tabTV = (TextView) view.findViewById(R.id.tab_name);
            indicator = (ImageView) view.findViewById(R.id.indicator_line);
            indicator.setImageResource(R.drawable.ksc_album_bar);
            tabTV.setText(tabInfos.get(i).getName());
            tabTV.setTextColor(tabTextColor);
            if (i == viewPager.getCurrentItem()) {
                tabTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view.findViewById(R.id.indicator_line).setVisibility(View.VISIBLE);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }

    private void setTabIndicatorVisible(TabLayout.Tab tab, boolean visible) {
        if (tab != null && tab.getCustomView() != null) {
            tab.getCustomView().findViewById(R.id.indicator_line).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forwards a result to the child on the current page only if it is added and visible. Masking
     * with 0xffff keeps just the low 16 bits, stripping the upper bits that the support
     * FragmentActivity uses to route results to nested fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int position = 0;
        if (null != viewPager) {
            position = viewPager.getCurrentItem();
        }
        Fragment fragment = fragments.get(position);
        if (null != fragment) {
            if (fragment.isAdded() && fragment.isVisible()) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
        }
    }

    /**
     * Sends one parameter per subscribed album in the subscription cache, keyed by that album's
     * index in the cached list, so indices can skip. For example, a cache of [A sub id 7 update
     * 100, B unsubscribed, C sub id 9 update 50] yields params[ids][0]="7-100" and
     * params[ids][2]="9-50". Results arrive with tag 100.
     */
    protected void requestAlbums() {
        if (loading) {
            return;
        }
        loading = true;
        Map<String, String> params = new HashMap<>();
        List<AlbumBean> subscribedAlbums = CacheManager.getInstance().getAlbumCache().getAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY);
        if (!subscribedAlbums.isEmpty() && subscribedAlbums != null && subscribedAlbums.size() > 0) {
            for (int i = 0, size = subscribedAlbums.size(); i < size; i++) {
                AlbumBean album = subscribedAlbums.get(i);
                if (album != null && "1".equals(album.getIs_subscribed())) {
                    if (subscribedAlbums.get(i).getNick_name().equals("示例用户")){
                        Log.d("aaaaa",album.getUpdate_time() + "");
                    }
                    params.put("params[ids][" + i + "]", album.getId() + "-" + album.getUpdate_time());
                }
            }
        }
        albumDao.getAlbumList(params, 100, albumAllFragmentTag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Waits 1000 ms before handler message 0 decides between fetching again and clearing
        // subscriptions.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Every album whose id matches gets the new flag and the current time as attention_time, so a
     * newly subscribed album sorts to the head of the subscribed tab when the list is split again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumSubscribeChanged(AlbumBean albumBean) {
        long time = System.currentTimeMillis();
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getId().equals(albumBean.getId())) {
                albums.get(i).setIs_subscribed(albumBean.getIs_subscribed());
                albums.get(i).setAttention_time(time);
            }
        }
        updateAlbums(albums);
    }

    /**
     * Persists the in-memory list, including local subscription edits, under albumListKey.
     */
    public void saveCurrentAlbums() {
        saveAlbums(albums);
    }
}
