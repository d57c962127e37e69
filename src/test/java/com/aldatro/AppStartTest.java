/*
 * Runs the app's real start under Robolectric against a local HTTP server on port 8765 and checks
 * the screens and side effects it reaches. One server and a reset remote config are shared by
 * every test. Before each test, the static contexts of two advert caches are rebound to that
 * test's new application. start() runs the splash screen, advances the clock, builds the main
 * screen from the splash's intent and waits for the home feed. Helpers walk the view tree, pick
 * the visible fragment and turn System.exit into an exception so exit paths can be asserted
 * without ending the test JVM.
 */
package com.aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlarmManager;
import android.os.Bundle;
import com.aldatro.activity.ChangeEnvironmentActivity;
import com.aldatro.activity.SettingActivity;
import com.aldatro.activity.SettingMoreActivity;
import com.aldatro.bus.base.ui.activity.BusWebViewActivity;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.ImagePagerActivity;
import com.aldatro.bus.sns.ui.activity.PhotoChooseActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.activity.UserInfoActivity;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.aldatro.bus.sns.ui.activity.VideoDetailActivity;
import com.aldatro.bus.sns.ui.fragment.UserFragment;
import com.aldatro.bus.sns.crash.CrashHandler;
import com.evvenix.advert.activity.AdvertCacheStore;
import com.evvenix.push.GetuiPushService;
import com.mirono.LuaDownloadService;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.activity.AdvertTestSupport;
import com.evvenix.advert.activity.AdvertPicCache;
import com.aldatro.bus.base.a.UserAuthDao;
import com.aldatro.bus.sns.dao.DaoResults;
import com.evvenix.base.ApiMethods;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.bean.BusUserBean;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.bean.UrlsBean;
import com.evvenix.base.AppManager;
import com.evvenix.decouple.user.UserLoginManager;
import com.fenvaza.loginhome.DanceLoginHomeActivity;
import java.util.Arrays;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.activity.MainActivity;
import com.aldatro.activity.SplashActivity;
import com.aldatro.bus.sns.ui.fragment.HomeFragmentNew;
import com.evvenix.evvenix_find_center.ui.FindCenterFragment;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * The start, as the manifest gives it: GameApplication, then the launcher (SplashActivity), which
 * hands over to MainActivity, against the API stand-in at the test environment's address
 * (http://127.0.0.1:8765/, from assets/config/appConfig.json). The README's start command runs
 * {@link #theLauncherReachesTheHomeFeed}, which prints the screen reached and saves a PNG of it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Static because one server serves every test in the class: it is started in startServer and
     * stopped only in stopServer.
     */
    private static ApiServer server;

    /** Up before Robolectric creates GameApplication, so the start's own requests find it. */
    @BeforeClass
    public static void startServer() {
        // The port must match the address in the app's config, or every request made during the
        // start fails.
        server = ApiServer.start(8765);
        // Called here and again after each test, so each test starts from the same remote-config
        // state.
        ApiTestSupport.freshRemoteConfig();
    }

    /** The next test's application starts as a new process does, without the remote config read here. */
    @After
    public void dropRemoteConfig() {
        ApiTestSupport.freshRemoteConfig();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test, so later tests never lose the server mid-class.
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A new process reads the advert caches with its own application; Robolectric keeps
        // the statics of earlier tests.
        for (Class<?> cache : new Class<?>[] {AdvertCacheStore.class, AdvertPicCache.class}) {
            // Looked up by name through reflection, so renaming the private static field makes
            // setUp throw NoSuchFieldException and fails every test.
            java.lang.reflect.Field context = cache.getDeclaredField("appContext");
            // Needed because the field is private; without it, set throws IllegalAccessException.
            context.setAccessible(true);
            // The target is null because the field is static; the value is the application of the
            // test now running.
            context.set(null, RuntimeEnvironment.getApplication());
        }
    }

    private static void idle() {
        // Runs only tasks that are already due on the main looper; the clock does not move, so
        // delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Splash → (no splash ad cached: the remote-config delay) → main screen with the home feed. */
    private MainActivity start() {
        // setup() takes the splash activity through create, start and resume, which posts its
        // delayed hand-over.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Moving the clock 5 s forward is well past the 1 s default delay, so the hand-over posted
        // by the splash screen has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // getNextStartedActivity removes the intent from the shadow's queue, so calling it again
        // here would return null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the splash screen handed over", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent so any extras carry over; visible() attaches the
        // window, which gives views a size and makes isShown true.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // The feed loads over the network, so this polls until a shown list has rows and fails if
        // it never does.
        assertTrue("home feed loaded", ApiTestSupport.await(() -> feedRows(main) > 0));
        return main;
    }

    /**
     * Returns the largest item count among shown RecyclerViews that have an adapter, or 0 if there
     * are none. For example, a hidden list of 20 and shown lists of 3 and 10 give 10.
     */
    private static int feedRows(MainActivity main) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(main.getWindow().getDecorView(), RecyclerView.class, lists);
        int rows = 0;
        for (RecyclerView list : lists) {
            // The adapter check avoids a NullPointerException on lists that are laid out but not
            // yet bound.
            if (list.isShown() && list.getAdapter() != null) {
                rows = Math.max(rows, list.getAdapter().getItemCount());
            }
        }
        return rows;
    }

    /**
     * Depth-first and pre-order: the root itself is tested first, then each child subtree in child
     * order.
     */
    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Returns the first visible fragment in the fragment manager's order, or null when none is
     * visible. Null entries in the list are skipped.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** The start command: prints the screen the launcher reaches and saves it as target/start-screen.png. */
    @Test
    public void theLauncherReachesTheHomeFeed() throws Exception {
        MainActivity main = start();
        // Right after the start, the home tab is the visible fragment.
        assertTrue(shown(main) instanceof HomeFragmentNew);
        // the start's own requests found the server: the remote config is in
        assertEquals("{\"NEWS_MODE\":\"2,8\"}", UcmManager.getInstance().getConfig("f_advert_position"));
        // a debug build catches crashes; the main screen registered for push (Getui here) and
        // asked for new parse scripts
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        List<String> services = new ArrayList<>();
        // Drains the application's queue of started services; each call removes one intent, and
        // the loop stops at the first null.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        // The list is the failure message, so a failure shows which services did start.
        assertTrue(services.toString(), services.contains(GetuiPushService.class.getName()));
        assertTrue(services.toString(), services.contains(LuaDownloadService.class.getName()));

        View root = main.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        // The printed report is the activity class followed by each shown, non-empty text,
        // indented by two spaces.
        StringBuilder screen = new StringBuilder("Screen reached: ").append(main.getClass().getName()).append('\n');
        for (TextView text : texts) {
            if (text.isShown() && text.getText().length() > 0) {
                screen.append("  ").append(text.getText()).append('\n');
            }
        }
        System.out.println(screen);
        // Sized to the decor view, so it depends on visible() having laid the window out; a zero
        // width or height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory's parent; getCanonicalFile removes
        // the "..", so the printed path is absolute.
        File png = new File("../start-screen.png").getCanonicalFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    /** The tabs switch to the find centre and back home; back twice exits (the first only warns). */
    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = start();

        // select1 is the find-centre tab and select0 the home tab; idle() lets each fragment
        // transaction commit before the check.
        main.findViewById(R.id.select1).performClick();
        idle();
        assertTrue(shown(main) instanceof FindCenterFragment);
        main.findViewById(R.id.select0).performClick();
        idle();
        assertTrue(shown(main) instanceof HomeFragmentNew);

        // The first back press only shows a toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // The second back press within the window exits the process, so it runs inside blockExit.
        blockExit(main::onBackPressed);
        assertTrue(main.isFinishing());
    }

    /**
     * Runs the action with a SecurityManager that turns any System.exit into a SecurityException,
     * then puts the previous manager back. The empty checkPermission allows every other operation,
     * including the restore in finally.
     */
    private static void blockExit(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException exited) {
            // BaseActivity.exit() ends the process here.
        } finally {
            // Restored even if the action throws something else, so later tests do not inherit the
            // exit block.
            System.setSecurityManager(before);
        }
    }

    /**
     * Each call consumes one started-activity intent from the application's queue.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Splash: with no splash ad cached it waits the configured delay (1 s by default); with one, none, and the ad shows once. */
    @Test
    public void splashWaitsOnlyWithoutAReadyAd() {
        AdvertManager ads = new AdvertManager(RuntimeEnvironment.getApplication());
        // Clearing the cached splash ad forces the path that waits for the delay.
        ads.clearAdvert(AdvertManager.SPLASH_MODE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // At 900 ms the 1 s delay has not run yet, so nothing has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, nextStarted());
        // 200 ms more makes 1100 ms in total, past the delay, so the main screen has now been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With a ready ad cached, the second splash hands over at once: idle() runs due tasks
        // without moving the clock.
        ads.preloadAdvert(AdvertManager.SPLASH_MODE);
        assertTrue(ApiTestSupport.await(ads::isReady));
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen shows the cached advert once: one exposure, and one skip closes it.
        int before = AdvertTestSupport.reported(server, "show", "ad-splash-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertTrue(ApiTestSupport.await(() -> AdvertTestSupport.splashWindow(main) != null
                && AdvertTestSupport.reported(server, "show", "ad-splash-1") == before + 1));
        AdvertTestSupport.splashWindow(main).findViewById(R.id.advert_jump).performClick();
        idle();
        assertEquals(null, AdvertTestSupport.splashWindow(main));
        // Still before + 1 after closing, so the ad was not reported a second time.
        assertEquals(before + 1, AdvertTestSupport.reported(server, "show", "ad-splash-1"));
    }

    /** Each route GameApplication registers opens its screen with the extras its callers give. */
    @Test
    public void everyRegisteredRouteOpensItsScreen() {
        MainActivity main = start();
        // Each row is the route id, the activity it must open, and one string extra as key and
        // value; a null key means no extra.
        Object[][] routes = {
                {0, DynamicDetailActivity.class, "content_id", "1002"},
                {1, UserCenterActivity.class, "user_id", "10002"},
                {2, BusWebViewActivity.class, "url", server.baseUrl() + "page/detail"},
                {7, ImagePagerActivity.class, null, null},
                {9, MainActivity.class, null, null},
                {10, AlbumDetailActivity.class, "content_id", "1"},
                {14, SettingActivity.class, null, null},
                {15, VideoDetailActivity.class, "content_id", "1003"},
                {19, PhotoChooseActivity.class, null, null},
                {20, SettingMoreActivity.class, null, null},
                {21, DanceLoginHomeActivity.class, null, null},
        };
        for (Object[] route : routes) {
            Bundle bundle = new Bundle();
            if (route[2] != null) {
                bundle.putString((String) route[2], (String) route[3]);
            }
            // Route 7 also needs a parcelable list of two image URLs and a start position of 1,
            // the second image.
            if ((int) route[0] == 7) {
                ArrayList<UrlsBean> urls = new ArrayList<>();
                for (String name : Arrays.asList("a.png", "b.png")) {
                    UrlsBean url = new UrlsBean();
                    url.setUrl(server.baseUrl() + "file/" + name);
                    urls.add(url);
                }
                bundle.putParcelableArrayList("key_urls", urls);
                bundle.putInt("key_current_pos", 1);
            }
            // Each route goes through the user-cache provider, and the next activity the main
            // screen starts is the one checked.
            AppManager.getInstance().getUserCache().openPage(main, (int) route[0], bundle);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("route " + route[0], ((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
            // asSubclass turns the table's Class<?> into the Activity subtype that buildActivity
            // requires.
            android.app.Activity screen = Robolectric.buildActivity(((Class<?>) route[1]).asSubclass(android.app.Activity.class), intent)
                    .setup().get();
            idle();
            // A screen that rejects its extras would usually finish at once; this checks it stays
            // open after setup and idle.
            assertTrue("route " + route[0] + " stays open", !screen.isFinishing());
        }
    }

    /** Settings' environment switch saves the choice, logs out, schedules the launcher and exits; the new start uses that server. */
    @Test
    public void switchingEnvironmentRestartsOnTheChosenServer() {
        MainActivity main = start();
        // Page 2 of the user provider is the environment switch; its started intent builds that
        // screen.
        AppManager.getInstance().getUserProvider().openPage(main, 2, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChangeEnvironmentActivity change = Robolectric.buildActivity(ChangeEnvironmentActivity.class, intent).setup().get();
        ((android.widget.RadioButton) change.findViewById(R.id.enviro_id_04)).setChecked(true);
        change.findViewById(R.id.change).performClick();
        idle();
        com.evvenix.support.lib.dialogs.SimpleDialogFragment dialog = null;
        // Keeps the last SimpleDialogFragment found; the confirm dialog must be present before it
        // is answered.
        for (Fragment fragment : change.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.evvenix.support.lib.dialogs.SimpleDialogFragment) {
                dialog = (com.evvenix.support.lib.dialogs.SimpleDialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        // Confirming saves the choice, schedules the restart and exits, so it runs inside
        // blockExit.
        blockExit(() -> change.onPositiveButtonClicked(0, null));

        assertEquals("3", change.getSharedPreferences("API_TYPE", 0).getString("api_type", null));
        AlarmManager alarms = (AlarmManager) change.getSystemService(android.content.Context.ALARM_SERVICE);
        // The restart is the PendingIntent of the next scheduled alarm, and its saved intent has
        // to name the launcher.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ((GameApplication) RuntimeEnvironment.getApplication()).loadAppConfig();
        // The assertion expects ApiMethods.secretKey to hold the base URL of the chosen server.
        assertEquals("http://127.0.0.1:8766/", ApiMethods.secretKey);
    }

    /** The personal tab asks a guest to log in (route 21); once logged in it shows the 我的 page, whose settings row opens settings. */
    @Test
    public void personalTabNeedsALogin() {
        MainActivity main = start();
        // As a guest, the personal tab starts the login screen and the home tab stays visible.
        main.findViewById(R.id.select3).performClick();
        assertEquals(DanceLoginHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(shown(main) instanceof HomeFragmentNew);

        // After the login, idle() lets the pending tab switch run, so the personal fragment shows.
        UserLoginManager.INSTANCE.loginSuccess();
        idle();
        assertTrue(shown(main) instanceof UserFragment);
        shown(main).getView().findViewById(R.id.user_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A signed-in user's main screen shows the unread-messages badge from the server; the 我的 page shows a nickname edited on 编辑资料. */
    @Test
    public void signedInUserSeesTheUnreadBadgeAndTheirEditedName() {
        // Logs in through the DAO before the start: the request codes 1 and 2 pass through to the
        // listener, and results.await returns each reply in turn.
        DaoResults results = new DaoResults();
        UserAuthDao auth = new UserAuthDao();
        auth.setListener(results);
        auth.sendVerifyCode(1, "login", "13800000001", "1");
        results.await(1);
        // server.verifyCode returns the code the server issued for this phone after the send
        // above.
        auth.loginWithPhone(2, "login", "13800000001", "1", server.verifyCode("13800000001"));
        BusUserBean user = results.await(2);
        ((UserSessionManager) AppManager.getInstance().getUserProvider()).setUserBean(user.getData());

        MainActivity main = start();
        // The badge depends on a server reply, so this polls until it becomes visible.
        assertTrue(ApiTestSupport.await(() -> main.findViewById(R.id.msg_tips).getVisibility() == View.VISIBLE));

        main.findViewById(R.id.select3).performClick();
        idle();
        // Keeps this TextView, so the final check reads the same view after the edit.
        TextView name = (TextView) shown(main).getView().findViewById(R.id.user_name);
        assertEquals("Alice", name.getText().toString());
        UserCenterBean own = new UserCenterBean();
        own.setNickname("Alice");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(main, UserInfoActivity.class).putExtra("user_info", own)).setup().get();
        info.findViewById(R.id.user_info_nickname_layout).performClick();
        idle();
        // The only fragment on the info screen at this point is the edit dialog that the click
        // opened.
        View dialog = info.getSupportFragmentManager().getFragments().get(0).getView();
        ((TextView) dialog.findViewById(R.id.dialog_edit)).setText("Alicia");
        dialog.findViewById(R.id.dialog_action_layout).performClick();
        // The dialog is removed once the save completes, so this waits for the fragment list to
        // empty.
        assertTrue(ApiTestSupport.await(() -> info.getSupportFragmentManager().getFragments().isEmpty()));
        // Closing the info screen and idling returns control to the personal page, whose name must
        // now show the edited value.
        info.finish();
        idle();
        assertEquals("Alicia", name.getText().toString());
    }
}
