/*
 * Shows the detail screen as tabs, one page per FindBean. onCreate sets up the views, reads two
 * theme colours, binds an empty ViewPager to the TabLayout and then starts a FindDetailPresenter.
 * ShowUI later rebuilds the title and fragment lists, refreshes the pager and puts a custom view
 * on each tab. The tab listener and initTabs share the two colours to mark the selected tab, and
 * the retry view calls the presenter again after switching to the loading view.
 */
package com.evvenix.evvenix_find_center.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.evvenix_find_center.R;
import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.evvenix_find_center.data.dao.FindDao;
import com.evvenix.evvenix_find_center.mvp.FindDetailContract;
import com.evvenix.evvenix_find_center.mvp.FindDetailPresenter;
import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.sns.ui.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FindDetailActivity extends BaseActivity implements FindDetailContract.FindDetailView {

    /**
     * The pager adapter is built over this list and mTitleList, so the two must keep the same
     * length and order; the fragment at position i belongs to the title at position i.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<TabInfoBean> mTitleList = new ArrayList<>();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabPagerAdapter mPagerAdapter;
    private RelativeLayout relativeLayout;
    private RelativeLayout retryLayout;
    private ImageView imageView;
    /**
     * Text colours for unselected and selected tabs, taken from the theme with the t_12 and t_13
     * colour resources as fallbacks.
     */
    private int unselectedColor;
    private int selectedColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_detail);
        initSystemBarTint();
        hiddenAcitonBar();

        mTabLayout = (TabLayout) findViewById(R.id.tabOnTop);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        relativeLayout = (RelativeLayout) findViewById(R.id.loadView);
        imageView = (ImageView) findViewById(R.id.album_detail_title_get_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retryLayout = (RelativeLayout) findViewById(R.id.retryView);
        ((TextView) retryLayout.findViewById(R.id.retryImage).findViewById(R.id.loading_retry))
                .setText("网络不给力，点击屏幕重新加载");
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                // presenter is assigned later in onCreate, before any tap can reach this listener.
                presenter.getData();
            }
        });

        TypedArray styleAttr = obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        unselectedColor = styleAttr.getColor(R.styleable.EvvenixTheme_t_12,
                getResources().getColor(R.color.t_12));
        selectedColor = styleAttr.getColor(R.styleable.EvvenixTheme_t_13,
                getResources().getColor(R.color.t_13));
        // The TypedArray is recycled right after both colours are read, as the platform requires
        // once it is no longer used.
        styleAttr.recycle();

        // The pager is bound while both lists are still empty; ShowUI fills them and notifies the
        // adapter.
        initViewPager();

        presenter = new FindDetailPresenter(new FindDao(), this);
        presenter.onCreate();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {

        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        // 为ViewPager设置Adapter
        mViewPager.setAdapter(mPagerAdapter);

        // Both lists are still empty here; ShowUI sets the limit again once the pages exist.
        mViewPager.setOffscreenPageLimit(mTitleList.size());

        // 将TabLayout和ViewPager联系起来
        mTabLayout.setupWithViewPager(mViewPager);
        // 添加Tab的点击切换效果
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 加载当前页签数据
                mViewPager.setCurrentItem(tab.getPosition());

                // Restyles the custom tab view; setTabSelected skips tabs that do not have one
                // yet.
                setTabSelected(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabSelected(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Recolours a tab's title and shows or hides its indicator line. It does nothing for a null
     * tab or for a tab whose custom view is not set yet, such as before initTabs runs.
     */
    private void setTabSelected(TabLayout.Tab tab, boolean select) {
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        View tabLayout = tab.getCustomView();
        TextView title = (TextView) tabLayout.findViewById(R.id.tab_name);
        title.setTextColor(select ? selectedColor : unselectedColor);
        // Size stays 16sp in both states, matching initTabs.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        View indicatorLine = tabLayout.findViewById(R.id.indicator_line);
        indicatorLine.setVisibility(select ? View.VISIBLE : View.GONE);
    }

    /**
     * Typed as the contract, so the activity only reaches the presenter through onCreate, getData
     * and onDetach.
     */
    private FindDetailContract.FindDetailPresenterContract presenter;

    @Override
    public void ShowUI(List<FindBean> data) {
        // 设置数据
        mTabLayout.setVisibility(View.VISIBLE);
        // Titles and fragments are both cleared, so a second ShowUI replaces the pages and the
        // two lists stay lined up.
        mTitleList.clear();
        mFragmentList.clear();

        for (FindBean tabInfo : data) {
            // Each title entry takes the bean's name and its id as text.
            mTitleList.add(new TabInfoBean(tabInfo.getName(), "3", String.valueOf(tabInfo.getId())));
            // Each fragment receives the whole bean, which newInstance serialises into its
            // arguments.
            mFragmentList.add(FindDetailFragment.newInstance(tabInfo));
        }
        mPagerAdapter.notifyDataSetChanged();
        // Keeps all pages loaded off screen; with 5 beans the limit becomes 5.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());

        // Runs after the adapter is notified, because the TabLayout rebuilds its tabs from the
        // adapter and initTabs reads the new tab count.
        initTabs();
        relativeLayout.setVisibility(View.GONE);
    }

    private void initTabs() {

        // Index i is used for both the tab and mTitleList; this holds because the tabs come from
        // the same adapter lists.
        int childCount = mTabLayout.getTabCount();
        for (int i = 0; i < childCount; i++) {
            // Inflated with a null parent, so the root layout params of item_tab_home are not
            // applied here.
            View inflate = LayoutInflater.from(this).inflate(R.layout.item_tab_home, null);
            TextView title = (TextView) inflate.findViewById(R.id.tab_name);
            title.setText(mTitleList.get(i).getName());
            // 设置字号
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 设置初次加载时Tab颜色
            if (i == mViewPager.getCurrentItem()) {
                // Only the current page gets the selected colour and indicator; other tabs keep
                // the colour and indicator visibility from the item layout.
                title.setTextColor(selectedColor);
                inflate.findViewById(R.id.indicator_line).setVisibility(View.VISIBLE);
            }
            // getTabAt can return null, so the custom view is set only on an existing tab.
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(inflate);
            }
        }
    }

    @Override
    public void showRetry() {
        relativeLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoad() {
        relativeLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate created the presenter.
        if (presenter != null) {
            presenter.onDetach();
        }
    }
}
