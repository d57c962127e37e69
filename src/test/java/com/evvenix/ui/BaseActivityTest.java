/*
 * Checks BaseActivity's shared behaviour: the theme colours its screens resolve, and the static
 * stack sAllActivitys with getCurrentActivity. It also checks the night-mode overlay, found by
 * NIGHT_VIEW_TAG in the decor view, and the home-key watcher that sets mNeedShowWifiTip. setUp
 * clears AppContext.context, re-inits AppManager and empties the stack. tearDown empties the stack
 * again and drops any page handler, because that state is static and would carry into the next
 * test. Night-mode changes reach the newest screen at once and the others through posted messages,
 * so tests idle the main looper before checking older screens.
 */
package com.evvenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.base.EntranceBase;
import com.evvenix.base.R;
import com.evvenix.base.ThemeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Tag of the view laid over a screen in night mode; nightOverlay returns null when the screen
     * has none.
     */
    private static final String NIGHT_VIEW_TAG = "NIGHT_VIEW_TAG";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = null;
        AppManager.getInstance().init(app);
        BaseActivity.sAllActivitys.clear();
    }

    @After
    public void tearDown() {
        BaseActivity.sAllActivitys.clear();
        AppManager.getInstance().setPageHandler(null);
    }

    private static View nightOverlay(BaseActivity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(NIGHT_VIEW_TAG);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTheAppThemeOnTheActivityStack() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();

        // In day mode the t_1 attribute resolves to the plain t_1 colour.
        assertEquals(ContextCompat.getColor(app, R.color.t_1), ThemeHelper.resolveColorAttr(activity, R.attr.t_1));
        assertNull(nightOverlay(activity));
        BaseFragment fragment = new BaseFragment();
        // commitNow attaches the fragment straight away, so getContext is set by the next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        assertEquals(ContextCompat.getColor(app, R.color.t_7), ThemeHelper.resolveColorAttr(fragment.getContext(), R.attr.t_7));
        assertSame(activity, BaseActivity.getCurrentActivity());

        BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The most recently opened screen becomes the current one.
        assertSame(second, BaseActivity.getCurrentActivity());

        // Destroying the first screen removes it from the stack, leaving only the second.
        controller.pause().stop().destroy();
        assertEquals(1, BaseActivity.sAllActivitys.size());
        assertFalse(BaseActivity.sAllActivitys.contains(activity));
    }

    @Test
    public void nightModeSwitchesTheOverlayOnEveryOpenScreen() {
        BaseActivity older = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BaseActivity newest = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // An array, so the anonymous handler can change the count.
        final int[] entranceRefreshed = {0};
        AppManager.getInstance().setPageHandler(new EntranceBase() {
            @Override
            public void refreshTheme() {
                entranceRefreshed[0]++;
            }
        });

        ThemeHelper.setNightMode(true);
        // Only newest is told of the change. older gets it from the message loop, and the page
        // handler's refreshTheme runs then.
        newest.notifyThemeChange();
        // The newest screen switches at once, the others on the next pass of the message loop.
        assertNotNull(nightOverlay(newest));
        assertNull(nightOverlay(older));
        assertEquals(ContextCompat.getColor(app, R.color.t_1_night), ThemeHelper.resolveColorAttr(newest, R.attr.t_1));
        idle();
        assertNotNull(nightOverlay(older));
        // refreshTheme ran once for the whole change, not once for each of the two screens.
        assertEquals(1, entranceRefreshed[0]);

        ThemeHelper.setNightMode(false);
        // The change can start from any screen; here older is the one notified, and after idle its
        // overlay is gone.
        older.notifyThemeChange();
        idle();
        assertNull(nightOverlay(older));
        assertEquals(ContextCompat.getColor(app, R.color.t_1), ThemeHelper.resolveColorAttr(older, R.attr.t_1));
    }

    @Test
    public void aScreenOpenedInNightModeStartsWithTheOverlay() {
        // Unlike the other tests, where setUp leaves it null, this one sets AppContext.context
        // before switching night mode on.
        AppContext.context = app;
        ThemeHelper.setNightMode(true);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        assertTrue(ThemeHelper.isNightMode());
        assertNotNull(nightOverlay(activity));
        assertEquals(ContextCompat.getColor(app, R.color.t_7_night), ThemeHelper.resolveColorAttr(activity, R.attr.t_7));
        // Switched back off so the mode set here does not remain for later tests.
        ThemeHelper.setNightMode(false);
    }

    @Test
    public void theHomeKeyIsReportedWhileTheScreenIsResumed() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Cleared after setup, so only the broadcasts below can set the flag.
        BaseActivity.mNeedShowWifiTip = false;

        // A close-system-dialogs broadcast with reason recentapps leaves the flag alone; only
        // homekey sets it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertFalse(BaseActivity.mNeedShowWifiTip);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(BaseActivity.mNeedShowWifiTip);

        // After onPause the watcher is gone, so the same homekey broadcast leaves the flag false.
        controller.pause();
        BaseActivity.mNeedShowWifiTip = false;
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse("the watcher stops in onPause", BaseActivity.mNeedShowWifiTip);
    }
}
