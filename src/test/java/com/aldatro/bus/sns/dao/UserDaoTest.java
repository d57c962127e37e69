package com.aldatro.bus.sns.dao;

import static org.junit.Assert.assertEquals;

import com.aldatro.bus.sns.bean.FansListBean;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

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
    public void followedUserShowsFirstAmongFollows() {
        DaoResults.login(server, "13800000003");
        DaoResults results = new DaoResults();
        UserDao dao = new UserDao();
        dao.setListener(results);

        dao.followUser(1, "test", "10002", true, false);
        results.await(1);
        dao.getFansList(2, "test", "10003", 1, "0", "0", false);
        FansListBean follows = results.await(2);

        assertEquals("10002", follows.getData().get(0).getUser_id());
    }
}
