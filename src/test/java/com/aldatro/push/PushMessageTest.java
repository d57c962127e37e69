/*
 * Feeds JSON push payloads into the app's receivers the way each SDK delivers them, as a started
 * GetuiReceiveService or as onReceive on XiaoMiMessageReceiver and HuaweiMessagReceiver. Each test
 * then checks what resulted: a broadcast on the app's notify action, a posted notification, a
 * toast, or a started activity. setUp reinstalls the two handlers on the PushInitHelper singleton
 * and records notify broadcasts in countBroadcasts. Notifications and started activities are read
 * from Robolectric's shadows, and a notification is tapped by sending its content intent and
 * idling the main looper. Results that arrive later are polled through ApiTestSupport.await; the
 * others are checked as soon as the receiver returns.
 */
package com.aldatro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.aldatro.activity.MainActivity;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.evvenix.base.AppManager;
import com.evvenix.push.GetuiReceiveService;
import com.evvenix.push.PushInitHelper;
import com.evvenix.push.huawei.HuaweiMessagReceiver;
import com.evvenix.push.xiaomi.XiaoMiMessageReceiver;
import com.evvenix.utils.BroadcastActions;
import com.huawei.android.pushagent.PushReceiver;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.evvenix.support.component.volley.ApiTestSupport;

