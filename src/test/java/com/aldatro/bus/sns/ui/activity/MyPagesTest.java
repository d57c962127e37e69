/*
 * Robolectric tests of the signed-in user's own page: each test logs in through SnsPages, attaches
 * a UserFragment to a bare FragmentActivity, checks the counts it shows, then follows each tap to
 * the started activity and polls until that activity's list is filled. setUp registers the
 * instance on the default EventBus, so any BusEvent posted during a test lands in busEvents;
 * tearDown unregisters it before stopping the server and clearing the session. openMyPage sets
 * host and my, which follow and the badge test read later, so it must run before either of them.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.base.dialog.ThirdLoginDialogTest;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.UnReadMessageBaseBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.DaoResults;
import com.aldatro.bus.sns.dao.MessageDao;
import com.aldatro.bus.sns.event.BusEvent;
import com.aldatro.bus.sns.ui.fragment.UserFragment;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * "My" page (UserFragment) for the seeded user Alice (10001): 2 posts, 2 favourites, 2 comments
 * and 1 unread message.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {
    /**
     * Made fresh per test; it supplies the server, the session and the route tables.
     */
    private SnsPages pages;
    /**
     * Null until openMyPage runs; follow reads the next started intent from this activity.
     */
    private FragmentActivity host;
    private UserFragment my;
    /**
     * Holds every BusEvent delivered while this instance is registered; the badge test waits for
     * it to become non-empty.
     */
    private final List<BusEvent> busEvents = new ArrayList<>();

    @Subscribe
    public void onBusEvent(BusEvent event) {
        busEvents.add(event);
    }

    @Before
    public void setUp() {
        pages = new SnsPages();
        // All three tests start logged in; the guest test clears the session itself.
        pages.login("13800000001");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide, so without this the finished instance would stay
        // subscribed into later tests.
        EventBus.getDefault().unregister(this);
        pages.stop();
    }

    private View openMyPage() {
        // setup() drives create, start and resume, so the activity can take a fragment
        // transaction.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        my = new UserFragment();
        // commitNow runs the transaction synchronously, so getView below is already non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        return my.getView();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Consumes the next intent started from host, asserts its target, and builds that activity
     * from the same intent so its extras reach it; if nothing was started, next is null and this
     * throws.
     */
    private <T extends android.app.Activity> T follow(Class<T> cls) {
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Returns 0 while no adapter is set, so callers can poll before the list is bound.
     */
    private static int rows(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The counts come from the server; my posts, favourites and comments open with their lists. */
    @Test
    public void myPostsFavouritesAndComments() throws Exception {
        final View root = openMyPage();
        // Name and counts load asynchronously, so each is polled; the remaining counts are
        // asserted once the post count has appeared.
        SnsPages.await(() -> "Alice".equals(text(root, R.id.user_name)));
        SnsPages.await(() -> "2".equals(text(root, R.id.user_satin_count)));
        assertEquals("2", text(root, R.id.user_collection_count));
        assertEquals("2", text(root, R.id.user_comment_count));

        root.findViewById(R.id.user_my_satin).performClick();
        // peek leaves the intent queued, so follow can still take it next.
        Intent publish = shadowOf(host).peekNextStartedActivity();
        assertEquals("10001", publish.getStringExtra("user_id"));
        final MyPublishActivity posts = follow(MyPublishActivity.class);
        SnsPages.await(() -> rows(posts.findViewById(R.id.container)) == 2);

        root.findViewById(R.id.user_my_collection).performClick();
        final MyFavActivity favs = follow(MyFavActivity.class);
        SnsPages.await(() -> rows(favs.findViewById(R.id.container)) == 2);

        root.findViewById(R.id.user_my_comment).performClick();
        final MyCommentActivity comments = follow(MyCommentActivity.class);
        final View croot = comments.findViewById(R.id.container);
        // Polls the bound reply views rather than the adapter count, because their texts are read
        // just after.
        SnsPages.await(() -> SnsPages.all(croot, R.id.message_my_replay).size() == 2);
        List<String> contents = new ArrayList<>();
        for (View v : SnsPages.all(croot, R.id.message_my_replay)) {
            contents.add(String.valueOf(((TextView) v).getText()));
        }
        // contains is used because the order of the two comments is not checked; the whole list is
        // the failure message.
        assertTrue(contents.toString(), contents.contains("Thanks, it was just after six"));
        assertTrue(contents.toString(), contents.contains("Finally!"));
        // Each comment shows the post it is on, with the post's author.
        assertEquals("Bob:City opens a new riverside park",
                String.valueOf(((TextView) SnsPages.all(croot, R.id.message_content).get(1)).getText()));
    }

    /** The unread count (as the main screen fetches it) shows as a badge; reading the messages clears it. */
    @Test
    public void messagesWithUnreadBadge() throws Exception {
        // Fetches the unread count the way the main screen does, then caches it: the badge is
        // asserted right after openMyPage with no wait, so the count must be in the cache before
        // the fragment is created.
        DaoResults results = new DaoResults();
        MessageDao messages = new MessageDao();
        messages.setListener(results);
        messages.loadUnreadMessage(1, "test", false);
        // Blocks until the reply to request id 1 arrives.
        UnReadMessageBaseBean unread = results.await(1);
        assertEquals("1", unread.getData().getUn_read());
        CacheManager.getInstance().getMessageCache().saveUnreadNum(unread.getData().getUn_read());

        final View root = openMyPage();
        assertEquals(View.VISIBLE, root.findViewById(R.id.user_message_dots).getVisibility());
        assertEquals("1", text(root, R.id.user_message_count));

        root.findViewById(R.id.user_my_message).performClick();
        MyMessageActivity inbox = follow(MyMessageActivity.class);
        final View mroot = inbox.findViewById(R.id.container);
        SnsPages.await(() -> SnsPages.all(mroot, R.id.message_item_root).size() == 2);
        assertEquals("评论提醒", text(mroot, R.id.user_title));
        // The BusEvent is posted asynchronously after the inbox loads, so it is awaited before the
        // cache is checked.
        SnsPages.await(() -> !busEvents.isEmpty());
        // A null cached count is treated as empty.
        assertEquals("", CacheManager.getInstance().getMessageCache().getMessage() == null ? "" : CacheManager.getInstance().getMessageCache().getMessage());
        // Asks the server directly with the session's token, confirming the read was recorded
        // there too.
        assertEquals("0", ((JSONObject) pages.api("notification.getunread")).getString("un_read"));

        // The main screen answers the BusEvent by showing the cached count again.
        my.setMessageCount(CacheManager.getInstance().getMessageCache().getMessage());
        assertEquals(View.GONE, root.findViewById(R.id.user_message_dots).getVisibility());
    }

    /** A guest's tap on 我的消息 opens the log-in gate; logged in there, the inbox opens. */
    @Test
    public void aGuestLoggingInFromMyMessagesReachesTheInbox() {
        // Drops the login made in setUp, so the tap sees a guest.
        AppManager.getInstance().getUserProvider().clearUserSession();
        View root = openMyPage();
        root.findViewById(R.id.user_my_message).performClick();
        // Runs the pending main-looper work so the dialog fragment is committed before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ThirdLoginDialog gate = (ThirdLoginDialog) host.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        // Completes a phone login inside the dialog against the same server.
        ThirdLoginDialogTest.logInByPhone(gate, pages.server, "13800000001");

        // The assertion inside follow is the check: the inbox starts once the login finishes.
        follow(MyMessageActivity.class);
    }
}
