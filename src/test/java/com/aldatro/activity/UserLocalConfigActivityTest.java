/*
 * Checks that the local-config screen prints either the remote config or the push client id,
 * chosen by the int extra it is started with. Each test starts its own server, waits for the
 * remote config to sync, then builds the screen through shown() and reads the text of its content
 * view.
 */
package com.aldatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.aldatro.R;
import com.evvenix.push.GetuiReceiveService;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.lib.ucm.UcmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserLocalConfigActivityTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        // A new server for each test, stopped in tearDown.
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the screen with the given type and returns the text it shows, so each call builds a
     * new activity.
     */
    private String shown(int type) {
        Intent intent = new Intent(app, UserLocalConfigActivity.class).putExtra("extra_config_type", type);
        UserLocalConfigActivity activity = Robolectric.buildActivity(UserLocalConfigActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.content_view)).getText().toString();
    }

    /** Type 0 lists the remote config synced from the server, sorted by key; type 1 the push client id. */
    @Test
    public void showsTheRemoteConfigAndThePushId() {
        UcmManager.getInstance().init(app);
        // The sync is asynchronous, so this waits until a known key has arrived from the server.
        assertTrue(ApiTestSupport.await(() -> "1".equals(UcmManager.getInstance().getConfig("g_push_only_by_getui"))));
        String config = shown(UserLocalConfigActivity.TYPE_UCM_CONFIG);
        // Each entry prints as "key : value" followed by a blank line.
        assertTrue(config, config.contains("f_advert_splash_time : 3\n\n"));
        // Keys are listed in sorted order, so f_ comes before g_.
        assertTrue(config.indexOf("f_advert_splash_time") < config.indexOf("g_push_only_by_getui"));

        // Delivering a client id through the push receive service is what makes the push-id view
        // show it.
        Robolectric.buildService(GetuiReceiveService.class).create().get().onReceiveClientId(app, "cid-42");
        assertEquals("Getui Cid : cid-42\n", shown(UserLocalConfigActivity.TYPE_GETUI));
    }
}
