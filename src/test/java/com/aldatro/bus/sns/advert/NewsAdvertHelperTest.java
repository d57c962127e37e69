/*
 * Drives NewsListAdvertHelper and NewsDetailAdvertHelper against a local API stub server. setUp
 * starts the server, starts the advert support on a temporary folder and waits until the remote
 * config lists advert positions, then builds a plain activity for the helpers. Each test calls
 * loadAdverts and polls with ApiTestSupport.await until the advert and its cached picture are
 * ready, and only then inserts, exposes or clicks. Reports are checked by counting what the stub
 * server received, and clicks by the next activity the application started.
 */
package com.aldatro.bus.sns.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.aldatro.bus.sns.bean.DynamicListBean;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.activity.AdvertPicCache;
import com.evvenix.advert.activity.AdvertTargetActivity;
import com.evvenix.advert.activity.AdvertTestSupport;
import com.evvenix.advert.activity.AdvertWebViewActivity;
import com.evvenix.bean.GDTSpecialDownloadInfo;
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

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * The feed's and the post page's advert slots, through their helpers in a plain activity (as the
 * feed and post fragments use them): filled from the advert list, exposure and click reported,
 * the click opening the advert's target.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAdvertHelperTest {

    /**
     * A fresh directory for each test, passed to AdvertTestSupport.startApp; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private ApiServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // the feed's advert slots come from the remote config
        AdvertTestSupport.startApp(app, files.getRoot());
        // setUp fails if the positions config never arrives within ApiTestSupport.await's wait.
        assertTrue(ApiTestSupport.await(() -> !UcmManager.getInstance().getConfig(AdvertManager.CONFIG_POSITIONS).isEmpty()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    @Test
    public void feedAdvertsFillTheirSlotsOnceAndReportExposureAndClick() {
        NewsListAdvertHelper helper = new NewsListAdvertHelper(activity);
        helper.loadAdverts(true);
        // A fresh AdvertManager is asked on each poll, so the poll sees what was loaded and stored
        // rather than anything held by the helper.
        assertTrue("adverts not loaded", ApiTestSupport.await(() -> new AdvertManager(app).getAdvertDetail("NEWS_MODE", 0) != null));
        assertTrue("picture not cached", ApiTestSupport.await(() -> AdvertPicCache.toLocalUrl(server.baseUrl() + "file/ad-feed.png") != null));

        List<DynamicListBean.DataBean> feed = posts(1, 10);
        // With 10 posts and slots 2 and 8, an advert goes in at index 2 (11 items) and then at
        // index 8 (12 items). Posts 1 and 2 stay at 0 and 1, and the posts after each advert shift
        // down by one.
        helper.insertAdverts(feed, 0);

        // slots 2 and 8 of the config {"NEWS_MODE":"2,8"}
        assertEquals(12, feed.size());
        for (int slot : new int[]{2, 8}) {
            DynamicListBean.DataBean advert = feed.get(slot);
            assertEquals(3, advert.getItemType());
            assertEquals("Demo game", advert.getAuthor());
            assertEquals("Try the demo game", advert.getContent());
            assertEquals("广告", advert.getAdvertTag());
            assertEquals(server.baseUrl() + "file/ad-feed-icon.png", advert.getAvatar());
        }
        // the first advert's picture was cached with it and shows from the local file
        assertTrue(feed.get(2).getImg_urls().get(0).getUrl().startsWith("file://"));

        // the next page does not fill the same slots again
        List<DynamicListBean.DataBean> next = new ArrayList<>(feed);
        next.addAll(posts(11, 10));
        // The second page is the first page's 12 items plus posts 11 to 20, with 12 given as the
        // index where this page begins. The size staying at 22 shows that slots 2 and 8 are not
        // filled a second time.
        helper.insertAdverts(next, 12);
        assertEquals(22, next.size());

        // Exposed twice on purpose: the await below requires the server to count exactly one show
        // report for ad-feed-1.
        helper.exposeAdvert(feed.get(2));
        helper.exposeAdvert(feed.get(2));
        assertTrue("exposure not reported", ApiTestSupport.await(() -> AdvertTestSupport.reported(server, "show", "ad-feed-1") == 1));

        helper.clickAdvert(feed.get(2));
        // getNextStartedActivity takes the intent off the application's queue, so it is the one
        // this click started.
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvertTargetActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(server.baseUrl() + "?api=ad.click&id=ad-feed-1", target.getStringExtra(AdvertTargetActivity.URL_KEY));
        GDTSpecialDownloadInfo info = (GDTSpecialDownloadInfo) target.getSerializableExtra("info");
        assertEquals("Demo game", info.getName());
        assertEquals(server.baseUrl() + "file/ad-feed-icon.png", info.getIcon());
        assertTrue("click not reported", ApiTestSupport.await(() -> AdvertTestSupport.reported(server, "click", "ad-feed-1") == 1));
        // Checked again after the click, so the click must not also add a show report.
        assertEquals(1, AdvertTestSupport.reported(server, "show", "ad-feed-1"));
    }

    @Test
    public void feedSlotsStayEmptyWhenTheirAdvertsAreSwitchedOffOrNotLoaded() {
        List<DynamicListBean.DataBean> feed = posts(1, 10);
        NewsListAdvertHelper helper = new NewsListAdvertHelper(activity);
        // nothing loaded yet: the slots are left out
        helper.insertAdverts(feed, 0);
        // With no adverts loaded, nothing is inserted and the 10 posts stay 10.
        assertEquals(10, feed.size());

        helper.loadAdverts(true);
        assertTrue("adverts not loaded", ApiTestSupport.await(() -> new AdvertManager(app).getAdvertDetail("NEWS_MODE", 0) != null));
        // The stub server switches NEWS_MODE off and sync pulls the new config. The adverts
        // already loaded stay loaded, so the unchanged size below is down to the switch alone.
        server.state().setUcmConfig(AdvertManager.CONFIG_SWITCH, "{\"NEWS_MODE\":\"0\"}");
        UcmManager.getInstance().sync();
        assertTrue(ApiTestSupport.await(() -> !AdvertManager.isAdvertEnabled("NEWS_MODE")));
        helper.insertAdverts(feed, 0);
        assertEquals(10, feed.size());
    }

    @Test
    public void postPageAdvertFillsItsSlotAndOpensItsLandingPage() {
        NewsDetailAdvertHelper helper = new NewsDetailAdvertHelper(activity);
        // Null before loadAdverts: there is no advert for the post page yet.
        assertNull(helper.loadDetailItem());
        helper.loadAdverts(true);
        assertTrue("advert not loaded", ApiTestSupport.await(() -> helper.loadDetailItem() != null));
        assertTrue("picture not cached", ApiTestSupport.await(() -> AdvertPicCache.toLocalUrl(server.baseUrl() + "file/ad-detail.png") != null));

        DynamicListBean.DataBean advert = helper.loadDetailItem();
        assertEquals(3, advert.getItemType());
        assertEquals("Demo shop", advert.getAuthor());
        assertEquals("Open the demo shop", advert.getContent());
        // The picture URL points at the locally cached file, not at the server.
        assertTrue(advert.getImg_urls().get(0).getUrl().startsWith("file://"));

        helper.exposeAdvert(advert);
        assertTrue("exposure not reported", ApiTestSupport.await(() -> AdvertTestSupport.reported(server, "show", "ad-detail-1") == 1));
        helper.clickAdvert(advert);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvertWebViewActivity.class.getName(), page.getComponent().getClassName());
        // Unlike the feed advert, this click opens the web view with the advert's page URL instead
        // of the target activity with a click URL.
        assertEquals(server.baseUrl() + "page/ad-detail", page.getStringExtra("VIEWTEMPLET_PARAM_WEBURL"));
        assertTrue("click not reported", ApiTestSupport.await(() -> AdvertTestSupport.reported(server, "click", "ad-detail-1") == 1));
    }

    /**
     * Builds count posts with ids first to first+count-1; for example, posts(11, 10) gives ids 11
     * to 20. No other field is set.
     */
    private static List<DynamicListBean.DataBean> posts(int first, int count) {
        List<DynamicListBean.DataBean> list = new ArrayList<>();
        for (int i = first; i < first + count; i++) {
            DynamicListBean.DataBean post = new DynamicListBean.DataBean();
            post.setId(String.valueOf(i));
            list.add(post);
        }
        return list;
    }
}
