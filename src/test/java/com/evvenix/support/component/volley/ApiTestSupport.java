package com.evvenix.support.component.volley;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvenix.AppGlobals;
import com.evvenix.base.ServerConfig;
import com.evvenix.support.component.volley.dao.CheckClockManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * For DAO tests: starts the API stand-in on a free loopback port, points every server of the app
 * at it, sets up AppGlobals with the Robolectric application and waits for answers on the main
 * looper. Use from a Robolectric test: {@code server = ApiTestSupport.start();} in @Before,
 * {@code server.stop();} in @After, {@code ApiTestSupport.await(() -> done)} to wait.
 */
public final class ApiTestSupport {

    private static final long TIMEOUT_MS = 10000;

    private ApiTestSupport() {
    }

    /** Starts the stand-in with fresh seed data and points the app at it (clock offset 0). */
    public static ApiServer start() {
        ApiServer server = ApiServer.start(0);
        pointAt(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.init(app);
        new CheckClockManager(app);
        CheckClockManager.saveDiffTime(app, 0);
        freshRemoteConfig();
        return server;
    }

    /**
     * Drops the remote-config singleton, as a new process starts without one: Robolectric keeps
     * statics between tests, while each test starts with empty preferences, so a version synced
     * by an earlier test would make the next one ignore the server's config.
     */
    public static void freshRemoteConfig() {
        try {
            java.lang.reflect.Field self = com.evvenix.support.lib.ucm.UcmManager.class.getDeclaredField("sSelf");
            self.setAccessible(true);
            self.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points every server the app talks to at the base URL, as GameApplication does for an environment. */
    public static void pointAt(String base) {
        ServerConfig.setServerName(base);
        ServerConfig.setUcmServer(base);
        ServerConfig.setUserServer(base);
        ServerConfig.setUploadServer(base);
        ServerConfig.setLuaVideoServer(base);
        ServerConfig.setAdvertServer(base);
        ServerConfig.setReportUrl(base);
    }

    /**
     * Runs the main looper until the condition holds; false if it still does not after 10 s.
     */
    public static boolean await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
