/*
 * Shows a home screen with a collapsing app bar and a tab strip, where each tab is a child
 * fragment built from the tag list held in the shared cache. onCreateView wires the toolbar, the
 * app bar offset listener and an initially empty pager adapter. onViewCreated then reads the tab
 * text colours from the theme, builds the banner header and calls reloadTabs. reloadTabs fills
 * tabInfos and tabFragments in place, keeping fragments whose tab name still exists. The offset
 * listener shows the title bar only while the app bar is fully collapsed, and records the scroll
 * direction that expandAppBar reads.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.ui.BaseFragment;
import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.base.builder.BannerViewWarpperView;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.HomeTagListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dynamic.StatusBarUtil;
import com.aldatro.bus.sns.ui.adapter.TabPagerAdapter;
import com.aldatro.bus.sns.ui.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeFragmentNew extends BaseFragment implements View.OnClickListener {
    private BannerViewWarpperView.BannerViewHolder bannerWrapper;
    private LinearLayout headerLayout;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Tab descriptions and their fragments are kept index-aligned; both lists are handed to the
     * adapter in setupTabs and later mutated in place by reloadTabs, which then calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private List<TabInfoBean> tabInfos = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();
    private TabPagerAdapter tabAdapter;
    private int selectedTabColor;
    private int normalTabColor;
    /**
     * Computed in reloadTabs before any fragment is created, because createTabFragment passes it
     * to list fragments as "isTabShow".
     */
    private boolean hasMultipleTabs;
    /**
     * Written by the app bar offset listener on every offset change and read only by expandAppBar.
     */
    private boolean isScrollingDown;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private View titleLayout;
    private Toolbar toolbar;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_new, container, false);
        this.headerLayout = (LinearLayout)view.findViewById(R.id.header_layout);
        this.titleLayout = view.findViewById(R.id.title_layout);
        this.tabLayout = (TabLayout)view.findViewById(R.id.tabOnTop);
        this.viewPager = (CustomViewPager)view.findViewById(R.id.viewpager);
        this.collapsingToolbar = (CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
        this.collapsingToolbar.setTitleEnabled(false);
        this.toolbar = (Toolbar) view.findViewById(R.id.home_toolbar);
        ((AppCompatActivity)this.getActivity()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_background));
        this.toolbar.setTitleTextAppearance(this.getActivity(), R.style.ToolBarTitleTextApperance);
        this.appBarLayout = (AppBarLayout)view.findViewById(R.id.appBar);
        // The listener caches the last collapse state so that titleLayout visibility is only
        // changed on a transition, not on every pixel of scrolling.
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private int lastOffset;

            private HomeFragmentNew.CollapsingToolbarLayoutState state;
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when fully expanded and negative as the bar collapses, so this
                // is true when the offset rose since the last callback, e.g. -120 then -80 gives
                // true.
                HomeFragmentNew.this.isScrollingDown = i > this.lastOffset;
                this.lastOffset = i;
                // The scroll-range check matters: with a range of 0, an offset of 0 skips this
                // branch and satisfies the next one (abs(0) >= 0), so the bar counts as collapsed
                // and the title is shown.
                if(i == 0 && appBarLayout.getTotalScrollRange() != 0) {
                    if(this.state != HomeFragmentNew.CollapsingToolbarLayoutState.EXPANDED) {
                        this.state = HomeFragmentNew.CollapsingToolbarLayoutState.EXPANDED;
                        HomeFragmentNew.this.titleLayout.setVisibility(View.GONE);
                    }
                } else if(Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if(this.state != HomeFragmentNew.CollapsingToolbarLayoutState.COLLAPSED) {
                        this.state = HomeFragmentNew.CollapsingToolbarLayoutState.COLLAPSED;
                        HomeFragmentNew.this.titleLayout.setVisibility(View.VISIBLE);
                    }
                } else if(this.state != HomeFragmentNew.CollapsingToolbarLayoutState.INTERNEDIATE) {
                    if(this.state == HomeFragmentNew.CollapsingToolbarLayoutState.COLLAPSED) {
                        HomeFragmentNew.this.titleLayout.setVisibility(View.GONE);
                    }

                    this.state = HomeFragmentNew.CollapsingToolbarLayoutState.INTERNEDIATE;
                }
            }
        });
        StatusBarUtil.setupKitKatToolbarMargin(this.getActivity(), this.titleLayout, this.toolbar);
        this.setupTabs();
        return view;
    }
    private void setupTabs() {
        // 注意使用的是getChildFragmentManager
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), tabFragments, tabInfos);
        viewPager.setAdapter(tabAdapter);
        // On the first call tabInfos is still empty because onViewCreated has not loaded it yet;
        // reloadTabs sets the real limit once the count is known.
        viewPager.setOffscreenPageLimit(tabInfos.size());
        tabLayout.setupWithViewPager(viewPager);
        // Besides moving the pager, selection recolours the custom tab views that setupTabViews
        // installs; tabs without a custom view are left alone by updateTabColor.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateTabColor(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabColor(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                if (!isHidden()) {
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Theme attributes override the colour resources, which serve only as fallbacks. These
        // colours must be set before reloadTabs, whose setupTabViews paints the current tab with
        // selectedTabColor.
        TypedArray ta = this.getActivity().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        this.normalTabColor = ta.getColor(R.styleable.EvvenixTheme_t_12, this.getActivity().getResources().getColor(R.color.t_12));
        this.selectedTabColor = ta.getColor(R.styleable.EvvenixTheme_t_13, this.getActivity().getResources().getColor(R.color.t_13));
        ta.recycle();
        this.setupBanner();
        // A negative offset makes the delayed selection fall back to the first tab.
        this.reloadTabs(-1);
    }

    public void onDestroy() {
        super.onDestroy();
        this.viewPager.clearOnPageChangeListeners();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (!this.isHidden()) {
        }

    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onClick(View v) {
        switch(v.getId()) {
            default:
        }
    }

    public void onUserVisible() {
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Expands with animation only if the last recorded offset change moved toward expanded; a bar
     * already scrolling the other way, or a view not yet created, is left unchanged.
     */
    public void expandAppBar() {
        if(this.isScrollingDown && this.appBarLayout != null) {
            this.appBarLayout.setExpanded(true, true);
        }

    }

    private void updateTabColor(TabLayout.Tab tab, boolean isSelected) {
        // Custom views exist only after setupTabViews has run for that index, so earlier
        // selections do nothing here.
        if(tab != null && tab.getCustomView() != null) {
            TextView tabName = (TextView)tab.getCustomView().findViewById(R.id.tab_name);
            tabName.setTextColor(isSelected ? this.selectedTabColor : this.normalTabColor);
        }

    }

    private void setHeaderVisibility(int visible) {
        // Skips the call when the header already has the requested visibility.
        if(this.headerLayout != null && this.headerLayout.getVisibility() != visible) {
            this.headerLayout.setVisibility(visible);
        }

    }
    private void setupBanner() {
        // Banner height keeps a 750:540 width-to-height ratio; multiplying before dividing keeps
        // integer precision, e.g. a 1080 px wide screen gives 1080 * 540 / 750 = 777 px.
        int topMarginHeight = DensityUtils.getScreenWidth(this.getActivity()) * 540 / 750;
        bannerWrapper = new BannerViewWarpperView.BannerViewHolder(this.getActivity(), BannerViewWarpperView.BannerType.ZIXUN);
        bannerWrapper.setHeight(topMarginHeight);
        bannerWrapper.setViewCreatedListener(new BannerViewWarpperView.ViewCreatedListener() {
            @Override
            public void onCreated(View view) {
                // The banner view arrives through a callback and fills the header (-1 is
                // MATCH_PARENT for both sides).
                headerLayout.addView(view, new ViewGroup.LayoutParams(-1, -1));
            }
        });
        bannerWrapper.initView();
        bannerWrapper.trackExposure(true);
    }

    private void reloadTabs(int tabOffset) {
        int currentTab = Math.max(this.viewPager.getCurrentItem(), 0);
        // Tabs are rebuilt entirely from the cached tag list; a missing list or missing data
        // yields zero tabs, which hides the strip below.
        this.tabInfos.clear();
        HomeTagListBean tagList = CacheManager.getInstance().getSnsCache().getHomeTagList();
        if (tagList != null && tagList.getData() != null) {
            Iterator tagIterator = tagList.getData().iterator();
            while (tagIterator.hasNext()) {
                HomeTagListBean.DataBean tagData = (HomeTagListBean.DataBean) tagIterator.next();
                this.tabInfos.add(new TabInfoBean(tagData.getName(), "", String.valueOf(tagData.getId())));
            }
        }

        this.hasMultipleTabs = this.tabInfos.size() > 1;
        int count = this.tabInfos.size();
        // On the first load every tab gets a new fragment, and any tab for which createTabFragment
        // returns null gets no fragment added.
        if (this.tabFragments.size() == 0) {
            for (int index = 0; index < count; ++index) {
                Fragment fragment = this.createTabFragment(this.tabInfos.get(index));
                if (fragment != null) {
                    this.tabFragments.add(fragment);
                }
            }
        } else {
            // On later loads, existing fragments are indexed by tab name so they survive a
            // reorder. UserFocusFragment has no tab info and is keyed under a fixed label instead.
            Map<String, Fragment> fragmentMap = new HashMap<>();
            TabInfoBean tabInfo = null;
            Iterator fragmentIterator = this.tabFragments.iterator();

            while (fragmentIterator.hasNext()) {
                Fragment fragment = (Fragment) fragmentIterator.next();
                tabInfo = null;
                if (fragment instanceof UserFocusFragment) {
                    fragmentMap.put("关注", fragment);
                } else {
                    if (fragment instanceof DynamicListFragment) {
                        tabInfo = ((DynamicListFragment) fragment).getTabInfo();
                    } else if (fragment instanceof HomeWebFragment) {
                        tabInfo = ((HomeWebFragment) fragment).getTabInfo();
                    } else if (fragment instanceof DynamicListSortFragment) {
                        tabInfo = ((DynamicListSortFragment) fragment).getTabInfo();
                    }

                    if (tabInfo != null) {
                        // Fragments of other types, or with null tab info, are not put in the map
                        // and are dropped when the list is cleared.
                        fragmentMap.put(tabInfo.getName(), fragment);
                    }
                }
            }

            this.tabFragments.clear();

            for (int index = 0; index < count; ++index) {
                TabInfoBean tab = this.tabInfos.get(index);
                if (fragmentMap.containsKey(tab.getName())) {
                    // Removing the entry means a duplicated tab name reuses the old fragment only
                    // once; the second occurrence gets a new fragment.
                    this.tabFragments.add(fragmentMap.remove(tab.getName()));
                } else {
                    this.tabFragments.add(this.createTabFragment(tab));
                }
            }
        }

        this.tabAdapter.notifyDataSetChanged();
        this.viewPager.setOffscreenPageLimit(count);
        this.setupTabViews();
        final int selectIndex = tabOffset;
        // Selection is delayed 500 ms on the fragment's handler, presumably so the pager has
        // processed the adapter change. For example, reloadTabs(2) selects item 2 and
        // reloadTabs(-1) selects item 0.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                HomeFragmentNew.this.viewPager.setCurrentItem(selectIndex >= 0 ? selectIndex : 0);
            }
        }, 500L);
        if (this.hasMultipleTabs) {
            this.tabLayout.setVisibility(View.VISIBLE);
            this.viewPager.setScrollEnabled(true);
            // 0 and 1 are TabLayout's scrollable and fixed modes: more than three tabs scroll,
            // while two or three share the width equally.
            if (this.tabInfos.size() > 3) {
                this.tabLayout.setTabMode(0);
            } else {
                this.tabLayout.setTabMode(1);
            }
        } else {
            // With one or no tabs the strip is hidden and swiping is disabled, so the single page
            // cannot be dragged.
            this.tabLayout.setVisibility(View.GONE);
            this.viewPager.setScrollEnabled(false);
        }

    }

    private Fragment createTabFragment(TabInfoBean tab) {
        // Page types route as follows: empty, "0" or "3" give a news list, "1" a web page using
        // the tab's URL, "2" a sortable list. Any other value, or a null tab, returns null.
        BaseFragment fragment = null;
        if (tab != null) {
            if (!TextUtils.isEmpty(tab.getPageType()) && !"0".equals(tab.getPageType()) && !"3".equals(tab.getPageType())) {
                if ("1".equals(tab.getPageType())) {
                    fragment = HomeWebFragment.newInstance(tab.getUrl(), tab);
                } else if ("2".equals(tab.getPageType())) {
                    Bundle tabBundle = new Bundle();
                    // The whole tab bean travels in the arguments under "page_type" so the child
                    // fragment can read its own tab info later.
                    tabBundle.putSerializable("page_type", tab);
                    fragment = new DynamicListSortFragment();
                    ((DynamicListSortFragment)fragment).setArguments(tabBundle);
                }
            } else {
                Bundle tabBundle1 = new Bundle();
                tabBundle1.putSerializable("page_type", tab);
                tabBundle1.putBoolean("isTabShow", hasMultipleTabs);
                fragment = new NewsListFragment();
                ((NewsListFragment)fragment).setArguments(tabBundle1);
            }
        }

        return (Fragment) fragment;
    }

    private void setupTabViews() {
        int tabCount = this.tabInfos.size();

        for (int i = 0; i < tabCount; ++i) {
            try {
                View tabView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_tab_home, (ViewGroup) null);
                View indicator = tabView.findViewById(R.id.indicator_line);
                TextView mNameTxt = (TextView) tabView.findViewById(R.id.tab_name);
                mNameTxt.setText(this.tabInfos.get(i).getName());
                // Only the current tab is coloured explicitly; the others keep the text colour
                // from the item layout until a selection change calls updateTabColor.
                if (i == this.viewPager.getCurrentItem()) {
                    mNameTxt.setTextColor(this.selectedTabColor);
                }

                // The indicator line is hidden on the first tab and shown on every later one.
                indicator.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                TabLayout.Tab tab = this.tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(tabView);
                }
            } catch (Exception exception) {
            }
        }

    }

    public void refreshCurrentTab() {
        try {
            int currentIndex = this.viewPager.getCurrentItem();
            // The size check guards against the pager index running past the fragment list, which
            // can be shorter than the tab count. Each known fragment type then gets its own reset
            // or reload call.
            if (this.tabFragments != null && this.tabFragments.size() > currentIndex) {
                Fragment fragment = this.tabFragments.get(currentIndex);
                if (fragment instanceof DynamicListFragment) {
                    ((DynamicListFragment)fragment).resetScrollState();
                } else if (fragment instanceof UserFocusFragment) {
                    ((UserFocusFragment)fragment).resetScroll();
                } else if (fragment instanceof DynamicListSortFragment) {
                    ((DynamicListSortFragment)fragment).resetAndRefresh();
                } else if (fragment instanceof NewsListFragment) {
                    ((NewsListFragment)fragment).reloadData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * States tracked by the app bar offset listener to detect transitions.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }
    /**
     * Created when the fragment is constructed and bound to that thread's looper; reloadTabs uses
     * it only for postDelayed, and handleMessage acts on no message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };
}
