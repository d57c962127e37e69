/*
 * Checks that ReportManager uploads each record once when records keep arriving past its limit
 * while an upload is in flight. setUp starts the API stub, initialises AppManager and clears the
 * manager's static instance through reflection, so getInstance builds a new one. The test adds 103
 * records, waits for the first upload's answer, forces one more upload, then sums the records in
 * every report the server received.
 */
package com.aldatro.bus.sns.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        // a new process makes its own manager on this app's preferences
        Field instance = ReportManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field, so set(null, null) clears it for the class; otherwise a manager left
        // from an earlier test would be reused.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opening posts past the report limit sends each record once, not once per record added. */
    @Test
    public void recordsAddedPastTheLimitWhileAnUploadIsUnderWayAreEachSentOnce() {
        SharedPreferences records = app.getSharedPreferences("report_record", Context.MODE_PRIVATE);
        // Records post-1 to post-103. With an upload starting at the 100th, records 101 to 103
        // arrive while it is under way.
        for (int i = 1; i <= 103; i++) {
            ReportManager.getInstance().addRecord(ReportManager.TYPE_USER, ReportManager.OBJ_TYPE_SECOND, "post-" + i);
        }
        // the answer to the upload at the 100th record removes what it sent
        assertTrue(ApiTestSupport.await(() -> records.getAll().size() < 104));
        // A further upload for whatever is left; the wait below needs the preferences emptied.
        ReportManager.getInstance().upload();
        assertTrue(ApiTestSupport.await(() -> records.getAll().isEmpty()));
        int sent = 0;
        for (Map<String, String> report : server.state().reports) {
            sent += JSON.parseArray(report.get("params[data_json]")).size();
        }
        // The sum of every report's data_json array: a record sent twice would push it above 103,
        // and a lost one would leave it below.
        assertEquals(103, sent);
    }
}
