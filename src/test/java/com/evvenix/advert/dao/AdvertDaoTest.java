/*
 * Calls AdvertDao.requestAdvertContent against the stub server and checks two outcomes. First, the
 * listener sees onStart and then onSuccess with the request id it was given, and the
 * AdvertListBean is parsed down to its materials, feeds, texts and images. Second, a position's
 * advert is kept in AdvertCacheStore, with its pictures in AdvertPicCache. setUp only points
 * AppConstants.rootPath at a fresh folder and initialises AppManager.
 */
package com.evvenix.advert.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvenix.AppConstants;
import com.evvenix.advert.activity.AdvertCacheStore;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.activity.AdvertPicCache;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.advert.bean.AdvertListBean;
import com.evvenix.advert.bean.FeedsDetailBean;
import com.evvenix.advert.bean.MaterialsDetailBean;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertDaoTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        // the advert's pictures are cached under the app's root folder once it has loaded
        AppConstants.rootPath = files.getRoot() + "/";
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashAdvertOfItsPositionReachesTheListenerInItsBean() {
        // The callbacks append to this list, and the await polls its size, so both callbacks have
        // run before the assertions read it.
        final List<String> calls = new ArrayList<>();
        // Holds the bean from onSuccess for the assertions after the wait.
        final BaseBean[] answer = new BaseBean[1];
        AdvertDao dao = new AdvertDao(RuntimeEnvironment.getApplication());
        dao.setListener(new AdvertDataListener() {
            @Override
            public void onStart(int requestId) {
                calls.add("start " + requestId);
            }

            @Override
            public void onSuccess(int requestId, BaseBean bean) {
                calls.add("success " + requestId);
                answer[0] = bean;
            }

            @Override
            public void onError(VolleyError error, int requestId) {
                // Records the error code, so a failure shows up in the order assertion rather than
                // as a bare timeout.
                calls.add("error " + requestId + " " + error.getmErrorCode());
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("params[ad_position]", "SPLASH_MODE");
        // The id 5 must come back in both the start and the success entries.
        dao.requestAdvertContent(params, "test", 5, "SPLASH_MODE");

        // Two entries mean a start and one outcome; the next line tells a success from an error.
        assertTrue("no answer", ApiTestSupport.await(() -> calls.size() == 2));
        assertEquals("[start 5, success 5]", calls.toString());
        List<AdvertDetailBean> adverts = ((AdvertListBean) answer[0]).getData();
        assertEquals(1, adverts.size());
        AdvertDetailBean splash = adverts.get(0);
        assertEquals("ad-splash-1", splash.getInt_id());
        MaterialsDetailBean material = splash.getMaterials().get(0);
        // The splash advert's first material is of the feeds type, so its feeds carry the text and
        // the picture.
        assertEquals(AdvertManager.TYPE_FEEDS, material.getType());
        FeedsDetailBean feed = material.getFeeds().get(0);
        // The text's name is the stub's label; its content is the advert title that the splash
        // tests also see on screen.
        assertEquals("标题", feed.getTxts().get(0).getName());
        assertEquals("Demo game: play now", feed.getTxts().get(0).getContent());
        // Picture URLs are absolute, built on the stub server's base URL.
        assertEquals(server.baseUrl() + "file/ad-splash.png", feed.getImgs().get(0).getUrl());
    }

    @Test
    public void firstAdvertIsKeptWithItsPicturesForLaterShowing() {
        AdvertDao dao = new AdvertDao(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<>();
        params.put("params[ad_position]", "NEWS_MODE");
        // No listener is set here; the test reads only what the dao stored.
        dao.requestAdvertContent(params, "test", 6, "NEWS_MODE");

        // The advert is stored after the response is handled, so the cache is polled rather than
        // read once.
        assertTrue("advert not kept", ApiTestSupport.await(() -> AdvertCacheStore.loadValidAdvert("NEWS_MODE") != null));
        AdvertDetailBean kept = AdvertCacheStore.loadValidAdvert("NEWS_MODE");
        assertEquals("ad-feed-1", kept.getInt_id());
        FeedsDetailBean feed = kept.getMaterials().get(0).getFeeds().get(0);
        assertEquals(2, feed.getImgs().size());
        // The second of the two pictures has a local path, so pictures beyond the first were
        // downloaded too.
        assertFalse(AdvertPicCache.getLocalPath(feed.getImgs().get(1).getUrl()).isEmpty());
    }
}
