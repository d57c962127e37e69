/*
 * Drives the album pages against the SnsPages stub as the user logged in by phone in setUp. It
 * covers the album list fragment hosted in a bare FragmentActivity, the album page opened by route
 * 10, and the followed-albums and user's-albums activities. Server state is read back through
 * pages.api, so each follow is checked both on screen and on the server. Views are found by
 * walking the layout with row and SnsPages.all, and asynchronous loads are waited for with
 * SnsPages.await.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.ui.dialog.SimpleDialog;
import com.aldatro.bus.sns.ui.fragment.AlbumFragment;
import com.aldatro.bus.sns.ui.view.FollowButton;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums for the seeded user Bob (10002, who follows none): the album list (AlbumFragment, its
 * "专辑" and "订阅" tabs), following, an album's page (route 10), followed albums, a user's albums.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPagesTest {
    /**
     * Holds the stub server and the login; stopped in tearDown.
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
     * Ids of the albums the server returns for album.subscribelist, in the server's order. It is
     * called again on every poll, so it reflects the latest follow.
     */
    private List<String> subscribed() throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray list = (JSONArray) pages.api("album.subscribelist");
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** The row (item_layout) whose album_name reads title, or null. */
    private static View row(View root, String title) {
        // The first album_name whose text matches wins, and climbing parents up to item_layout
        // returns the whole row. If no such ancestor exists, p ends as null, so the result is
        // null, just as for an unknown title.
        for (View v : SnsPages.all(root, R.id.album_name)) {
            if (title.equals(((TextView) v).getText().toString())) {
                ViewParent p = v.getParent();
                while (p != null && ((View) p).getId() != R.id.item_layout) {
                    p = p.getParent();
                }
                return (View) p;
            }
        }
        return null;
    }

    /** Follow and unfollow from the album list: the button and the server agree, and the album moves to the followed tab. */
    @Test
    public void albumListFollowAndUnfollow() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views sit under android.R.id.content before
        // the wait begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlbumFragment()).commitNow();
        final View root = host.findViewById(android.R.id.content);
        SnsPages.await(() -> row(root, "Kitchen") != null && row(root, "Around town") != null);

        final FollowButton follow = (FollowButton) row(root, "Kitchen").findViewById(R.id.follow_button);
        assertEquals(FollowButton.STATE_FOLLOW, follow.getState());
        // Kitchen is album 3 on the server, as the subscribelist and album.info checks below show.
        follow.performClick();
        SnsPages.await(() -> subscribed().contains("3"));
        // Waits for some follow button in the list to show followed, then looks the row up again
        // instead of reusing the follow reference, so a rebound row is still found.
        SnsPages.await(() -> SnsPages.all(root, R.id.follow_button).stream()
                .anyMatch(b -> ((FollowButton) b).getState() == FollowButton.STATE_FOLLOWED));
        View followedRow = row(root, "Kitchen");
        assertEquals(FollowButton.STATE_FOLLOWED, ((FollowButton) followedRow.findViewById(R.id.follow_button)).getState());
        // Album 3's follower count on the server goes from 0 to 1 with this first follow.
        assertEquals(1, ((JSONObject) pages.api("album.info", "params[id]", "3")).getIntValue("subscribe_num"));

        // Clicking the followed button unfollows, and the count returns to 0.
        followedRow.findViewById(R.id.follow_button).performClick();
        SnsPages.await(() -> !subscribed().contains("3"));
        SnsPages.await(() -> ((FollowButton) row(root, "Kitchen").findViewById(R.id.follow_button)).getState() == FollowButton.STATE_FOLLOW);
        assertEquals(0, ((JSONObject) pages.api("album.info", "params[id]", "3")).getIntValue("subscribe_num"));
    }

    /** Route 10 from a list row opens the album's page with its posts; following there shows on the server and comes back to the list. */
    @Test
    public void albumPageByRoute10() throws Exception {
        AlbumBean album = new AlbumBean();
        album.setId("2");
        album.setTitle("Morning walks");
        album.setUser_id("10001");
        album.setSubscribe_num("4");
        album.setIs_subscribed("0");
        // Extras as a list row passes them: content_info carries the album, and list_position 3 is
        // the row, which must come back unchanged in the result.
        Bundle extras = new Bundle();
        extras.putSerializable("content_info", album);
        extras.putInt("list_position", 3);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Route 10 with request code 701 starts AlbumDetailActivity; the started intent is then
        // used to build the page.
        AppManager.getInstance().getUserCache().openPageForResult(from, 10, extras, 701);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), started.getComponent().getClassName());

        final AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, started).setup().get();
        // its own title bar only
        assertFalse(page.getSupportActionBar().isShowing());
        final View root = page.findViewById(R.id.container);
        assertEquals("Morning walks", ((TextView) root.findViewById(R.id.album_detail_name)).getText().toString());
        // Album 2 holds Alice's posts 1002 and 1005.
        SnsPages.await(() -> ((android.support.v7.widget.RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter().getItemCount() >= 2);
        SnsPages.await(() -> "Alice".equals(String.valueOf(((TextView) root.findViewById(R.id.album_detail_create_user)).getText()))
                || String.valueOf(((TextView) root.findViewById(R.id.album_detail_create_user)).getText()).contains("Alice"));

        // the follow and share buttons show above the introduction row
        int intro = SnsPages.windowTop(root.findViewById(R.id.album_detail_introduction_layout));
        for (int id : new int[]{R.id.album_detail_followView, R.id.album_detail_share_button_text}) {
            View button = root.findViewById(id);
            assertTrue(button.isShown() && SnsPages.windowTop(button) + button.getHeight() <= intro);
        }
        root.findViewById(R.id.album_detail_followView).performClick();
        SnsPages.await(() -> subscribed().contains("2"));
        SnsPages.await(() -> ((FollowButton) root.findViewById(R.id.album_detail_followView)).getState() == FollowButton.STATE_FOLLOWED);
        // the account's first follow tells where followed albums are found; 知道了 closes it
        SimpleDialog notice = (SimpleDialog) page.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertTrue(((TextView) notice.getView().findViewById(R.id.dialog_message)).getText().toString().contains("我的关注"));
        notice.getView().findViewById(R.id.text_ok).performClick();
        // isShowing2 is polled because the dialog closes after the 知道了 click has been handled.
        SnsPages.await(() -> !notice.isShowing2());

        page.finish();
        // The result carries the row's position and the album, now marked subscribed as "1".
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(3, result.getIntExtra("list_position", -1));
        assertEquals("1", ((AlbumBean) result.getSerializableExtra("content_info")).getIs_subscribed());
    }

    /** Followed albums (FollowActivity) list the server's subscriptions; a user's albums (UserAlbumListActivity) list theirs. */
    @Test
    public void followedAlbumsAndAUsersAlbums() throws Exception {
        // Album 1 is followed through the API directly, so the followed-albums page has exactly
        // this one album and Kitchen must be absent.
        pages.api("album.follow", "params[id]", "1");
        FollowActivity follow = Robolectric.buildActivity(FollowActivity.class,
                new Intent(pages.app, FollowActivity.class)).setup().get();
        final View froot = follow.findViewById(R.id.container);
        SnsPages.await(() -> row(froot, "Around town") != null);
        assertNull(row(froot, "Kitchen"));

        // Alice (10001) follows album 1.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches from the given activity; the intent is taken from its shadow and used to
        // build the list.
        UserAlbumListActivity.start("10001", 2, from);
        Intent started = shadowOf(from).getNextStartedActivity();
        UserAlbumListActivity list = Robolectric.buildActivity(UserAlbumListActivity.class, started).setup().get();
        final View lroot = list.findViewById(R.id.container);
        SnsPages.await(() -> row(lroot, "Around town") != null);
        assertNull(row(lroot, "Morning walks"));
        // The title is read from the support action bar when there is one, and otherwise from the
        // activity.
        assertEquals("她的专辑", String.valueOf(list.getSupportActionBar() != null ? list.getSupportActionBar().getTitle() : list.getTitle()));
    }

    /** A tap on a row of the album list opens the album's page (route 10) with the row's place in the list. */
    @Test
    public void aTapOnAnAlbumRowOpensItsPageWithTheRowsPosition() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlbumFragment()).commitNow();
        final View root = host.findViewById(android.R.id.content);
        SnsPages.await(() -> row(root, "Kitchen") != null);
        // row returns item_layout; its parent is the RecyclerView's child, whose adapter position
        // the click must report.
        View item = (View) row(root, "Kitchen").getParent();
        int position = ((RecyclerView) item.getParent()).getChildAdapterPosition(item);
        assertTrue(position >= 0);

        item.performClick();
        // The page is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AlbumDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Kitchen", ((AlbumBean) started.getSerializableExtra("content_info")).getTitle());
        // The default -2 matches no real position and differs from -1, so a missing extra fails.
        assertEquals(position, started.getIntExtra("list_position", -2));
    }
}
