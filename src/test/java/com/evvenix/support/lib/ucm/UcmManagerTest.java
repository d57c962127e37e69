/*
 * Checks that UcmManager.init first loads the config kept in default shared preferences. It then
 * replaces that config with the local ApiServer's only when the server's version is higher.
 * storeConfig writes the JSON under "UCM" together with the running app version code. Each test
 * starts its own server in setUp and stops it in tearDown.
 */
package com.evvenix.support.lib.ucm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.evvenix.AppConstants;
import com.evvenix.support.component.volley.ApiCommonHandler;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/** The stand-in's seed config is version 3 with g_push_only_by_getui = "1". */
@RunWith(RobolectricTestRunner.class)
public class UcmManagerTest {

    private static final String KEY = UcmManager.CONFIG_PUSH_ONLY_BY_GETUI;

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A config stored by an earlier run, as UcmManager stores it. */
    private void storeConfig(int version, String value) {
        // Also records the running versionCode under ucm_by_app_version next to the JSON. commit
        // writes both synchronously, before init reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("UCM", "{\"code\":\"200\",\"data\":{\"version\":\"" + version
                        + "\",\"config\":{\"" + KEY + "\":\"" + value + "\"}}}")
                .putInt("ucm_by_app_version", AppConstants.versionCode)
                .commit();
    }

    @Test
    public void newerServerConfigReplacesTheStoredOne() {
        storeConfig(1, "0");
        final UcmManager ucm = UcmManager.getInstance();
        ucm.init(app);
        // The stored "0" is visible straight after init, before any reply has arrived.
        assertEquals("0", ucm.getConfig(KEY));

        // Stored version 1 is below the server's 3, so the fetched value replaces the stored one
        // both in memory and in preferences.
        assertTrue(ApiTestSupport.await(() -> "1".equals(ucm.getConfig(KEY))));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("UCM", "")
                .contains("\"version\":\"3\""));
    }

    @Test
    public void olderServerConfigIsIgnored() {
        storeConfig(5, "0");
        final UcmManager ucm = UcmManager.getInstance();
        ucm.init(app);
        // every ucm reply sets secretMaxBytes again, so it marks the reply's arrival
        ApiCommonHandler.secretMaxBytes = 0;

        // Only once the reply has arrived does the unchanged value show that the server's version
        // 3 lost to the stored 5.
        assertTrue(ApiTestSupport.await(() -> ApiCommonHandler.secretMaxBytes != 0));
        assertEquals("0", ucm.getConfig(KEY));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("UCM", "")
                .contains("\"version\":\"5\""));
    }
}
