package com.evvenix.support.component.volley.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;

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
public class GameDaoTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A DAO request goes to the stand-in and its "200" reply reaches onStart, then onSuccess. */
    @Test
    public void replyWithCode200ReachesOnSuccess() {
        final List<String> calls = new ArrayList<>();
        final BaseBean[] bean = new BaseBean[1];
        final VolleyError[] error = new VolleyError[1];
        GameDao dao = new GameDao(RuntimeEnvironment.getApplication());
        dao.setListener(new AdvertDataListener() {
            @Override
            public void onStart(int requestId) {
                calls.add("start " + requestId);
            }

            @Override
            public void onSuccess(int requestId, BaseBean b) {
                calls.add("success " + requestId);
                bean[0] = b;
            }

            @Override
            public void onError(VolleyError e, int requestId) {
                calls.add("error " + requestId);
                error[0] = e;
            }
        });

        dao.getHeroAdvertList(new HashMap<String, String>(), 7, false, "GameDaoTest");

        assertTrue(ApiTestSupport.await(() -> calls.size() == 2));
        assertEquals("[start 7, success 7]", calls.toString());
        assertNull(error[0]);
        assertEquals("200", bean[0].getCode());
    }
}
