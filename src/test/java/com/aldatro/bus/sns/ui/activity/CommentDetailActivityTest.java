/*
 * Opens a comment's reply thread the way a comment row in a post's list does, logged in as a
 * seeded user. It checks that the seeded replies and the parent comment load, that the action-bar
 * title counts the replies, and that a typed reply reaches both the list and the server. A fresh
 * PostPages is made before each test and stopped after it.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.CommentDetailFragment;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    private PostPages pages;

    @Before
    public void setUp() {
        pages = new PostPages();
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    /** As a comment row of a post's list opens the thread (the reply action shows the keyboard). */
    private CommentDetailActivity openThread(String commentId, boolean reply) {
        Intent intent = new Intent(pages.app, CommentDetailActivity.class);
        intent.putExtra(CommentDetailFragment.getCommentIdKey(), commentId);
        intent.putExtra(CommentDetailFragment.getShowKeyboardKey(), reply);
        return Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
    }

    private static List<String> texts(View root, int id) {
        PostPages.layout(root);
        List<String> out = new ArrayList<>();
        for (View v : SnsPages.all(root, id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    @Test
    public void theThreadLoadsItsRepliesAndTakesAReply() throws Exception {
        pages.login("13800000002");
        CommentDetailActivity activity = openThread("2001", false);
        View root = activity.findViewById(R.id.comment_detail_container);

        // The replies arrive after the screen opens, so the test waits until one seeded reply
        // shows before reading the rest.
        SnsPages.await(() -> texts(root, R.id.comment_second_content).contains("Where was this?"));
        assertTrue(texts(root, R.id.comment_second_content).contains("Thanks, it was just after six"));
        assertTrue(texts(root, R.id.comment_first).contains("Lovely light in the second one"));
        ActionBar bar = activity.getSupportActionBar();
        // Thread 2001 starts with two replies, so the title reads 2条回复; after the reply sent below
        // it must read 3条回复.
        assertEquals("2条回复", bar.getTitle().toString());

        activity.findViewById(R.id.comment_bottom_edit).performClick();
        EditText edit = (EditText) activity.findViewById(R.id.comment_edit);
        TextView send = (TextView) activity.findViewById(R.id.comment_send);
        // Text of only a space counts as empty, so the send button stays disabled.
        edit.setText(" ");
        assertFalse(send.isEnabled());
        edit.setText("By the old mill");
        // checkedPerformClick fails the test if the view is not enabled or clickable, so it also
        // proves that real text turned the button on.
        shadowOf(send).checkedPerformClick();

        SnsPages.await(() -> texts(root, R.id.comment_second_content).contains("By the old mill"));
        // Asks the server for the children of comment 2001, starting at lastId 0.
        JSONObject thread = (JSONObject) pages.api("mixture.post.child", "postId", "2001", "lastId", "0");
        JSONArray replies = thread.getJSONArray("child_post_list");
        // The sent reply must be the last entry of the server's child list, and the title must now
        // count it.
        assertEquals("By the old mill", replies.getJSONObject(replies.size() - 1).getString("content"));
        assertEquals("3条回复", bar.getTitle().toString());
    }
}
