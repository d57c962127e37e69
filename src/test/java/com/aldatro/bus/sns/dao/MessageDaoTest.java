package com.aldatro.bus.sns.dao;

import static org.junit.Assert.assertEquals;

import com.aldatro.bus.sns.bean.UnReadMessageBaseBean;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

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
    public void commentOnAPostRaisesItsAuthorsUnreadCount() {
        DaoResults results = new DaoResults();
        DaoResults.login(server, "13800000003");
        CommentDao comments = new CommentDao();
        comments.setListener(results);
        comments.sendComment(1, "test", "1002", "0", "0", "0", "Lovely colours", false, false);
        results.await(1);

        DaoResults.login(server, "13800000001");
        MessageDao messages = new MessageDao();
        messages.setListener(results);
        messages.loadUnreadMessage(2, "test", false);
        UnReadMessageBaseBean unread = results.await(2);

        assertEquals("2", unread.getData().getUn_read());
    }
}
