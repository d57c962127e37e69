/*
 * Sets up the shared test environment: starts the API server via ApiTestSupport, initialises
 * AppManager with the Robolectric application, installs a UserSessionManager as its user provider,
 * and registers the route tables. login runs the phone-code flow through UserAuthDao and stores
 * the result in the session and AppGlobals. api then calls the server over plain HTTP with that
 * session's token. The static helpers poll conditions and walk view trees. Build one per test, log
 * in after construction, and call stop at the end.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.aldatro.bus.base.a.UserAuthDao;
import com.aldatro.bus.sns.dao.DaoResults;
import com.evvenix.AppGlobals;
import com.evvenix.base.AppManager;
import com.evvenix.base.RouteRegistrar;
import com.evvenix.bean.BusUserBean;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.support.component.volley.ApiTestSupport;

import com.alibaba.fastjson.JSON;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * For the sns page tests (publish, albums, user and my pages): the API stand-in, a session, the
 * routes as GameApplication registers them (1 a user page, 10 an album page, 19 the photo
 * chooser) and small view look-ups.
 */
public final class SnsPages {

    public final ApiServer server;
    public final Application app;
    public final UserSessionManager session;

    public SnsPages() {
        // Starts the server that the app's requests and api below both reach, at server.baseUrl().
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        session = new UserSessionManager(app);
        // App code that asks AppManager for the user provider gets this session.
        AppManager.getInstance().setUserProvider(session);
        HashMap<Integer, Class> rs = new HashMap<>();
        HashMap<Integer, Class> rsActivity = new HashMap<>();
        rs.put(10, AlbumDetailActivity.class);
        rsActivity.put(1, UserCenterActivity.class);
        rsActivity.put(19, PhotoChooseActivity.class);
        rsActivity.put(2, com.aldatro.bus.base.ui.activity.BusWebViewActivity.class);
        // A fresh registrar replaces whatever an earlier test installed; registerRoutes takes the
        // two maps built above.
        RouteRegistrar loader = new RouteRegistrar();
        AppManager.getInstance().setUserCache(loader);
        AppManager.getInstance().getUserCache().registerRoutes(rs, rsActivity);
    }

    public void stop() {
        // Clears the session before stopping the server, so the next test starts as a guest.
        session.clearUserSession();
        server.stop();
    }

    /** Logs in with a phone code as the login dialog does and keeps the session. */
    public String login(String phone) {
        // DaoResults collects the replies keyed by the request id passed as each call's first
        // argument.
        DaoResults results = new DaoResults();
        UserAuthDao auth = new UserAuthDao();
        auth.setListener(results);
        auth.sendVerifyCode(1, "login", phone, "1");
        // The code must be issued before server.verifyCode(phone) can return it for the login
        // call.
        results.await(1);
        auth.loginWithPhone(2, "login", phone, "1", server.verifyCode(phone));
        BusUserBean user = results.await(2);
        // api reads its token from the session; AppGlobals also gets the user id and access token.
        session.setUserBean(user.getData());
        AppGlobals.getInstance().setUserId(user.getData().getUserId());
        AppGlobals.getInstance().setAccessToken(user.getData().getAccessToken());
        return user.getData().getUserId();
    }

    /** Calls the API stand-in as another client would, with the session's token; the reply's data. */
    public Object api(String method, String... keyValues) throws Exception {
        // Builds a query string from alternating key/value pairs; with an odd count, the last key
        // is dropped by the i + 1 bound.
        StringBuilder q = new StringBuilder("api=").append(method);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            q.append('&').append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The token is added only while logged in, so calls made as a guest go without it.
        if (session.isLoggedIn()) {
            q.append("&userToken=").append(URLEncoder.encode(session.getValidAccessToken(), "UTF-8"));
        }
        // A GET request; HttpURLConnection throws IOException from getInputStream on an error
        // status, which fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "?" + q).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Returns only the reply's data field, which may be an object, an array or null;
            // callers cast it to the type they expect.
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).get("data");
        } finally {
            c.disconnect();
        }
    }

    public static void await(Callable<Boolean> condition) {
        // Fails with "timed out" when ApiTestSupport.await reports that the condition never held.
        assertTrue("timed out", ApiTestSupport.await(condition));
    }

    /** The view's top in its window. */
    public static int windowTop(View view) {
        int[] at = new int[2];
        // Fills at with x then y, so index 1 is the top.
        view.getLocationInWindow(at);
        return at[1];
    }

    /** Every shown view with the id under root, depth first. */
    public static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    /**
     * Matches by id alone, in pre-order, root included; a single leaf view yields itself or
     * nothing.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
