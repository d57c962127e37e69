/*
 * Drives WebViewActivity through the hooks Robolectric's WebView shadow exposes. These are the
 * chrome client's file chooser, the long-press listener, the JavaScript interface
 * "androidInterface", the web client's error and page callbacks, and the title bar buttons. setUp
 * builds the activity with PAGE as its url extra and finds its WebView. chooseFile returns the
 * activity started for a result, so a test can answer it, and received keeps what the file input
 * was given. saveImage runs AsyncTasks inline and idles the main looper, so a save's toast and
 * broadcast are in place before the assertions.
 */
package com.evvenix.report.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.aldatro.R;
import com.aldatro.ali.AliCloudInitializer;
import com.aldatro.bus.base.ui.activity.BusWebViewActivity;
import com.evvenix.base.AppManager;
import com.evvenix.report.ReportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Used only as the url extra and as the url passed to the web client callbacks.
     */
    private static final String PAGE = "http://127.0.0.1:8765/pages/feedback.html";
    /** A 2x2 PNG as a page embeds it. */
    private static final String PNG_DATA = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR42mMwTjvzH4QZYAwAUI4JkV2TqdsAAAAASUVORK5CYII=";

    /**
     * Gives each test its own directory for the crop file and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private WebViewActivity page;
    private WebView webView;
    /**
     * A one-element array lets the anonymous callback store what it gets. A null in slot 0 means
     * the page was answered with nothing.
     */
    private Uri[][] received;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", PAGE);
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = page.findViewById(R.id.alb_detail);
        received = new Uri[1][];
    }

    /** The page's file input asks for a file, as the WebView does when the user taps it. */
    private ShadowActivity.IntentForResult chooseFile(String acceptType) {
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        };
        // Calls onShowFileChooser on the chrome client the activity installed, as the WebView
        // would on a tap. If the activity starts nothing for a result, the returned value is null
        // and the caller's chooser.intent throws.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params(acceptType));
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /**
     * Only getAcceptTypes carries test data. The rest give single-file open mode, no capture, and
     * null title, hint and intent.
     */
    private static WebChromeClient.FileChooserParams params(final String acceptType) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{acceptType};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void theFileInputGetsThePhotoPickedInThePhotoChooser() throws Exception {
        ShadowActivity.IntentForResult chooser = chooseFile("image/*");
        assertEquals("com.aldatro.bus.base.ui.activity.SelectPicPopupWindow", chooser.intent.getComponent().getClassName());

        File photo = folder.newFile("crop_1");
        shadowOf(page).receiveResult(chooser.intent, 1, new Intent().putExtra("CROP_IMAGE_URL", photo.getPath()));

        assertArrayEquals(new Uri[]{Uri.parse("file://" + photo.getPath() + ".jpg")}, received[0]);
        assertTrue(new File(photo.getPath() + ".jpg").exists());
    }

    @Test
    public void leavingThePhotoChooserAnswersTheFileInputWithNothing() {
        ShadowActivity.IntentForResult chooser = chooseFile("image/*");
        // Presetting an empty array makes assertNull prove the callback ran with null, rather than
        // never running.
        received[0] = new Uri[0];

        // Result code 0 with no data, as when the user backs out of the chooser.
        shadowOf(page).receiveResult(chooser.intent, 0, null);

        assertNull(received[0]);
    }

    /** Long-presses a picture at source and taps 保存图片, running the save at once. */
    private void saveImage(String source) {
        // Runs every AsyncTask on the calling thread, so fetching and writing the picture finish
        // within performClick.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The hit test result tells the long-press listener that an image at source was pressed.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, source));

        // The listener must consume the press and show a popup, which the application shadow keeps
        // as the latest popup window.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.save_image).performClick();
        // Idling runs work the click posted. The save item must also dismiss the menu.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void longPressingAnImageSavesItToThePicturesFolder() {
        // The picture is a data URI, so no network is needed to get its bytes.
        saveImage(PNG_DATA);

        assertEquals("已保存至手机相册", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the media scan for the saved file. The file must sit directly
        // in the public Pictures directory, end in ".jpg" and not be empty.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                saved.getParentFile().getAbsolutePath());
        assertTrue(saved.getName().endsWith(".jpg"));
        assertTrue(saved.length() > 0);
    }

    /** A picture whose host does not answer: 下载失败, no scan and no file. */
    @Test
    public void aPictureThatCannotBeFetchedIsReportedAsFailed() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String[] before = pictures.list();
        // Port 1 on loopback, where no server is expected to listen, so the fetch fails.
        saveImage("http://127.0.0.1:1/picture.png");

        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()));
        }
        // Identical listings before and after show that no file was left behind. If the folder
        // does not exist, both listings are null and still match.
        assertArrayEquals(before, pictures.list());
    }

    /** The page's ranking-list call opens its url in the app's web page (route 2). */
    @Test
    public void theRankingListCallOpensItsUrlInTheAppsWebPage() throws Exception {
        // The listener and route 2 are registered first, because the bridge call opens its page
        // through them. The first map passed to registerRoutes is empty; only the second maps
        // route 2 to BusWebViewActivity.
        ReportManager.getInstance().setListener(new AliCloudInitializer(app));
        HashMap<Integer, Class> routes = new HashMap<>();
        routes.put(2, BusWebViewActivity.class);
        AppManager.getInstance().getUserCache().registerRoutes(new HashMap<Integer, Class>(), routes);

        Object bridge = shadowOf(webView).getJavascriptInterface("androidInterface");
        // The bridge method is called by reflection with the JSON a page script would send. The
        // url inside ParamList must come out as the opened page's url extra.
        bridge.getClass().getMethod("nativeOnItemClick", String.class).invoke(bridge, "{\"From\":\"evvenixJSSDK\","
                + "\"CallbackMethodName\":\"cb\",\"ParamList\":{\"dataType\":\"openTaoBao\",\"url\":\"http://127.0.0.1:8765/rank\"}}");

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(BusWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/rank", opened.getStringExtra("url"));
    }

    /** A page that fails to load gives way to the failure view and its text, until a page loads. */
    @Test
    public void aPageThatFailsToLoadShowsTheFailureText() {
        // An error with code -2 as the web client gets it. Idling applies the view changes the
        // activity posts.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", PAGE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.web_failed_load).getVisibility());
        assertEquals("加载失败，请稍候重试", ((android.widget.TextView) page.findViewById(R.id.web_failed_text)).getText().toString());

        // the next page that loads, as on going back, shows the page again
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        // Once a page finishes loading, the web layout is visible again.
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.web_layout).getVisibility());
    }

    /** The title bar's menu and back buttons show their images; back with no history closes the page; a page opened without a menu hides its button. */
    @Test
    public void theTitleBarsMenuAndBackButtonsShow() {
        ImageView menu = page.findViewById(R.id.right_menu);
        ImageView back = page.findViewById(R.id.back_button);
        assertNotNull(menu.getDrawable());
        assertNotNull(back.getDrawable());
        // With no history to go back to, back finishes the activity.
        back.performClick();
        assertTrue(page.isFinishing());

        // a page opened without a menu has no menu button
        Intent noMenu = new Intent(app, WebViewActivity.class).putExtra("url", PAGE).putExtra(WebViewActivity.SHOW_MENU_EXTRA, false);
        WebViewActivity plain = Robolectric.buildActivity(WebViewActivity.class, noMenu).setup().get();
        // SHOW_MENU_EXTRA false makes the menu button GONE rather than just empty.
        assertEquals(android.view.View.GONE, plain.findViewById(R.id.right_menu).getVisibility());
    }
}
