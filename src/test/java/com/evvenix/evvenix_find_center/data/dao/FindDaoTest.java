/*
 * Starts the local ApiServer before each test and stops it after, then calls FindDao.getDetail and
 * waits for the listener. onFindData adds each delivered list to a shared list, and onError
 * throws, so a failed load fails the test. The assertions expect two types, two tools in the first
 * type, and tool URLs that contain the server's base URL.
 */
package com.evvenix.evvenix_find_center.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/** The find detail page's tool types come from the server (the stand-in's seed has two). */
@RunWith(RobolectricTestRunner.class)
public class FindDaoTest {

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
    public void detailListLoadsFromTheServer() {
        final List<List<FindBean>> lists = new ArrayList<>();
        FindDao dao = new FindDao();
        dao.setFindDaoListener(new FindDao.FindDaoListener() {
            @Override
            public void onFindData(List<FindBean> findData) {
                lists.add(findData);
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError("find detail failed", error);
            }
        });
        dao.getDetail();

        // The load completes asynchronously, so the test waits through ApiTestSupport.await until
        // the first list arrives instead of checking right after getDetail.
        assertTrue(ApiTestSupport.await(() -> !lists.isEmpty()));
        assertEquals(2, lists.get(0).size());
        assertEquals(2, lists.get(0).get(0).getTools().size());
        assertTrue(lists.get(0).get(0).getTools().get(0).getUrl().contains(server.baseUrl()));
    }
}
