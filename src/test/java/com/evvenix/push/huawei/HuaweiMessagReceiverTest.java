/*
 * Hands HuaweiMessagReceiver a registration intent of the kind the push agent sends: an
 * ACTION_REGISTRATION intent with the token as UTF-8 bytes in EXTRA_TOKEN and a belongId extra.
 * The test then checks every place the token lands. These are a report sent to the server under
 * REPORT_TOKEN_API with status "1", the static PushCommon.deviceToken, and the user provider's
 * KEY_TOKEN value. The report arrives asynchronously, so the test waits on the server's report
 * list first.
 */
package com.evvenix.push.huawei;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.evvenix.base.AppManager;
import com.evvenix.push.PushCommon;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.huawei.android.pushagent.PushReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HuaweiMessagReceiverTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The token Huawei's push service issues is kept on the device and reported to the server. */
    @Test
    public void aNewTokenIsStoredAndReportedToTheServer() {
        new HuaweiMessagReceiver().onReceive(app, new Intent(PushReceiver.ACTION_REGISTRATION)
                .putExtra(PushReceiver.EXTRA_TOKEN, "hw-token-1".getBytes(StandardCharsets.UTF_8))
                .putExtra("belongId", "10"));

        // Runs the main looper until the server has a report. reports.get(0) assumes the first
        // report is the token one.
        ApiTestSupport.await(() -> !server.state().reports.isEmpty());
        Map<String, String> report = server.state().reports.get(0);
        assertEquals(PushCommon.REPORT_TOKEN_API, report.get("api"));
        assertEquals("1", report.get("params[status]"));
        assertEquals("hw-token-1", report.get("params[device_token]"));
        assertEquals("hw-token-1", PushCommon.deviceToken);
        assertEquals("hw-token-1", AppManager.getInstance().getUserProvider().getStoredValue("KEY_TOKEN"));
    }
}
