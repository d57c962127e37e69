/*
 * Drives ChannelManagerActivity over channel tags saved through the sns cache. It shows the saved
 * channels in one grid and the remaining channels in the other, and takes taps and long presses.
 * On finish it returns the current channel's new index and saves the new order. The first test
 * seeds the cache, edits the grids and reopens the page; the second opens the page on the cache as
 * it stands and checks that nothing is written. tearDown removes the saved tags so the next test
 * starts without them.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.storage.DiskCache;
import com.aldatro.bus.sns.bean.TagListBean;
import com.aldatro.bus.sns.cache.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home channel manager, opened as the home page does (int "content_info" = current channel). */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerActivityTest {
    private SnsPages pages;

    @Before
    public void setUp() {
        pages = new SnsPages();
    }

    @After
    public void tearDown() {
        pages.stop();
        // The saved tags share their cache key with the home page's tab list.
        try {
            DiskCache.remove("tag_list_home");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A channel tag with the given id and name; type is always "3" here.
     */
    private static TagListBean.DataBean.TagsBean tag(int id, String name) {
        TagListBean.DataBean.TagsBean t = new TagListBean.DataBean.TagsBean();
        t.setId(id);
        t.setName(name);
        t.setType("3");
        return t;
    }

    /**
     * Names joined by single spaces with the trailing space trimmed, for example "视频 推荐 图集".
     */
    private static String names(List<TagListBean.DataBean.TagsBean> tags) {
        StringBuilder sb = new StringBuilder();
        for (TagListBean.DataBean.TagsBean t : tags) {
            sb.append(t.getName()).append(' ');
        }
        return sb.toString().trim();
    }

    private static void click(GridView grid, int position) {
        // Gets the cell view from the adapter and fires the grid's item click, using the position
        // also as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Choosing, dropping and moving channels is kept in the cache; the current channel's new index comes back. */
    @Test
    public void orderAndChoiceAreKept() {
        TagListBean.DataBean bean = new TagListBean.DataBean();
        List<TagListBean.DataBean.TagsBean> mine = new ArrayList<>();
        mine.add(tag(1, "推荐"));
        mine.add(tag(2, "资讯"));
        mine.add(tag(3, "视频"));
        List<TagListBean.DataBean.TagsBean> all = new ArrayList<>();
        all.add(tag(2, "资讯"));
        all.add(tag(3, "视频"));
        all.add(tag(4, "图集"));
        bean.setDevice_tags(mine);
        bean.setTrends_tags(all);
        bean.setAlbum_tags(new ArrayList<TagListBean.DataBean.TagsBean>());
        // Mine holds 推荐 资讯 视频 and all holds 资讯 视频 图集, so only 图集 is unchosen and the other grid
        // shows that single channel.
        CacheManager.getInstance().getSnsCache().saveTagBean(bean);

        // Current channel 2 is 视频 in the saved order.
        Intent intent = new Intent(pages.app, ChannelManagerActivity.class).putExtra("content_info", 2);
        ChannelManagerActivity activity = Robolectric.buildActivity(ChannelManagerActivity.class, intent).setup().get();
        GridView my = (GridView) activity.findViewById(R.id.channel_my_grid);
        GridView other = (GridView) activity.findViewById(R.id.channel_other_grid);
        assertEquals(3, my.getAdapter().getCount());
        assertEquals(1, other.getAdapter().getCount());

        click(other, 0);               // 图集 joins at the end
        click(my, 1);                  // 资讯 leaves
        // After the two clicks, mine is 推荐 视频 图集, so the long press at position 1 is 视频, and it
        // moves to the front: 视频 推荐 图集.
        my.getOnItemLongClickListener().onItemLongClick(my, null, 1, 1);   // 视频 to the front
        assertEquals(3, my.getAdapter().getCount());
        assertEquals(1, other.getAdapter().getCount());

        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 视频 was at index 2 and is now at 0, so 0 comes back.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("content_info", -1));
        assertEquals("视频 推荐 图集", names(CacheManager.getInstance().getSnsCache().getTagBean().getDevice_tags()));

        // Opened again, the kept order is shown and 资讯 is among the others.
        ChannelManagerActivity again = Robolectric.buildActivity(ChannelManagerActivity.class,
                new Intent(pages.app, ChannelManagerActivity.class)).setup().get();
        GridView my2 = (GridView) again.findViewById(R.id.channel_my_grid);
        assertEquals(3, my2.getAdapter().getCount());
        assertEquals("视频", ((com.aldatro.bus.sns.bean.ChannelItem) my2.getAdapter().getItem(0)).getName());
        GridView other2 = (GridView) again.findViewById(R.id.channel_other_grid);
        assertEquals("资讯", ((com.aldatro.bus.sns.bean.ChannelItem) other2.getAdapter().getItem(0)).getName());
    }

    /** Without changes nothing is written, and a channel index out of range comes back as -1. */
    @Test
    public void unchangedLeavesCacheAndUnknownChannelIsMinusOne() {
        // -1 is not the index of any channel.
        Intent intent = new Intent(pages.app, ChannelManagerActivity.class).putExtra("content_info", -1);
        ChannelManagerActivity activity = Robolectric.buildActivity(ChannelManagerActivity.class, intent).setup().get();
        String before = names(CacheManager.getInstance().getSnsCache().getTagBean().getDevice_tags());
        activity.finish();
        // The default is 0, so only an explicit -1 in the result passes.
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("content_info", 0));
        // Compared with the names read before finish: with no edits, finish must leave the saved
        // tags as they were.
        assertEquals(before, names(CacheManager.getInstance().getSnsCache().getTagBean().getDevice_tags()));
    }
}
