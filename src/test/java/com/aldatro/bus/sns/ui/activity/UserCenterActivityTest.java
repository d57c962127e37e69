/*
 * Tests a user's page reached through route 1, viewed by a user logged in during setUp.
 * openByRoute opens the route from a blank activity with the user id under a chosen extra key
 * (both userid and user_id are exercised), asserts the target class and builds the page from that
 * intent. The tests check the profile fields and layout, the follow toggle against the server's
 * fan count read through fansOf, the fans and follows lists the counters open, the own-page edit
 * action, and the picture count on a post with five images. SnsPages.await polls every value that
 * loads asynchronously.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.aldatro.bus.sns.ui.fragment.FansAndAttentionFragment;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A user's page (route 1) seen by Bob (10002): Alice (10001) has 2 posts, 2 fans (Bob, Carol) and follows Bob. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    /**
     * Made per test; setUp also logs it in, so every call carries that user's token.
     */
    private SnsPages pages;

    @Before
    public void setUp() {
        pages = new SnsPages();
        pages.login("13800000002");
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    /**
     * The key varies by caller, so the extra's name is a parameter.
     */
    private UserCenterActivity openByRoute(String key, String userId) {
        Bundle extras = new Bundle();
        extras.putString(key, userId);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Route 1 resolves through the registry installed by SnsPages.
        AppManager.getInstance().getUserCache().openPage(from, 1, extras);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, started).setup().get();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Reads the fan count straight from the server, independent of what the page shows.
     */
    private int fansOf(String userId) throws Exception {
        return ((JSONObject) pages.api("user.getotheruserinfo", "params[user_id]", userId)).getIntValue("fans");
    }

    /** Profile and posts show; unfollow and follow again change the server's fan count and the button. */
    @Test
    public void profilePostsAndFollow() throws Exception {
        final UserCenterActivity page = openByRoute("userid", "10001");
        // its own title bar only
        assertFalse(page.getSupportActionBar().isShowing());
        final View root = page.findViewById(R.id.container);
        SnsPages.await(() -> "Alice".equals(text(root, R.id.user_name)));
        assertEquals("Photos and small stories", text(root, R.id.user_sign));
        // the avatar sits below the page's back icon
        View back = page.findViewById(R.id.sns_title_back);
        // The avatar's top must not be above the back icon's bottom; windowTop compares both in
        // window coordinates.
        assertTrue(SnsPages.windowTop(root.findViewById(R.id.user_avater)) >= SnsPages.windowTop(back) + back.getHeight());
        assertEquals("2", text(root, R.id.user_fans_count));
        assertEquals("1", text(root, R.id.user_attention_count));
        // The action's label while the viewer follows Alice.
        assertEquals("取消关注", text(root, R.id.user_action_tv));
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
        // The posts arrive after the profile, so the list and its header count are polled for
        // separately.
        SnsPages.await(() -> list.getAdapter().getItemCount() >= 2);
        SnsPages.await(() -> text(root, R.id.dynamic_count_view).equals("动态  (2)"));

        // The label flips right after the click, with no wait; the toast and the server's count
        // follow the request, so the count drops from 2 to 1.
        root.findViewById(R.id.user_action).performClick();
        assertEquals("添加关注", text(root, R.id.user_action_tv));
        SnsPages.await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fansOf("10001"));

        // Following again brings the server's count back to 2.
        root.findViewById(R.id.user_action).performClick();
        SnsPages.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消关注", text(root, R.id.user_action_tv));
        assertEquals(2, fansOf("10001"));
    }

    /** The fans and follows counters open the lists with the user's id and the list type; the lists show the people. */
    @Test
    public void fansAndFollowsLists() throws Exception {
        UserCenterActivity page = openByRoute("user_id", "10001");
        final View root = page.findViewById(R.id.container);
        SnsPages.await(() -> "Alice".equals(text(root, R.id.user_name)));

        root.findViewById(R.id.user_fans_layout).performClick();
        // Taken straight from the page's queue; the intent carries the user id, the list type and
        // a sex extra of 2 for this user.
        Intent fans = shadowOf(page).getNextStartedActivity();
        assertEquals(FansAndAttentionActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("10001", fans.getStringExtra("user_id"));
        assertEquals(FansAndAttentionFragment.getFansType(), fans.getIntExtra("type", 0));
        assertEquals(2, fans.getIntExtra("sex", 0));
        FansAndAttentionActivity fansPage = Robolectric.buildActivity(FansAndAttentionActivity.class, fans).setup().get();
        final View froot = fansPage.findViewById(R.id.container);
        // names reads every user_name view under the list container, so the count equals the
        // number of people shown.
        SnsPages.await(() -> names(froot).size() == 2);
        assertTrue(names(froot).contains("Bob"));
        assertTrue(names(froot).contains("Carol"));
        assertEquals("她的粉丝", String.valueOf(fansPage.getSupportActionBar().getTitle()));

        root.findViewById(R.id.user_attention_layout).performClick();
        Intent follows = shadowOf(page).getNextStartedActivity();
        // The same counter intent with the follows type opens a one-person list.
        assertEquals(FansAndAttentionFragment.getAttentionType(), follows.getIntExtra("type", 0));
        FansAndAttentionActivity followsPage = Robolectric.buildActivity(FansAndAttentionActivity.class, follows).setup().get();
        final View aroot = followsPage.findViewById(R.id.container);
        SnsPages.await(() -> names(aroot).size() == 1);
        assertEquals("Bob", names(aroot).get(0));
    }

    /** On one's own page the action edits the profile: UserInfoActivity with the shown info, request 104. */
    @Test
    public void ownPageOpensUserInfo() throws Exception {
        // Opens the logged-in user's own page, where the action edits the profile.
        UserCenterActivity page = openByRoute("user_id", "10002");
        final View root = page.findViewById(R.id.container);
        SnsPages.await(() -> "Bob".equals(text(root, R.id.user_name)));
        assertEquals("编辑资料", text(root, R.id.user_action_tv));
        root.findViewById(R.id.user_action).performClick();
        // Started for a result, so it is read from the for-result queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName(), next.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a support fragment that starts an activity
        // for a result puts its own index in the high bits.
        assertEquals(104 & 0xffff, next.requestCode & 0xffff);
        assertEquals("Bob", ((UserCenterBean) next.intent.getSerializableExtra("user_info")).getNickname());
    }

    /** A post with more pictures than its row shows gives their count on its first, larger one. */
    @Test
    public void aPostWithMorePicturesThanItsRowShowsCountsThemOnTheFirst() throws Exception {
        // Flattens the key/value pairs for api: content plus five image ids, all reusing one image
        // name.
        List<String> post = new ArrayList<>(Arrays.asList("params[content]", "five pictures"));
        for (int i = 0; i < 5; i++) {
            post.addAll(Arrays.asList("params[imageIds][" + i + "]", "post-1002-1.png"));
        }
        // Posted as the logged-in user, so the post appears on that user's own page, opened next.
        pages.api("trends.add", post.toArray(new String[0]));
        final View root = openByRoute("user_id", "10002").findViewById(R.id.container);
        SnsPages.await(() -> {
            // Looks for the image_count view showing 5; the poll keeps returning false until such
            // a view exists and its parent is visible.
            for (View count : SnsPages.all(root, R.id.image_count)) {
                if ("5".equals(((TextView) count).getText().toString())) {
                    return ((View) count.getParent()).getVisibility() == View.VISIBLE;
                }
            }
            return false;
        });
    }

    /**
     * Collects the text of every user_name view under root, in tree order.
     */
    private static List<String> names(View root) {
        List<String> out = new ArrayList<>();
        for (View v : SnsPages.all(root, R.id.user_name)) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        return out;
    }
}
