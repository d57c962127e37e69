/*
 * Drives the post detail screen through its two ways in: a route number with the post id in a
 * bundle, as banners and pushes use, and a feed tap that carries the list's bean. The fragment
 * placed in dynamic_detail_container depends on the post; the tests see image-text for post 1002
 * by route, news for media type 0 and the plain detail page for media type 3. The tests read that
 * fragment's recycler view for comments and follow the screens its clicks start: image pager,
 * reply thread and user page. They also check likes, a post deleted on the server and sending a
 * comment.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.fragment.DynamicDetailFragment;
import com.aldatro.bus.sns.ui.fragment.ImageTextMixDetailFragment;
import com.aldatro.bus.sns.ui.fragment.NewsDetailFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;
import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    private PostPages pages;

    @Before
    public void setUp() {
        pages = new PostPages();
        // Registered so that PostPages.openRoute can resolve the route numbers used in these tests
        // to these activity classes.
        PostPages.registerRoutes(DynamicDetailActivity.class, ImagePagerActivity.class);
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    /** Route 0 with the post's id, as banners, pushes and messages open a post. */
    private DynamicDetailActivity openByRoute(String contentId) {
        Bundle extras = new Bundle();
        extras.putString("content_id", contentId);
        // The intent route 0 produces is built into a real activity; setup() runs it through
        // create, start and resume before the checks.
        Intent started = PostPages.openRoute(0, extras, DynamicDetailActivity.class);
        return Robolectric.buildActivity(DynamicDetailActivity.class, started).setup().get();
    }

    /** A feed tap: the list's bean, its position and media type (request 201). */
    private DynamicDetailActivity openFromFeed(String id, int mediaType, String content) {
        DynamicListBean.DataBean bean = new DynamicListBean.DataBean();
        bean.setId(id);
        bean.setMedia_type(mediaType);
        bean.setContent(content);
        bean.setUser_action(-1);
        Intent intent = new Intent(pages.app, DynamicDetailActivity.class);
        // These extras mirror a tap on the first feed row that was not made from a comment;
        // media_type is passed again outside the bean.
        intent.putExtra("list_position", 0);
        intent.putExtra("content_info", bean);
        intent.putExtra("from_comment", false);
        intent.putExtra("media_type", mediaType);
        return Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
    }

    private static AbstractRecyclerViewFragment page(DynamicDetailActivity activity) {
        // The detail page is whichever fragment the activity put in dynamic_detail_container; the
        // cast fails the test if it is not a recycler page.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.dynamic_detail_container);
        return (AbstractRecyclerViewFragment) f;
    }

    private static List<String> commentTexts(DynamicDetailActivity activity) {
        View list = page(activity).getRecyclerView();
        PostPages.layout(list);
        List<String> out = new ArrayList<>();
        // Every first-level comment's text view in the list. A comment shown in two sections is
        // counted twice, as the first test expects.
        for (View v : SnsPages.all(list, R.id.comment_first)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    @Test
    public void route0OpensTheImageTextPostWithItsCommentsAndALikeCountsOnce() throws Exception {
        pages.login("13800000003");
        DynamicDetailActivity activity = openByRoute("1002");

        assertTrue(page(activity) instanceof ImageTextMixDetailFragment);
        // Comments load after the page opens, so the test waits for the last expected one before
        // reading the whole list.
        SnsPages.await(() -> commentTexts(activity).contains("Saving this"));
        // The liked comment leads as hot and shows again among the newest; the other only there.
        assertEquals(Arrays.asList("Lovely light in the second one", "Saving this", "Lovely light in the second one"),
                commentTexts(activity));
        List<String> labels = new ArrayList<>();
        for (View label : SnsPages.all(page(activity).getRecyclerView(), R.id.comment_separate_new_lab)) {
            labels.add(((TextView) label).getText().toString());
        }
        // The two section labels must come in this order, hot above newest.
        assertEquals(Arrays.asList("热门评论", "最新评论"), labels);
        // Author and body are found anywhere in the fragment's view, not only in the comment rows.
        TextView author = (TextView) PostPages.find(page(activity).getView(), R.id.user_name);
        assertEquals("Alice", author.getText().toString());
        TextView text = (TextView) PostPages.find(page(activity).getView(), R.id.content_text);
        assertEquals("Three shots from the morning walk", text.getText().toString());

        // The second picture opens the pager on it, for the page's result (9001).
        SnsPages.all(page(activity).getView(), R.id.imageview).get(1).performClick();
        ShadowActivity.IntentForResult pager = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePagerActivity.class.getName(), pager.intent.getComponent().getClassName());
        assertEquals(9001, pager.requestCode);
        // key_current_pos is zero-based, so the second picture is 1, and key_urls carries all
        // three pictures of the post.
        assertEquals(1, pager.intent.getIntExtra("key_current_pos", -1));
        assertEquals(3, pager.intent.getParcelableArrayListExtra("key_urls").size());

        // A reply's names read on the white row, in a colour apart from the reply's text.
        TextView reply = null;
        // Looks through every child line of every second-level block for the reply whose text
        // begins with the two names.
        for (View row : SnsPages.all(page(activity).getRecyclerView(), R.id.comment_second)) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                View line = ((ViewGroup) row).getChildAt(i);
                if (line instanceof TextView && ((TextView) line).getText().toString().startsWith("Carol 回复 Alice")) {
                    reply = (TextView) line;
                }
            }
        }
        // Span range 0 to 5 covers "Carol", the first five characters, so this reads the colour
        // given to the replying user's name.
        int name = ((Spanned) reply.getText()).getSpans(0, 5, ForegroundColorSpan.class)[0].getForegroundColor();
        assertNotEquals(reply.getCurrentTextColor(), name);
        // A contrast ratio of at least 3 against white is the bar this test sets for the name to
        // stay legible on the white row.
        assertTrue(ColorUtils.calculateContrast(name, Color.WHITE) >= 3);

        // A comment's text opens its thread, ready for a reply.
        for (View row : SnsPages.all(page(activity).getRecyclerView(), R.id.comment_first)) {
            if ("Lovely light in the second one".equals(((TextView) row).getText().toString())) {
                // Clicking the comment's text, not its author name, starts the thread screen
                // checked below.
                row.performClick();
                break;
            }
        }
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("2001", thread.getStringExtra("params_comment_id"));
        // The thread must open with the keyboard shown, ready for a reply.
        assertTrue(thread.getBooleanExtra("params_show_keyboard", false));
        // The hot comment's author name opens that user's page.
        SnsPages.all(page(activity).getRecyclerView(), R.id.comment_name).get(0).performClick();
        Intent userPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), userPage.getComponent().getClassName());
        assertEquals("10002", userPage.getStringExtra("user_id"));

        View like = activity.findViewById(R.id.dynamic_bottom_good);
        // Two taps in a row. The server count must settle at 6 and the label must match it, and
        // the button ends unclickable, so the second tap adds no second like.
        like.performClick();
        like.performClick();
        SnsPages.await(() -> pages.post("1002").getIntValue("like_count") == 6);
        TextView likeCount = (TextView) activity.findViewById(R.id.dynamic_bottom_count);
        assertEquals("6", likeCount.getText().toString());
        assertFalse(like.isClickable());
    }

    @Test
    public void aNewsPostShowsItsArticleAndAPlainPostItsText() {
        // Media type 0 with empty content opens as news. The article body goes into a WebView
        // through loadDataWithBaseURL, which the shadow records.
        DynamicDetailActivity news = openFromFeed("1001", 0, "");
        assertTrue(page(news) instanceof NewsDetailFragment);
        SnsPages.await(() -> commentTexts(news).contains("Finally!"));
        WebView web = (WebView) PostPages.find(page(news).getView(), R.id.news_detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("cycle track along the river"));

        // Media type 3 gets the plain detail fragment, whose text is the content carried in the
        // bean.
        DynamicDetailActivity plain = openFromFeed("1006", 3, "A guide on a web page");
        assertTrue(page(plain) instanceof DynamicDetailFragment);
        // Waits until the fragment's view holds the text view before reading it.
        SnsPages.await(() -> PostPages.find(page(plain).getView(), R.id.content_text) != null);
        TextView text = (TextView) PostPages.find(page(plain).getView(), R.id.content_text);
        assertEquals("A guide on a web page", text.getText().toString());
    }

    @Test
    public void aPostGoneFromTheServerClosesItsPageWithANotice() throws Exception {
        pages.login("13800000001");
        // User 13800000001 deletes post 1005 through the API first, so opening it by route meets a
        // post the server no longer has.
        pages.api("trends.delete", "id", "1005");

        DynamicDetailActivity activity = openByRoute("1005");
        // The activity must finish itself, and the latest toast must be the dynamic_not_exist
        // string.
        SnsPages.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.dynamic_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentCommentShowsInTheListAndAnEmptyOneCannotBeSent() throws Exception {
        pages.login("13800000003");
        DynamicDetailActivity activity = openByRoute("1004");
        // Post 1004 starts with no comments. The wait also covers the header having loaded with
        // author Carol, so the later list check sees only the new comment.
        SnsPages.await(() -> commentTexts(activity).isEmpty()
                && PostPages.find(page(activity).getView(), R.id.user_name) != null
                && "Carol".equals(((TextView) PostPages.find(page(activity).getView(), R.id.user_name)).getText().toString()));

        activity.findViewById(R.id.comment_bottom_edit).performClick();
        EditText edit = (EditText) activity.findViewById(R.id.comment_edit);
        TextView send = (TextView) activity.findViewById(R.id.comment_send);
        // Before any text the send button is disabled, and spaces with a newline keep it so.
        assertFalse(send.isEnabled());
        edit.setText("   \n ");
        assertFalse(send.isEnabled());

        edit.setText("Try the one by the clock tower");
        assertTrue(send.isEnabled());
        shadowOf(send).checkedPerformClick();
        SnsPages.await(() -> commentTexts(activity).contains("Try the one by the clock tower"));
        // Reads the post's comments from the server with type 0 from lastId 0; exactly one must
        // exist, the one just sent.
        JSONArray onServer = (JSONArray) pages.api("mixture.post.list", "mixtureId", "1004", "type", "0", "lastId", "0");
        assertEquals(1, onServer.size());
        assertEquals("Try the one by the clock tower", onServer.getJSONObject(0).getString("content"));
    }
}
