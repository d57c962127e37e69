/*
 * Exercises AdvertManager's splash position end to end against the stub server. setUp resets the
 * app and waits for the remote config's splash time to arrive. It then installs a manager whose
 * finish listener sets finished[0], and registers that manager as AppManager's advert handler.
 * Tests preload the advert, poll isReady until it is cached, call showAd on a bare activity and
 * look for the advert's window among the window manager's views. Beacons are counted from the
 * server's recorded reports and polled with await, not read once.
 */
package com.evvenix.advert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.advert.R;
import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.lib.ucm.UcmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apistub.ApiServer;

/**
 * The splash advert: preloaded from the advert API with its picture, shown over the screen while
 * one is cached and unexpired, reported when shown and tapped, and the splash screen's wait.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdvertTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private ApiServer server;
    private Application app;
    private AdvertManager manager;
    /**
     * A one-element array so the listener lambda can write to it; it records whether the manager
     * has signalled that the splash is over.
     */
    private final boolean[] finished = new boolean[1];

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // the splash advert's display time comes from the remote config
        AdvertTestSupport.startApp(app, files.getRoot());
        // Polled because the config read started by startApp completes later; the stub server is
        // expected to serve 3 for this key.
        assertTrue(ApiTestSupport.await(() -> "3".equals(UcmManager.getInstance().getConfig("f_advert_splash_time"))));
        manager = new AdvertManager(app);
        manager.setListener(() -> finished[0] = true);
        // BaseAdvertActivity reaches this manager through the handler: the wait test sees
        // manager.isReady turn true without calling preloadAdvert itself.
        AppManager.getInstance().setAdHandler(manager);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike AdvertTestSupport.splashWindow, this fails the test with a message when no window is
     * up, so callers can chain findViewById on the result.
     */
    private static View splashWindow(Activity activity) {
        View window = AdvertTestSupport.splashWindow(activity);
        assertNotNull("no splash advert on the screen", window);
        return window;
    }

    @Test
    public void preloadedSplashAdvertIsShownOverTheScreenReportedAndSkipped() {
        manager.preloadAdvert(AdvertManager.SPLASH_MODE);
        // preloadAdvert returns before the advert is cached, so isReady is polled.
        assertTrue("splash advert not cached", ApiTestSupport.await(manager::isReady));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showAd(activity, true);

        View splash = splashWindow(activity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.advert_root_view).getVisibility());
        assertEquals("Demo game: play now", ((TextView) splash.findViewById(R.id.advert_title)).getText().toString());
        assertTrue(((ImageView) splash.findViewById(R.id.advert_content)).getDrawable() != null);
        assertTrue(manager.isVisible());
        // Exactly one show beacon is expected for ad-splash-1; a count of two would also fail.
        assertTrue("show not reported", ApiTestSupport.await(() -> AdvertTestSupport.reported(server, "show", "ad-splash-1") == 1));

        // The skip button ends the splash at once: the listener has fired, isVisible is false and
        // the window is gone, all without idling the looper.
        splash.findViewById(R.id.advert_jump).performClick();
        assertTrue(finished[0]);
        assertFalse(manager.isVisible());
        assertNull(AdvertTestSupport.splashWindow(activity));
    }

    @Test
    public void tapOnSplashAdvertOpensItsLandingPageAndReportsTheClick() {
        manager.preloadAdvert(AdvertManager.SPLASH_MODE);
        assertTrue("splash advert not cached", ApiTestSupport.await(manager::isReady));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showAd(activity, true);

        // Tapping the picture, not the skip button, opens the landing page, with the advert's URL
        // and title text as extras.
        splashWindow(activity).findViewById(R.id.advert_content).performClick();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvertWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/ad-splash", page.getStringExtra("VIEWTEMPLET_PARAM_WEBURL"));
        assertEquals("Demo game: play now", page.getStringExtra("VIEWTEMPLET_PARAM_TITLE"));
        // a landing page opens under the splash advert, which goes 500 ms later
        assertFalse(finished[0]);
        // The paused main looper holds the delayed finish; advancing its clock by exactly 500 ms
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(finished[0]);
        assertTrue("click not reported", ApiTestSupport.await(() -> AdvertTestSupport.reported(server, "click", "ad-splash-1") == 1));
    }

    @Test
    public void splashScreenWaitsItsConfiguredTimeUntilASplashAdvertIsCached() {
        // The jump time is set as a string of seconds; sync() fetches it again, and the wait
        // confirms it arrived before the activity reads it.
        server.state().setUcmConfig("f_config_flash_jump_time", "2.5");
        UcmManager.getInstance().sync();
        assertTrue(ApiTestSupport.await(() -> "2.5".equals(UcmManager.getInstance().getConfig("f_config_flash_jump_time"))));

        // the splash screen asks for the splash advert as it starts; it waits while there is none
        BaseAdvertActivity splash = Robolectric.buildActivity(BaseAdvertActivity.class).create().get();
        // 2.5 seconds is read as 2500 ms while no splash advert is cached.
        assertEquals(2500, splash.getSplashJumpTime());

        assertTrue("splash advert not cached", ApiTestSupport.await(manager::isReady));
        // Once the advert the activity asked for is cached, the wait drops to zero.
        assertEquals(0, splash.getSplashJumpTime());
    }

    @Test
    public void expiredSplashAdvertIsNotShownAndTheSplashWaitsItsDefaultTime() throws InterruptedException {
        // Gives ad-splash-1 a validity of 3, which the 4-second sleep below is meant to outlast.
        server.state().setAdvertValidity("ad-splash-1", 3);
        manager.preloadAdvert(AdvertManager.SPLASH_MODE);
        assertTrue("splash advert not cached", ApiTestSupport.await(manager::isReady));

        // A real sleep rather than idling the looper, so that wall-clock time passes.
        Thread.sleep(4000);

        assertFalse(manager.isReady());
        assertNull(manager.getAdvert(AdvertManager.SPLASH_MODE, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no valid advert, showAd finishes at once: finished[0] is set and no window is
        // added.
        manager.showAd(activity, true);
        assertTrue(finished[0]);
        assertNull(AdvertTestSupport.splashWindow(activity));
        // With no valid advert and no jump time set on the server in this test, the splash waits
        // 1000 ms.
        assertEquals(1000, Robolectric.buildActivity(BaseAdvertActivity.class).create().get().getSplashJumpTime());
    }
}
