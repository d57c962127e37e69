/*
 * Tests BigBangDialog over a host FragmentActivity, with the stub server from SnsPages doing the
 * word split. open() shows the dialog and waits for its view. The split words then arrive
 * asynchronously as child views of big_bang_list. Stopping the server before opening makes the
 * split fail, and the dialog shows its retry view instead.
 */
package com.aldatro.bus.sns.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.dynamic.HexUtils;
import com.aldatro.bus.sns.ui.activity.SnsPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The split-text dialog over a post's text: the server splits it, picked words are copied or searched. */
@RunWith(RobolectricTestRunner.class)
public class BigBangDialogTest {
    private SnsPages pages;
    private FragmentActivity host;

    @Before
    public void setUp() {
        pages = new SnsPages();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    private View open(String text) {
        final BigBangDialog dialog = BigBangDialog.newInstance(text);
        dialog.show(host);
        // show() commits the fragment asynchronously, so its view is null until the transaction
        // runs.
        SnsPages.await(() -> dialog.getView() != null);
        return dialog.getView();
    }

    /** The words come back from the server; two picked words are copied joined and searched on the chosen site. */
    @Test
    public void splitsPicksCopiesAndSearches() {
        View root = open("周末，市场。笔记");
        final ViewGroup tags = (ViewGroup) root.findViewById(R.id.big_bang_list);
        // The server's answer for this text gives three tag views, the first of them 周末.
        SnsPages.await(() -> tags.getChildCount() == 3);
        assertEquals(View.GONE, root.findViewById(R.id.loadView).getVisibility());
        assertEquals("周末", ((TextView) tags.getChildAt(0).findViewById(R.id.text_big_bang)).getText().toString());

        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        assertTrue(tags.getChildAt(2).findViewById(R.id.text_big_bang).isSelected());
        // Picked words are shown in pick order, each followed by a space, so two picks give "周末 笔记
        // "; the copy button joins them with no separator into 周末笔记.
        assertEquals("周末 笔记 ", ((TextView) root.findViewById(R.id.big_bang_text)).getText().toString());

        root.findViewById(R.id.bigbang_copy_image).performClick();
        ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("周末笔记", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.bigbang_search_image).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        String url = web.getStringExtra("url");
        // The search link carries the joined words through HexUtils.toHex; only the prefix up to
        // c= is checked, so whatever follows it is not fixed by this test.
        assertTrue(url, url.startsWith("http://www.fnnbt.com/search/" + HexUtils.toHex("周末笔记") + "_1.html?c="));
    }

    /** A failed split shows the retry view. */
    @Test
    public void failedSplitOffersRetry() {
        // With the server down the split request fails, the retry view turns visible and no tag
        // views are added.
        pages.server.stop();
        View root = open("周末，笔记");
        final View retry = root.findViewById(R.id.retryView);
        SnsPages.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.big_bang_list)).getChildCount());
    }
}
