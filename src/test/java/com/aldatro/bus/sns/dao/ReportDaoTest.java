package com.aldatro.bus.sns.dao;

import static org.junit.Assert.assertEquals;

import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ReportDaoTest {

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
    public void sharedPostIsReportedWithItsTargetAndSource() {
        DaoResults results = new DaoResults();
        ReportDao dao = new ReportDao();
        dao.setListener(results);

        dao.reportShare(1, "test", "1002", 1, 2, 1, false);
        results.await(1);

        Map<String, String> sent = server.state().reports.get(server.state().reports.size() - 1);
        assertEquals("report.shareReport", sent.get("api"));
        assertEquals("1002", sent.get("params[target_id]"));
        assertEquals("2", sent.get("params[from_source]"));
    }
}
