/*
 * Tests the web page screen opened through route 2 of the user cache. setUp registers the route, a
 * session provider and the app name. openRoute2 opens the route from a plain activity, checks that
 * the started intent targets BusWebViewActivity and launches that intent. The tests read the URL
 * the WebView last loaded to see which query parameters were appended. They also call the captured
 * WebViewClient's onReceivedError directly to see which errors swap the page layout for the
 * failure view. tearDown clears the session, so a user set in one test does not reach the next.
 */
package com.aldatro.bus.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldatro.R;
import com.evvenix.base.AppManager;
import com.evvenix.base.ServerConfig;
import com.evvenix.bean.BusUserBean;
import com.evvenix.decouple.user.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BusWebViewActivityTest {

    /**
     * Robolectric's WebView only records the URLs it is asked to load, so nothing listens on this
     * loopback address.
     */
    private static final String PAGE = "http://127.0.0.1:8765/pages/shop.html";

    private Application app;
    private UserSessionManager session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        session = new UserSessionManager(app);
        // The session is set as the user provider, so the page reads the signed-in user's token
        // and id from it.
        AppManager.getInstance().setUserProvider(session);
        ServerConfig.setAppName("Aldatro");
        // As GameApplication registers its activity routes: 2 is the web page.
        HashMap<Integer, Class> activities = new HashMap<>();
        activities.put(2, BusWebViewActivity.class);
        AppManager.getInstance().getUserCache().registerRoutes(null, activities);
    }

    @After
    public void tearDown() {
        session.clearUserSession();
    }

    /**
     * Only the id and the access token are set, because those are the two values the loaded URL is
     * expected to carry.
     */
    private static BusUserBean.UserMasterBean user(String id, String token) {
        BusUserBean.UserMasterBean user = new BusUserBean.UserMasterBean();
        user.setUserId(id);
        user.setAccessToken(token);
        return user;
    }

    /** Opens route 2 from a screen and starts the page it launches. */
    private BusWebViewActivity openRoute2(String url, String title) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        AppManager.getInstance().getUserCache().openPage(from, 2, extras);
        // Robolectric records the started intent without launching it, so the helper builds the
        // activity from that recorded intent.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(BusWebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BusWebViewActivity.class, started).setup().get();
    }

    @Test
    public void route2LoadsThePageWithTheSessionAndShowsTheFailureViewWhenLoadingFails() {
        session.setUserBean(user("10003", "tok-3"));

        BusWebViewActivity page = openRoute2(PAGE, "Shop");

        WebView webView = page.findViewById(R.id.alb_detail);
        // PAGE has no query, so the parameters begin with "?" and must appear in this order:
        // token, user_id, appName.
        String loaded = PAGE + "?token=tok-3&user_id=10003&appName=Aldatro";
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Shop", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_failed_load).getVisibility());

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the test calls the older four-argument
        // callback and then idles the looper so that queued view changes run.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", loaded);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, page.findViewById(R.id.web_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_failed_load).getVisibility());
    }

    @Test
    public void aSignedOutUserGetsOnlyTheAppNameAppended() {
        // No user is set, and the URL already has a query, so the app name is joined with "&" and
        // no token or user_id appears.
        BusWebViewActivity page = openRoute2(PAGE + "?tab=1", "Shop");

        WebView webView = page.findViewById(R.id.alb_detail);
        assertEquals(PAGE + "?tab=1&appName=Aldatro", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anUnsupportedSchemeErrorIsNotALoadFailure() {
        BusWebViewActivity page = openRoute2(PAGE, "Shop");
        WebView webView = page.findViewById(R.id.alb_detail);

        // Error code -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME, reported for a non-http URL;
        // the page layout must stay visible.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -10, "net::ERR_UNKNOWN_URL_SCHEME", "weixin://pay");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, page.findViewById(R.id.web_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_failed_load).getVisibility());
    }
}
