/*
 * Runs UnlikePopup against the local API server, with a UserSessionManager installed as the user
 * provider. Each test builds a popup through popup(), whose listener appends the position and post
 * to changes. It then clicks a menu item and checks both that listener call and the server's feed
 * as homeFeed reads it again. Delete goes through a DeleteDialog fragment, found by scanning the
 * activity's fragment manager, and nothing reaches the listener until the dialog's right button is
 * pressed. The session that login creates is kept in AppGlobals and in the user provider.
 */
package com.aldatro.bus.sns.ui.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DaoResults;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;
import com.evvenix.AppGlobals;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BusUserBean;
import com.evvenix.decouple.user.UserSessionManager;
import com.aldatro.bus.base.a.UserAuthDao;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apistub.ApiServer;

/**
 * The close menu of a feed item: "not interested" hides the post from this reader's feed, and only
 * the post's author is offered delete, which removes the post once the dialog is confirmed; both
 * tell the list through the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlikePopupTest {

    private ApiServer server;
    private FragmentActivity activity;
    /**
     * Each entry holds the position and the post as passed to onUnlikeChanged. The tests compare
     * the post by identity.
     */
    private final List<Object[]> changes = new ArrayList<>();

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The provider is installed before any popup exists, so login can store its user there and
        // the popup's delete option can follow who is logged in.
        AppManager.getInstance().setUserProvider(new UserSessionManager(RuntimeEnvironment.getApplication()));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UnlikePopup popup(int position, DynamicListBean.DataBean post) {
        UnlikePopup popup = new UnlikePopup(activity);
        popup.setListener(new UnlikePopup.UnlikeListener() {
            @Override
            public void onUnlikeChanged(int position, DynamicListBean.DataBean data) {
                changes.add(new Object[]{position, data});
            }
        });
        // The position given here is what the listener later reports back. The tests use 2 and 0
        // to check that it is passed through.
        popup.setData(position, post);
        return popup;
    }

    /**
     * The popup is given a post with only its id and author set.
     */
    private static DynamicListBean.DataBean post(String id, String authorId) {
        DynamicListBean.DataBean post = new DynamicListBean.DataBean();
        post.setId(id);
        post.setUser_id(authorId);
        return post;
    }

    /**
     * Reloads the tab from the server on every call, so it reflects any hide or delete made since,
     * and returns only the post ids.
     */
    private List<String> homeFeed() {
        DaoResults results = new DaoResults();
        DynamicDao dao = new DynamicDao();
        dao.setListener(results);
        HashMap<String, String> params = new HashMap<>();
        params.put("tabId", "2");
        params.put("lastMixtureId", "0");
        dao.getNewsList(params, 1, false, "test");
        DynamicListBean list = results.await(1);
        List<String> ids = new ArrayList<>();
        for (DynamicListBean.DataBean item : list.getData()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Logs in by phone code as the login dialog does, and keeps the user as the app's session. */
    private void login(String phone) {
        DaoResults results = new DaoResults();
        UserAuthDao auth = new UserAuthDao();
        auth.setListener(results);
        // The code is requested under number 1, and the login then uses the code the server
        // recorded for this phone, under number 2.
        auth.sendVerifyCode(1, "login", phone, "1");
        results.await(1);
        auth.loginWithPhone(2, "login", phone, "1", server.verifyCode(phone));
        BusUserBean user = results.await(2);
        // The user id and token go to AppGlobals and the user bean goes to the provider, so the
        // session looks as it does after the login dialog.
        AppGlobals.getInstance().setUserId(user.getData().getUserId());
        AppGlobals.getInstance().setAccessToken(user.getData().getAccessToken());
        AppManager.getInstance().getUserProvider().setUserBean(user.getData());
    }

    @Test
    public void notInterestedHidesThePostFromThisReadersFeed() {
        // No login happens in this test, and the delete option stays hidden.
        assertTrue(homeFeed().contains("1004"));
        DynamicListBean.DataBean post = post("1004", "10003");
        UnlikePopup popup = popup(2, post);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.close_delete).getVisibility());

        // The listener fires before the click returns. The server-side hide is awaited because the
        // feed changes only later.
        popup.getContentView().findViewById(R.id.close_dislike).performClick();

        assertEquals(1, changes.size());
        assertEquals(2, changes.get(0)[0]);
        assertSame(post, changes.get(0)[1]);
        assertTrue(ApiTestSupport.await(() -> !homeFeed().contains("1004")));
    }

    @Test
    public void authorDeletesThePostAfterConfirming() {
        // After this login, the post with author 10003 offers delete, while the one with author
        // 10002 does not.
        login("13800000003");
        DynamicListBean.DataBean post = post("1004", "10003");
        UnlikePopup popup = popup(0, post);
        View delete = popup.getContentView().findViewById(R.id.close_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Another author's post offers no delete.
        assertEquals(View.GONE, popup(1, post("1001", "10002")).getContentView()
                .findViewById(R.id.close_delete).getVisibility());

        delete.performClick();
        // The dialog fragment and its view appear only after the click has run, so the test waits
        // for both.
        assertTrue(ApiTestSupport.await(() -> dialog() != null && dialog().getView() != null));
        // Before confirmation, neither the listener nor the server has seen the delete.
        assertTrue(changes.isEmpty());
        assertTrue(homeFeed().contains("1004"));

        // The right button confirms. The listener call comes later than the click, which is why
        // the test waits for it.
        dialog().getView().findViewById(R.id.dialog_button_right).performClick();
        assertTrue(ApiTestSupport.await(() -> !changes.isEmpty()));
        assertEquals(0, changes.get(0)[0]);
        assertSame(post, changes.get(0)[1]);
        assertFalse(homeFeed().contains("1004"));
        // After the confirm the dialog goes away, leaving no added DeleteDialog.
        assertTrue(ApiTestSupport.await(() -> dialog() == null));
    }

    /**
     * Returns the first added DeleteDialog among the activity's fragments, or null. A DeleteDialog
     * that is no longer added is skipped.
     */
    private DeleteDialog dialog() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeleteDialog && f.isAdded()) {
                return (DeleteDialog) f;
            }
        }
        return null;
    }
}
