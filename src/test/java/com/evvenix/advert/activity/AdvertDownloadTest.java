/*
 * Drives AdvertTargetActivity against a local ApiServer and checks the download dialog, the
 * download notification and the files written to AdvertDownloadManager.APK_DOWNLOAD_DIR. setUp
 * starts the server and the app, mounts external storage, starts one AdvertDownloadManager as
 * AppManager's message handler, and binds FileDownloader's service in-process. Downloads progress
 * on other threads, so awaitDownload alternates looper time with real sleeps until a condition
 * holds. tearDown cancels the manager before stopping the server. The first test runs the whole
 * sequence in order (finished download, installer, deleted download, failed and retried download)
 * against one manager and one bound service.
 */
package com.evvenix.advert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvenix.advert.R;
import com.evvenix.advert.dialog.GdtDownloadDialog;
import com.evvenix.advert.receiver.DeleteDownloadReceiver;
import com.evvenix.advert.receiver.PauseDownloadReceiver;
import com.evvenix.base.AppManager;
import com.evvenix.base.BaseDownloader;
import com.evvenix.base.DownloadListener2;
import com.evvenix.bean.GDTSpecialDownloadInfo;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * The click-through target (AdvertTargetActivity): the stand-in's click endpoint names the app,
 * which is downloaded through FileDownloader with a progress notification and its receivers.
 * (FileDownloader's service connection lives as long as the JVM, so one test downloads.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertDownloadTest {

    /**
     * Its root goes to AdvertTestSupport.startApp, giving each test a fresh folder that JUnit
     * deletes afterwards.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private ApiServer server;
    private Application app;
    private AdvertDownloadManager downloads;

    @Before
    public void setUp() {
        // A fresh server for each test; its base URL is the prefix of every click and file URL
        // below.
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        AdvertTestSupport.startApp(app, files.getRoot());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // free space where the downloads go (400 KB), which a resumable download checks first
        ShadowStatFs.registerStats(AdvertDownloadManager.APK_DOWNLOAD_DIR, 100, 100, 100);
        // FileDownloader's download service, bound in this process as on a device
        // as the app's start does
        downloads = new AdvertDownloadManager();
        downloads.start(app);
        AppManager.getInstance().setMessageHandler(downloads);
        FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        // Any bindService for SeparateProcessService now gets the binder of the service just set
        // up, so FileDownloader talks to an in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Cancels any tasks the test left running before the server goes away.
        downloads.cancel();
        server.stop();
    }

    @Test
    public void clickThroughDownloadsTheAdvertisedAppWithItsNotificationAndItsReceivers() {
        // The api and id query parameters select the click endpoint and the advert.
        String url = server.baseUrl() + "?api=ad.click&id=ad-feed-1";
        AdvertTargetActivity target = startTarget(url);

        // the click endpoint names the app; the download dialog asks first
        assertTrue("no download dialog", ApiTestSupport.await(() -> dialog(target) != null && dialog(target).getView() != null));
        View dialogView = dialog(target).getView();
        assertEquals("Demo game", ((TextView) dialogView.findViewById(R.id.name)).getText().toString());
        dialogView.findViewById(R.id.download).performClick();

        // The file URL follows from the advert id: ad-feed-1 gives file/app-ad-feed-1.apk under
        // the base URL, and downloadTasks is keyed by that URL.
        String apkUrl = server.baseUrl() + "file/app-ad-feed-1.apk";
        assertTrue(AdvertDownloadManager.downloadTasks.containsKey(apkUrl));
        Notification notification = onlyNotification();
        // RemoteViews are inflated into a throwaway FrameLayout so their text can be read; before
        // any progress arrives the status reads download_waiting.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("app-ad-feed-1.apk", ((TextView) content.findViewById(R.id.download_name)).getText().toString());
        assertEquals(app.getString(R.string.download_waiting), ((TextView) content.findViewById(R.id.download_status)).getText().toString());

        File apk = new File(AdvertDownloadManager.APK_DOWNLOAD_DIR + "app-ad-feed-1.apk");
        // Both must hold: the file is present and its task has left downloadTasks.
        assertTrue("not downloaded", awaitDownload(() -> apk.exists() && !AdvertDownloadManager.downloadTasks.containsKey(apkUrl)));
        // The served file is 1024 bytes, and the notification is gone once the download ends.
        assertEquals(1024, apk.length());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // the target screen closes with the dialog
        assertTrue(target.isFinishing());

        // a second click on a downloaded app opens its installer instead
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The loop above drains the activities started so far, so the next one read is the one
        // checkAndPrepareDownload starts; false means no new download was prepared for a file
        // already on disk.
        assertFalse(downloads.checkAndPrepareDownload(apkUrl));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is an ACTION_VIEW for the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // deleting a download's notification drops its task and tells the screen showing its progress
        final List<String> watched = new ArrayList<>();
        String gameUrl = server.baseUrl() + "file/demo-game.apk";
        // savePath and the static currentDownloader and currentUrl point at this download, so the
        // listener set here is the one told of its start and finish.
        downloads.savePath = gameUrl;
        downloads.setCallback(new DownloadListener2() {
            @Override
            public void onStart() {
                watched.add("start");
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onFinish() {
                watched.add("finish");
            }
        });
        BaseDownloader.currentDownloader = downloads;
        BaseDownloader.currentUrl = gameUrl;

        downloads.startDownloadTask(gameUrl, "Demo game", null);
        assertTrue("not started", awaitDownload(() -> watched.contains("start")));

        String deleteAction = null;
        // The delete action is read from the registered DeleteDownloadReceiver's filter rather
        // than written out; if several are registered, the last one found wins.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver() instanceof DeleteDownloadReceiver) {
                deleteAction = receiver.getIntentFilter().getAction(0);
            }
        }
        app.sendBroadcast(new Intent(deleteAction));
        // Deleting tells the listener finish, drops the task and clears the notification.
        assertTrue("screen not told", awaitDownload(() -> watched.contains("finish")));
        assertFalse(AdvertDownloadManager.downloadTasks.containsKey(gameUrl));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // a download that failed (its server went away) starts again from its notification's button
        int port = server.port();
        String lostUrl = server.baseUrl() + "file/demo-game-2.apk";
        // Stopping the server before the download starts makes it fail; the port is kept so that
        // the restarted server serves the same URL.
        server.stop();
        downloads.startDownloadTask(lostUrl, "Demo game 2", null);
        // The failure shows as the re_download text on the notification's download_opration view.
        assertTrue("no failure shown", awaitDownload(() -> app.getString(R.string.re_download).equals(notificationText(R.id.download_opration))));
        server = ApiServer.start(port);
        String retryAction = null;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // The notification button's broadcast is the action that PauseDownloadReceiver listens
            // for.
            if (receiver.getBroadcastReceiver() instanceof PauseDownloadReceiver) {
                retryAction = receiver.getIntentFilter().getAction(0);
            }
        }
        app.sendBroadcast(new Intent(retryAction));
        File apk2 = new File(AdvertDownloadManager.APK_DOWNLOAD_DIR + "demo-game-2.apk");
        // The retried download completes with the full 1024 bytes.
        assertTrue("not downloaded again", awaitDownload(() -> apk2.exists() && apk2.length() == 1024));
    }

    @Test
    public void clickEndpointErrorShowsTheNetworkFailureAndDownloadsNothing() {
        AdvertTargetActivity target = startTarget(server.baseUrl() + "?api=ad.unknown&id=ad-feed-1");

        // An unknown api makes the screen show its network-failure status text; the text is polled
        // because the request runs in the background.
        assertTrue(ApiTestSupport.await(() -> "网络故障,加载失败".equals(target.statusView.getText().toString())));
        assertEquals(null, dialog(target));
        assertTrue(AdvertDownloadManager.downloadTasks.isEmpty());
    }

    /** Runs the main looper, its clock going on, until the condition holds (FileDownloader posts its news 10 ms apart). */
    private static boolean awaitDownload(Callable<Boolean> condition) {
        try {
            // At most 1000 rounds, each with 10 ms of looper time and 10 ms of real sleep, so
            // about 10 seconds each way; the sleep gives the downloader's threads time while the
            // looper runs their posted callbacks.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(10);
            }
            return false;
        } catch (Exception e) {
            // A condition that throws ends the wait with an IllegalStateException wrapping the
            // original exception.
            throw new IllegalStateException(e);
        }
    }

    private AdvertTargetActivity startTarget(String url) {
        GDTSpecialDownloadInfo info = new GDTSpecialDownloadInfo();
        info.setName("Demo game");
        Intent intent = new Intent(app, AdvertTargetActivity.class)
                .putExtra(AdvertTargetActivity.URL_KEY, url)
                .putExtra("info", info);
        // setup takes the activity through create, start and resume, so the URL is already loading
        // when the test continues.
        return Robolectric.buildActivity(AdvertTargetActivity.class, intent).setup().get();
    }

    private static GdtDownloadDialog dialog(AdvertTargetActivity target) {
        // Null until the screen adds its GdtDownloadDialog under the dialogFragment tag.
        return (GdtDownloadDialog) target.getSupportFragmentManager().findFragmentByTag("dialogFragment");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The text of a view of the (one) download notification's content. */
    private String notificationText(int id) {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // Null when there are no notifications or several, so a polling condition stays false
        // until exactly one is showing.
        if (all.size() != 1) {
            return null;
        }
        View content = all.get(0).contentView.apply(app, new FrameLayout(app));
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // Fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
