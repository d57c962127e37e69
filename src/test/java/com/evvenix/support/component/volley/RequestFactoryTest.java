/*
 * Runs ApiRequests against a local ApiServer that each test starts in setUp and stops in tearDown,
 * and checks where the replies land. request sends one call named by the "api" parameter. It then
 * waits through ApiTestSupport.await until either listener has fired. The listeners write into the
 * responses buffer and the error field, which the test methods inspect afterwards. Stopping the
 * server in tearDown lets the next test start its own.
 */
package com.evvenix.support.component.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvenix.support.component.volley.dao.CheckClockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    private ApiServer server;

    /**
     * Collects each successful body, so an empty buffer after request means only the error path
     * ran.
     */
    private final StringBuilder responses = new StringBuilder();

    private VolleyError error;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void request(String api) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", api);
        ApiRequests.requestApi(params, "RequestFactoryTest", new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                responses.append(response);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                error = e;
            }
        }, false);
        // The condition accepts either outcome, so one helper serves both success and error tests.
        // If await returns false the test fails here, before a null error can reach the
        // assertions.
        assertTrue(ApiTestSupport.await(() -> error != null || responses.length() > 0));
    }

    /** A reply with another code than "200" goes to the error listener with the server's code and message. */
    @Test
    public void otherCodeReachesErrorListenerWithServerCodeAndMessage() {
        request("no.such.method");

        assertEquals("", responses.toString());
        assertEquals("404", error.getmErrorCode());
        assertEquals("unknown api method: no.such.method", error.getmErrorMsg());
    }

    /** A request whose time is far off the server clock gets 1021, and the clock offset is reset from check_timestamp. */
    @Test
    public void code1021ResetsClockFromCheckTimestamp() {
        // Stores a clock difference of -100000, so the request's time is far from the server's;
        // that gap is what draws code 1021.
        CheckClockManager.saveDiffTime(RuntimeEnvironment.getApplication(), -100000);

        request("ads.get");

        assertEquals("1021", error.getmErrorCode());
        assertEquals("", responses.toString());
        // Compares the corrected clock with the local one in seconds. After the reset it must be
        // within 5 of zero, rather than carrying the stored -100000.
        long offset = CheckClockManager.getRightTime() - System.currentTimeMillis() / 1000;
        assertFalse("offset " + offset, Math.abs(offset) > 5);
    }
}