/**
 * Push messages as each SDK hands them to the app's receivers, with the handlers MainActivity sets
 * (GetuiMessageHandler for messages, GetuiActivityLauncher for taps on the SDK's own notifications).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;
    /**
     * Each intent received on the app's notify action, in arrival order; tests read the first as
     * the count update, or check that none came.
     */
    private final List<Intent> countBroadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        // Both handlers are set again before every test, so each test starts with the same pair
        // whatever an earlier test left on the singleton.
        PushInitHelper.getInstance().setPushCallback(new GetuiMessageHandler());
        PushInitHelper.getInstance().setTokenCallback(new GetuiActivityLauncher());
        // Registered only for the action BroadcastActions derives from the app, so count updates
        // are recorded and other broadcasts are not.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                countBroadcasts.add(intent);
            }
        }, new IntentFilter(BroadcastActions.getNotifyAction(app)));
    }

    /** Getui starts the app's intent service with the pass-through message. */
    private void viaGetui(String json) {
        // The event type and the message go in as extras keyed by GTIntentService's constants; the
        // JSON travels as UTF-8 bytes inside a GTTransmitMessage.
        Intent intent = new Intent(app, GetuiReceiveService.class)
                .putExtra(GTIntentService.EXTRA_EVENT, GTIntentService.EVENT_MESSAGE)
                .putExtra(GTIntentService.EVENT_MESSAGE, new GTTransmitMessage(json.getBytes(StandardCharsets.UTF_8)));
        // Runs the service's create and start directly, with start flags 0 and start id 1.
        Robolectric.buildService(GetuiReceiveService.class, intent).create().startCommand(0, 1);
    }

    /** Xiaomi broadcasts a pass-through message to the app's receiver. */
    private void viaXiaomi(String json) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(json);
        // Pass-through flag 1 marks a data message; aTapOnXiaomisNotificationOpensTheAlbum leaves
        // the flag unset so the message acts as a tap on the SDK's own notification.
        message.setPassThrough(1);
        new XiaoMiMessageReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
    }

    /** Huawei broadcasts a pass-through message's bytes to the app's receiver. */
    private void viaHuawei(String json) {
        // Unlike the Xiaomi path, the payload here is raw UTF-8 bytes under EXTRA_MSG, with no
        // message object around it.
        new HuaweiMessagReceiver().onReceive(app, new Intent(PushReceiver.ACTION_RECEIVE)
                .putExtra(PushReceiver.EXTRA_MSG, json.getBytes(StandardCharsets.UTF_8)));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void await(Callable<Boolean> condition) {
        // Fails the test as soon as ApiTestSupport.await returns false, so a condition that never
        // holds shows up here rather than at a later assertion.
        assertTrue(ApiTestSupport.await(condition));
    }

    /** The package's launch intent resolves to the splash screen, as the installed app's does. */
    private void registerLauncher() {
        // The launcher query for this package is answered with SplashActivity, the component that
        // aTapOnA160MessageOpensTheApp expects.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "com.aldatro.activity.SplashActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /** Taps the notification the handler posted and returns the screen that opens. */
    private Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent makes Robolectric record the activity start; idling first lets
        // posted work run, and the result is null if nothing started.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aGetuiCountMessageIsBroadcastWithItsCounts() {
        viaGetui("{\"type\":\"1\",\"totalNum\":\"5\",\"notificationNum\":\"3\",\"announcementNum\":\"2\"}");

        // The broadcast can arrive after the service call returns, so the test waits for it
        // instead of reading the list at once.
        await(() -> !countBroadcasts.isEmpty());
        Intent counts = countBroadcasts.get(0);
        // The type is copied, the update flag is set, and each count is passed under its JSON key
        // as a string, so totalNum 5 arrives as "5".
        assertEquals("1", counts.getStringExtra(GetuiConstants.GETUI_TYPE_KEY));
        assertTrue(counts.getBooleanExtra(GetuiConstants.IS_UP_DATA_KEY, false));
        assertEquals("5", counts.getStringExtra("totalNum"));
        assertEquals("3", counts.getStringExtra("notificationNum"));
        assertEquals("2", counts.getStringExtra("announcementNum"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aXiaomiPostMessageShowsANotificationWhoseTapOpensThePost() throws Exception {
        viaXiaomi("{\"type\":\"2\",\"title\":\"New reply\",\"content\":\"Someone replied to your post\",\"id\":\"1002\"}");

        // This is read straight after onReceive returns, with no wait, so the Xiaomi path posts
        // the notification before returning.
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("New reply", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone replied to your post", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Type 2 opens DynamicDetailActivity with the payload's id as content_id and the
        // GetuiReceiver extra set to true.
        Intent opened = tap(shown);
        assertEquals(DynamicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("content_id"));
        assertTrue(opened.getBooleanExtra("GetuiReceiver", false));
    }

    @Test
    public void aHuaweiPopupMessageIsToasted() {
        viaHuawei("{\"type\":\"4\",\"msg\":\"Your album was featured\"}");

        await(() -> "Your album was featured".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(notifications().isEmpty());
    }

    /** Albums open their page, type 7 the main screen; a later notification replaces the earlier one. */
    @Test
    public void albumAndMainScreenNotificationsOpenTheirTargets() throws Exception {
        viaHuawei("{\"type\":\"5\",\"title\":\"Album update\",\"content\":\"12 new photos\",\"id\":\"301\"}");
        Intent album = tap(notifications().get(0));
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("301", album.getStringExtra("content_id"));

        viaGetui("{\"type\":\"7\",\"title\":\"\",\"content\":\"Come back and see what's new\",\"id\":\"0\"}");
        // An empty title is posted as a single space; String.valueOf turns a missing title into
        // "null", so the wait keeps polling instead of throwing.
        await(() -> " ".equals(String.valueOf(notifications().get(0).extras.getString(Notification.EXTRA_TITLE))));
        // Still one notification: the type 7 post replaced the album notification instead of
        // adding a second one.
        assertEquals(1, notifications().size());
        Intent main = tap(notifications().get(0));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** A type with no target, or a 160 message without an id, shows nothing and sends nothing. */
    @Test
    public void messagesWithoutAKnownTargetShowNothing() {
        // Type 3 shows nothing even though it has a title, content and id.
        viaXiaomi("{\"type\":\"3\",\"title\":\"?\",\"content\":\"?\",\"id\":\"9\"}");
        // A 160 message whose custom_content id is empty.
        viaHuawei("{\"type\":\"160\",\"custom_content\":{\"id\":\"\",\"msg\":\"nothing\"}}");
        viaXiaomi("not json");
        // Lets anything those handlers posted run before the three emptiness checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(notifications().isEmpty());
        assertTrue(countBroadcasts.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * With only the push service's process running the tap starts from the package's launch intent;
     * the post page then reads its id from the "launchBundle" bundle.
     */
    @Test
    public void aTapWhileTheAppIsNotRunningOpensThePostFromTheLaunchIntent() throws Exception {
        viaXiaomi("{\"type\":\"2\",\"title\":\"t\",\"content\":\"c\",\"id\":\"1003\"}");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo pushProcess = new ActivityManager.RunningAppProcessInfo();
        // Only a process ending in :pushservice is listed, so the app's main process counts as not
        // running.
        pushProcess.processName = app.getPackageName() + ":pushservice";
        shadowOf(am).setProcesses(Collections.singletonList(pushProcess));
        registerLauncher();

        Intent opened = tap(notifications().get(0));
        assertEquals(new ComponentName(app, DynamicDetailActivity.class), opened.getComponent());
        // On this path the id is nested in the launchBundle bundle, not sent as a top-level
        // content_id extra as it is when the app runs.
        assertEquals("1003", opened.getBundleExtra("launchBundle").getString("content_id"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
    }

    /** A tap on Xiaomi's own notification goes to GetuiActivityLauncher, which opens the target itself. */
    @Test
    public void aTapOnXiaomisNotificationOpensTheAlbum() {
        MiPushMessage message = new MiPushMessage();
        // A JSON array whose first object holds the type and whose second holds the id; the
        // pass-through flag is left unset.
        message.setContent("[{\"type\":\"5\"},{\"id\":\"302\"}]");
        new XiaoMiMessageReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));

        // The album opens during onReceive itself, and no notification is posted for it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("302", opened.getStringExtra("content_id"));
        assertTrue(notifications().isEmpty());
    }

    /** A tap on a 160 message while the app runs opens the app at its launcher. */
    @Test
    public void aTapOnA160MessageOpensTheApp() throws Exception {
        registerLauncher();
        // A 160 message with a non-empty id; its notification is awaited because it appears
        // asynchronously.
        viaHuawei("{\"type\":\"160\",\"custom_content\":{\"id\":\"7\",\"msg\":\"Come and see\"}}");
        await(() -> !notifications().isEmpty());

        Intent opened = tap(notifications().get(0));
        assertEquals(new ComponentName(app.getPackageName(), "com.aldatro.activity.SplashActivity"), opened.getComponent());
    }

    /** A tap on Huawei's own notification opens the album two seconds later, the main thread free meanwhile. */
    @Test
    public void aTapOnHuaweisNotificationOpensTheAlbumLater() {
        // Huawei reports the tap as an event, ACTION_EVENT with NOTIFICATION_OPENED, carrying the
        // payload under pushMsg in the same array form as Xiaomi's.
        new HuaweiMessagReceiver().onReceive(app, new Intent(PushReceiver.ACTION_EVENT)
                .putExtra(PushReceiver.EXTRA_EVENT, PushReceiver.Event.NOTIFICATION_OPENED.name())
                .putExtra("pushMsg", "[{\"type\":\"5\"},{\"id\":\"303\"}]"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Moving the main looper's clock on two seconds runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("303", opened.getStringExtra("content_id"));
    }
}
