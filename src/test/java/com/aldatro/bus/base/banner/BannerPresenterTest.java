/*
 * Checks that the banner presenter loads the banners of one alias from a per-test server and
 * passes the parsed BannerListBean to its callback. The callback only collects replies, and the
 * test polls until one arrives before checking the count and the first jump target.
 */
package com.aldatro.bus.base.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatro.bus.base.bean.BannerListBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BannerPresenterTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeBannersOfTheAliasReachTheCallback() {
        // final, so the anonymous callback can add to it.
        final List<BaseBean> loaded = new ArrayList<>();
        BannerPresenter presenter = new BannerPresenter();
        presenter.setCallback(new BannerCallback() {
            @Override
            public void onBannerLoaded(BaseBean data) {
                loaded.add(data);
            }
        });

        // The second argument is false, and the reply reaches the callback asynchronously.
        presenter.loadBanner("indexFlashBox", false);

        // Polls until the callback has run at least once; a reply that never comes fails here.
        assertTrue(ApiTestSupport.await(() -> !loaded.isEmpty()));
        BannerListBean banners = (BannerListBean) loaded.get(0);
        assertEquals(2, banners.getData().size());
        assertEquals("show://news?id=1001&type=0", banners.getData().get(0).getJump_content());
    }
}
