/*
 * Drives AdvertWebViewActivity under Robolectric against the stub API server. Each test starts the
 * server, resets the app's statics with AdvertTestSupport.startApp, and opens the activity with
 * the two extras that open() puts on its intent. It then inspects the WebView's shadow for the
 * loaded page, its clients and its download listener. The server is stopped after every test, so
 * the next one starts from a fresh instance.
 */
package com.evvenix.advert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.evvenix.advert.R;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/**
 * The advert's landing page: opened with the page and title its caller gives, the page's own title
 * taken when none is given, other apps' links and non-app downloads handed to the system.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertWebViewActivityTest {

    /**
     * A fresh folder for each test, handed to startApp as the app's root, so files cached by one
     * test are not seen by the next.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // Must come after ApiTestSupport.start(), as startApp's own comment requires.
        AdvertTestSupport.startApp(app, files.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void landingPageLoadsTheAdvertsPageUnderItsTitle() {
        String page = server.baseUrl() + "page/ad-splash";
        AdvertWebViewActivity activity = open(page, "Demo game");

        WebView web = activity.findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("Demo game", activity.getSupportActionBar().getTitle().toString());
        // The activity is expected to turn on JavaScript for the page it loads.
        assertEquals(true, web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pageTitleShowsWhenNoneIsGivenAndOtherLinksGoToTheSystem() {
        AdvertWebViewActivity activity = open(server.baseUrl() + "page/ad-detail", null);
        WebView web = activity.findViewById(R.id.webview);

        // The title is fed to the chrome client by hand, because the shadow WebView loads nothing;
        // it must replace the null title that was passed to open().
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "ad-detail");
        assertEquals("ad-detail", activity.getSupportActionBar().getTitle().toString());

        // a link of another app's scheme opens that app; web links stay in the page
        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.demogame"));
        // shouldOverrideUrlLoading returned true for the market link, so the activity must have
        // started an intent with that URL as its data.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.demogame", market.getDataString());
        // A plain http link on the stub server returns false, which leaves the WebView to load it
        // in the page.
        assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "page/next"));

        // a download that is not an app goes to the browser
        shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl() + "file/manual.pdf", "", "", "application/pdf", 1024);
        // A PDF is not an app, so the listener must start an ACTION_VIEW intent on the file's URL.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "file/manual.pdf", browser.getDataString());
    }

    private AdvertWebViewActivity open(String url, String title) {
        // A null title goes onto the intent as a null string extra, which is how the second test
        // gets no title given.
        Intent intent = new Intent(app, AdvertWebViewActivity.class)
                .putExtra("VIEWTEMPLET_PARAM_WEBURL", url)
                .putExtra("VIEWTEMPLET_PARAM_TITLE", title);
        // setup() runs create, start and resume, so the WebView has been told its URL before the
        // test reads it.
        return Robolectric.buildActivity(AdvertWebViewActivity.class, intent).setup().get();
    }
}
