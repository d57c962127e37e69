package com.aldatro.bus.sns.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatro.bus.base.ApiEndpoints;
import com.aldatro.bus.cache.CacheStore;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumListBean;
import com.aldatro.bus.sns.cache.AlbumSubscriptionCache;
import com.aldatro.bus.sns.cache.CacheManager;
import com.evvenix.report.bean.BooleanBean;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumDaoTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiTestSupport.start();
        CacheStore.init(RuntimeEnvironment.getApplication(), 20L * 1024 * 1024);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> ids(List<AlbumBean> albums) {
        List<String> ids = new ArrayList<>();
        for (AlbumBean album : albums) {
            ids.add(album.getId());
        }
        return ids;
    }

    @Test
    public void followedAlbumShowsInTheFollowedListAndItsCache() {
        DaoResults.login(server, "13800000003");
        DaoResults results = new DaoResults();
        AlbumDao dao = new AlbumDao();
        dao.setListener(results);

        HashMap<String, String> follow = new HashMap<>();
        follow.put("api", ApiEndpoints.followAlbum);
        follow.put("params[id]", "1");
        dao.albumAction(follow, 1, false, "test");
        BooleanBean followed = results.await(1);
        assertEquals("1", followed.getId());

        HashMap<String, String> mine = new HashMap<>();
        mine.put("params[tag_id]", "2");
        mine.put("params[last_id]", "0");
        dao.getAlbumListByFlag(mine, 2, false, "test");
        AlbumListBean list = results.await(2);

        assertTrue(ids(list.getData()).contains("1"));
        assertTrue(ids(CacheManager.getInstance().getAlbumCache()
                .getAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY)).contains("1"));
    }
}
