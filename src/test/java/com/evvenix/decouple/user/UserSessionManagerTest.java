/*
 * Exercises UserSessionManager against the Robolectric application: saving a user, reading it back
 * through a fresh manager, logging out, and how the saved session shapes API requests. session()
 * builds a manager and registers it as AppManager's user provider before use, and user() builds a
 * profile with a fixed nickname and sex. The request test starts a local ApiServer through
 * ApiTestSupport and collects each DAO answer in Answers, keyed by request id, so calls made in
 * order can each be awaited by their own id.
 */
package com.evvenix.decouple.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.aldatro.bus.base.a.UserAuthDao;
import com.aldatro.bus.sns.dao.UserDao;
import com.evvenix.AppGlobals;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.BroadcastActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
    }

    /** The user manager the app runs with, as GameApplication sets it up. */
    private UserSessionManager session() {
        UserSessionManager manager = new UserSessionManager(app);
        // Each call replaces AppManager's user provider with the newly built manager.
        AppManager.getInstance().setUserProvider(manager);
        return manager;
    }

    private static BusUserBean.UserMasterBean user(String id, String token) {
        BusUserBean.UserMasterBean user = new BusUserBean.UserMasterBean();
        user.setUserId(id);
        user.setAccessToken(token);
        user.setNickname("Carol");
        user.setSex(2);
        return user;
    }

    @Test
    public void loggedInUserIsReadBackByANewManager() {
        session().setUserBean(user("10003", "tok-3"));

        UserSessionManager next = new UserSessionManager(app);
        assertTrue(next.isLoggedIn());
        assertEquals("10003", next.getValidUserId());
        assertEquals("tok-3", next.getValidAccessToken());
        assertEquals("Carol", next.getNickname2());
        // Sex was saved as the int 2 and comes back as the string "2".
        assertEquals("2", next.getSex2());
        assertEquals("10003", AppGlobals.getInstance().getUserId());
        assertEquals("tok-3", AppGlobals.getInstance().getUserToken());
    }

    @Test
    public void loggingOutClearsTheSessionAndTellsTheApp() {
        UserSessionManager manager = session();
        manager.setUserBean(user("10003", "tok-3"));

        manager.clearUserSession();

        UserSessionManager next = new UserSessionManager(app);
        assertFalse(next.isLoggedIn());
        assertEquals("", next.getValidUserId());
        assertEquals("", AppGlobals.getInstance().getUserId());
        assertEquals("", AppGlobals.getInstance().getUserToken());
        // The last broadcast sent must carry the user-change action, so receivers learn of the
        // logout.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(BroadcastActions.getUserChangeAction(app), sent.get(sent.size() - 1).getAction());
    }

    /** The session saved after a login is what the next request carries; after logout it is gone. */
    @Test
    public void tokenAndUserIdOfTheSessionReachTheRequests() {
        ApiServer server = ApiTestSupport.start();
        try {
            Answers answers = new Answers();
            UserAuthDao auth = new UserAuthDao();
            auth.setListener(answers);
            // Phone login takes two steps: request a code and wait for answer 1, then log in with
            // the code the local server issued for that number.
            auth.sendVerifyCode(1, "login", "13800000003", "1");
            answers.await(1);
            auth.loginWithPhone(2, "login", "13800000003", "1", server.verifyCode("13800000003"));
            BusUserBean login = (BusUserBean) answers.await(2);
            UserSessionManager manager = session();
            // The login bean's data is saved as the session, and the following getSelfUserInfo
            // call is expected to answer with its user id.
            manager.setUserBean(login.getData());

            UserDao users = new UserDao();
            users.setListener(answers);
            users.getSelfUserInfo(3, "me", true);
            BusUserBean me = (BusUserBean) answers.await(3);
            assertEquals("10003", me.getData().getUserId());

            // After logout the same call, with id 4, is expected to fail with error code "401".
            manager.clearUserSession();
            users.getSelfUserInfo(4, "me", true);
            assertEquals("401", ((VolleyError) answers.await(4)).getmErrorCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void profileWithoutTokenKeepsTheStoredToken() {
        UserSessionManager manager = session();
        manager.setUserBean(user("10003", "tok-3"));

        // A second profile for the same id with a null token must not wipe the saved token: the
        // manager stays logged in with "tok-3".
        manager.setUserBean(user("10003", null));

        assertTrue(new UserSessionManager(app).isLoggedIn());
        assertEquals("tok-3", AppGlobals.getInstance().getUserToken());
    }

    @Test
    public void sexStoredAsTextIsReadAsNumber() {
        session().setUserBean(user("10003", "tok-3"));
        // Overwrites the stored sex in the "USER_TAG" preferences with a text value, and getSex2
        // is expected to read it as "1".
        app.getSharedPreferences("USER_TAG", Context.MODE_MULTI_PROCESS).edit().putString("sex", "男").commit();

        assertEquals("1", new UserSessionManager(app).getSex2());
    }

    /** Each answer (a bean or the error) by request id, waited for on the main looper. */
    private static class Answers implements AdvertDataListener {

        /**
         * Holds a bean on success or the VolleyError on failure, so await returns either one and
         * the caller casts it to the type it expects.
         */
        private final Map<Integer, Object> answers = new HashMap<>();

        /**
         * Start callbacks carry nothing the tests check.
         */
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onSuccess(int requestId, BaseBean bean) {
            answers.put(requestId, bean);
        }

        @Override
        public void onError(VolleyError error, int requestId) {
            answers.put(requestId, error);
        }

        Object await(final int requestId) {
            // Fails with the request id in the message if ApiTestSupport.await gives up before an
            // answer for that id arrives.
            assertTrue("no answer to " + requestId, ApiTestSupport.await(() -> answers.containsKey(requestId)));
            return answers.get(requestId);
        }
    }
}
