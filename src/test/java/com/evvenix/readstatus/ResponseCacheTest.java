/*
 * Checks that ApiRequests.requestApi, called with true as its last argument, keeps the reply in
 * ResponseCache under the signed query URL. It then checks that the same request, made after the
 * server is stopped, is answered from there. The listeners append to the responses and errors
 * lists, which the test polls through ApiTestSupport.await.
 */
package com.evvenix.readstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvenix.base.ApiMethods;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;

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
public class ResponseCacheTest {

    private ApiServer server;

    private final List<String> responses = new ArrayList<>();

    private final List<VolleyError> errors = new ArrayList<>();

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fresh map is built for each use, so both requests and the cache-key computation see
     * identical parameters.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "web.getTabList");
        return params;
    }

    private void request() {
        // The tag string and the final true, which turns on caching for this request, are the same
        // on both calls.
        ApiRequests.requestApi(params(), "ResponseCacheTest", new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                responses.add(response);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                errors.add(e);
            }
        }, true);
    }

    /** A cached request's reply is stored, and the same request is then answered from the cache without the server. */
    @Test
    public void cachedReplyAnswersTheSameRequestWithoutTheServer() {
        request();
        assertTrue(ApiTestSupport.await(() -> responses.size() == 1));
        // The key is the query URL built from ApiMethods.secretKey and the same params. A
        // different params map would give a different URL and find nothing.
        String url = ApiRequests.buildQueryUrl(ApiMethods.secretKey, params());
        assertEquals(responses.get(0), ResponseCache.getCachedResponse(url, RuntimeEnvironment.getApplication()));

        // With the server down, a second reply can only come from the cache.
        server.stop();
        request();

        assertTrue(ApiTestSupport.await(() -> responses.size() == 2));
        assertEquals(responses.get(0), responses.get(1));
        // An empty errors list shows that no failure reached the error listener on the second
        // call.
        assertTrue(errors.isEmpty());
    }
}
