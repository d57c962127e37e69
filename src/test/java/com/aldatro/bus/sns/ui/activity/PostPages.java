package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldatro.bus.sns.dynamic.ThrottleGate;
import com.evvenix.base.AppManager;
import com.evvenix.base.RouteRegistrar;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.lib.ucm.UcmManager;
import com.aldatro.bus.base.RemoteConfig;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;

import apistub.ApiServer;

/**
 * For the post page tests: the API stand-in, a session, the routes as GameApplication registers
 * them (0 a post, 7 the image pager) and small view look-ups.
 */
final class PostPages {

    private final SnsPages pages;
    final ApiServer server;
    final Application app;
    final UserSessionManager session;

    PostPages() {
        pages = new SnsPages();
        server = pages.server;
        app = pages.app;
        session = pages.session;
        // The remote config the pages read (f_verify_thirdShare, f_advert_tuji_index), over the
        // app's defaults.
        RemoteConfig.getInstance().init(app);
        ApiTestSupport.await(() -> !UcmManager.getInstance().getConfig("f_switch_news_template").isEmpty());
        // The send throttle is a process-wide singleton whose reopening is a delayed message that
        // does not outlive a test's looper: start every test with sending open.
        ThrottleGate.getInstance().unblockChannel(ThrottleGate.CHANNEL_SECONDARY);
        ThrottleGate.getInstance().unblockChannel(ThrottleGate.CHANNEL_TERTIARY);
    }

    /** Registers a post (route 0) and the image pager (route 7) as GameApplication.initRouters does. */
    static void registerRoutes(Class post, Class imagePager) {
        HashMap<Integer, Class> rs = new HashMap<>();
        HashMap<Integer, Class> rsActivity = new HashMap<>();
        rs.put(0, post);
        rsActivity.put(7, imagePager);
        RouteRegistrar loader = new RouteRegistrar();
        AppManager.getInstance().setUserCache(loader);
        AppManager.getInstance().getUserCache().registerRoutes(rs, rsActivity);
    }

    void stop() {
        pages.stop();
    }

    /** Logs in with a phone code as the login dialog does and keeps the session. */
    void login(String phone) {
        pages.login(phone);
    }

    /** Calls the API stand-in as another client would; the reply's data. */
    Object api(String method, String... keyValues) throws Exception {
        return pages.api(method, keyValues);
    }

    /** The post as the server gives it now, or null when it is gone. */
    JSONObject post(String id) throws Exception {
        return (JSONObject) api("web.getMixtureDetail", "mixtureId", id);
    }

    /** Opens the route from a screen and returns the intent it starts. */
    static Intent openRoute(int id, Bundle extras, Class<?> expected) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.getInstance().getUserCache().openPage(from, id, extras);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Lays the list out tall enough for its rows to be bound. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
    }

    /**
     * The first view with the id under root after laying root out (a post page's header moves
     * between the list's header rows and the layout shown while the list is hidden), or null.
     */
    static View find(View root, int id) {
        layout(root);
        List<View> found = SnsPages.all(root, id);
        return found.isEmpty() ? null : found.get(0);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
