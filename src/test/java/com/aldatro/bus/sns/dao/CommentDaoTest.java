package com.aldatro.bus.sns.dao;

import static org.junit.Assert.assertEquals;

import com.aldatro.bus.sns.bean.FirstCommentListBean;
import com.aldatro.bus.sns.bean.SendCommentBean;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommentDaoTest {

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
    public void addedCommentIsListedFirstUnderThePost() {
        DaoResults.login(server, "13800000003");
        DaoResults results = new DaoResults();
        CommentDao dao = new CommentDao();
        dao.setListener(results);

        dao.sendComment(1, "test", "1001", "0", "0", "0", "Where was this taken?", false, false);
        SendCommentBean sent = results.await(1);
        dao.getFirstCommentList(2, "test", "1001", "0", 0, false);
        FirstCommentListBean list = results.await(2);

        assertEquals(sent.getData().getId(), list.getData().get(0).getId());
        assertEquals("Where was this taken?", list.getData().get(0).getContent());
    }
}
