package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldatro.bus.sns.R;
import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tag's page, opened as a post's tag or an album's tag opens it (content_id, content_info = name, content_type). */
@RunWith(RobolectricTestRunner.class)
public class TagDetailActivityTest {
    private SnsPages pages;

    @Before
    public void setUp() {
        pages = new SnsPages();
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    /** The page is titled with the tag and lists the tag's posts as the server has them. */
    @Test
    public void listsTheTagsPosts() throws Exception {
        Intent intent = new Intent(pages.app, TagDetailActivity.class)
                .putExtra("content_id", "3").putExtra("content_info", "视频").putExtra("content_type", "3");
        TagDetailActivity page = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        assertEquals("视频", String.valueOf(page.getSupportActionBar().getTitle()));
        final int expected = ((JSONArray) pages.api("web.getMixtureList", "tabId", "3")).size();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        SnsPages.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= expected);
        assertEquals(1, expected);
    }
}
