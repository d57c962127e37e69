/*
 * Calls RxRequest's Flowables against a fresh API server. verifyCode reads the code the server
 * issued for the phone, so a test can send the right one or a different one. tearDown destroys rx
 * before the server stops.
 */
package com.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;
import com.network.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import io.reactivex.Flowable;

@RunWith(RobolectricTestRunner.class)
public class RxRequestTest {

    private static final String PHONE = "13900001234";

    private ApiServer server;
    private final RxRequest rx = new RxRequest();

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
    }

    @After
    public void tearDown() {
        rx.destroy();
        server.stop();
    }

    /** Subscribes and waits for the one item or the error; returns the item, or the error. */
    private static Object result(Flowable<?> flowable) {
        final List<Object> got = new ArrayList<>();
        flowable.subscribe(got::add, got::add);
        assertTrue(ApiTestSupport.await(() -> !got.isEmpty()));
        return got.get(0);
    }

    @Test
    public void verifyCodeLoginYieldsUserAndToken() {
        // A code must be requested first; otherwise verifyCode(PHONE) has nothing to return.
        result(rx.getVerificationCode(PHONE, null, "1"));
        Object reply = result(rx.loginWithPhone(PHONE, server.verifyCode(PHONE), "1"));

        UserBean user = (UserBean) reply;
        assertEquals("200", user.getCode());
        assertEquals(PHONE, user.getData().getUserInfo().getPhone());
        assertFalse(TextUtils.isEmpty(user.getData().getUserInfo().getAccessToken()));
    }

    @Test
    public void wrongCodeEndsWithTheServersVolleyError() {
        result(rx.getVerificationCode(PHONE, null, "1"));
        // Sends a code other than the issued one: an issued "000000" gives "111111", and anything
        // else gives "000000". The server's refusal surfaces as a VolleyError carrying error code
        // 705.
        Object reply = result(rx.loginWithPhone(PHONE, "000000".equals(server.verifyCode(PHONE)) ? "111111" : "000000", "1"));

        assertTrue(reply instanceof VolleyError);
        assertEquals("705", ((VolleyError) reply).getmErrorCode());
    }
}
