/*
 * Feeds a ViewPager from a given list of fragments and takes ids and positions from a parallel
 * list of TabInfoBean, where index i of one matches index i of the other. getItemId gives each tab
 * an id built from its type and tag id, and FragmentPagerAdapter uses that id to find fragments it
 * already holds. getItemPosition finds a fragment's tab by name, so after notifyDataSetChanged a
 * fragment whose tab moved reports its new index and one whose tab is gone reports POSITION_NONE.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.sns.ui.fragment.DynamicListFragment;
import com.aldatro.bus.sns.ui.fragment.DynamicListSortFragment;
import com.aldatro.bus.sns.ui.fragment.HomeWebFragment;
import com.aldatro.bus.sns.ui.fragment.NewsListFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private List<TabInfoBean> tabs;


    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<TabInfoBean> tabs) {
        super(fm);
        this.fragments = fragments;
        this.tabs = tabs;
    }


    @Override
    public Fragment getItem(int position) {
        // Returns null past the end of the list rather than throwing.
        return fragments != null && position < fragments.size() ? fragments.get(position) : null;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Every title is the empty string.
        return "";
    }


    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }


    @Override
    public long getItemId(int position) {
        long id = 0;
        if (tabs != null && position < tabs.size()) {
            TabInfoBean bean = tabs.get(position);
            // The id comes from Long.valueOf applied to the tab's type and tag id, so that
            // expression must yield a valid long; positions past the tab list fall back to the
            // default position-based id.
            id = Long.valueOf(bean.getType() + bean.getTag_id());
        } else {
            id = super.getItemId(position);
        }
        return id;
    }


    @Override
    public int getItemPosition(Object object) {
        // Fragments of any other class, and names not found, stay at -1 and report POSITION_NONE,
        // so the pager removes them on notifyDataSetChanged.
        int position = -1;
        if (object instanceof DynamicListFragment) {
            position = findPositionByName(((DynamicListFragment) object).getTabInfo().getName());
        } else if (object instanceof HomeWebFragment) {
            position = findPositionByName(((HomeWebFragment) object).getTabInfo().getName());
        }else if (object instanceof DynamicListSortFragment) {
            position = findPositionByName(((DynamicListSortFragment) object).getTabInfo().getName());
        } else if (object instanceof NewsListFragment) {
            position = findPositionByName(((NewsListFragment) object).getTabInfo().getName());
        }
        if (position < 0) {
            return POSITION_NONE;
        } else {
            return position;
        }
    }


    private int findPositionByName(String name) {

        // The first tab whose name equals the given one wins, so duplicate names map to the lowest
        // index.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
