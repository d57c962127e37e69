/*
 * Tests the settings screen under Robolectric: logging out, the guest view, clearing the cache,
 * opening customer service and the debug rows. Each test gets a fresh SnsPages, whose app and
 * session it works on, and registers itself on the default EventBus. Because it is subscribed,
 * every LoginEvent posted while the screen runs is recorded, and tearDown unregisters it before
 * stopping the pages.
 */
package com.aldatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.aldatro.R;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.sns.ui.activity.SnsPages;
import com.evvenix.AppConstants;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.AssetCopier;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Rebuilt before each test, so no session or login survives from one test to the next.
     */
    private SnsPages pages;
    /**
     * Filled by onLoginEvent; a new list comes with each test instance, so counts start at zero.
     */
    private final List<LoginEvent> loginEvents = new ArrayList<>();

    @Before
    public void setUp() {
        pages = new SnsPages();
        // The image loader has to know the app context before any screen that loads images is
        // built.
        ImageLoader.getInstance().registerAppContext(pages.app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered before the pages stop, so a late event cannot reach a finished test.
        EventBus.getDefault().unregister(this);
        pages.stop();
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        loginEvents.add(event);
    }

    private SettingActivity open() {
        // setup() runs create, start and resume, so the rows already reflect the session when the
        // test reads them.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Log out: the confirm dialog's right button ends the session, tells everyone and closes the screen. */
    @Test
    public void logOutEndsTheSessionAfterTheConfirmDialog() {
        pages.login("13800000001");
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_logout).performClick();
        idle();
        // The logout click shows the dialog under the tag "dialogFragment"; the session is still
        // active until the right button is pressed.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertNotNull(dialog);
        assertTrue(pages.session.isLoggedIn());
        dialog.getDialog().findViewById(R.id.dialog_button_right).performClick();
        idle();

        assertFalse(pages.session.isLoggedIn());
        // Exactly one LoginEvent, marked as not logged in, is expected for the whole logout.
        assertEquals(1, loginEvents.size());
        assertFalse(loginEvents.get(0).isLogined());
        assertTrue(activity.isFinishing());
    }

    /** Without a session the logout row is hidden. */
    @Test
    public void aGuestSeesTheAppVersionAndNoLogoutRow() {
        SettingActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.setting_logout).getVisibility());
        // The version row shows the app's version name.
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.setting_version_number)).getText().toString());
    }

    /** Clear cache: the cached files are deleted off the main thread and the size shows 0M. */
    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        // Only this file in the folders the screen measures (other tests may have left files there).
        AssetCopier.clearAppCache(pages.app);
        // Deleted too, because that database file would otherwise count toward the measured size.
        new File(AppConstants.userDirectory + "netcache.db").delete();
        File cached = new File(AppConstants.cachePath, "clear-cache-test.json");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes: 2048 / 1024 = 2.0, which the screen shows as "2.0K".
            out.write(new byte[2048]);
        }
        SettingActivity activity = open();
        TextView size = activity.findViewById(R.id.setting_cache_size);
        assertEquals("2.0K", size.getText().toString());

        activity.findViewById(R.id.setting_cache_layout).performClick();

        // The size label reads 0M straight after the click, while the files themselves are deleted
        // off the main thread.
        assertEquals("0M", size.getText().toString());
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
        // Waits for the background delete to actually remove the file.
        SnsPages.await(() -> !cached.exists());
        // A second clear on an already empty cache shows the same toast.
        activity.findViewById(R.id.setting_cache_layout).performClick();
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
    }

    /** Customer service opens the (stand-in) chat with the signed-in user's name and id. */
    @Test
    public void customerServiceOpensTheChatWithTheUsersInfo() {
        String userId = pages.login("13800000002");
        SettingActivity activity = open();

        activity.findViewById(R.id.mq_layout).performClick();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the signed-in user's id, as returned by login, under
        // "customizedId".
        assertEquals(userId, chat.getStringExtra("customizedId"));
        HashMap<?, ?> info = (HashMap<?, ?>) chat.getSerializableExtra("clientInfo");
        // The client info map has to carry the session's nickname under "name".
        assertEquals(pages.session.getNickname2(), info.get("name"));
    }

    /** The debug rows open the user pages 2 (switch environment) and 4 (local config, ucm or push id). */
    @Test
    public void debugRowsOpenTheEnvironmentAndConfigPages() {
        HashMap<Integer, Class> pagesById = new HashMap<>();
        pagesById.put(2, ChangeEnvironmentActivity.class);
        pagesById.put(4, UserLocalConfigActivity.class);
        // Maps user page ids to the screens they open, so clicks on the debug rows resolve to real
        // activities.
        pages.session.registerActivities(pagesById);
        // The debug rows show only in a debuggable build, so the flag is set before the screen is
        // built.
        pages.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SettingActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changeEnvir).getVisibility());

        activity.findViewById(R.id.changeEnvir).performClick();
        assertEquals(ChangeEnvironmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.showOtherConfig).performClick();
        Intent config = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLocalConfigActivity.class.getName(), config.getComponent().getClassName());
        // The config row opens the local-config screen on the push-id view; -1 as the default
        // makes a missing extra fail the check.
        assertEquals(UserLocalConfigActivity.TYPE_GETUI, config.getIntExtra("extra_config_type", -1));
    }
}
