/*
 * Checks which push service PushInitHelper and PushCommon drive. Robolectric shadows replace the
 * Xiaomi and Getui push clients with methods that append a short line to the shared calls list,
 * and each test compares that list in order. setUp clears the list, drops the UcmManager singleton
 * and the ROM root, starts the API server and makes a fresh UserSessionManager the app's user
 * provider. Tests then vary the g_push_default and g_push_only_by_getui keys through
 * loadRemoteConfig, the signed-in user through signIn and the ROM through miuiDevice. Registration
 * is checked through init, and alias binding through PushCommon's calls.
 */
package com.evvenix.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.evvenix.base.AppManager;
import com.evvenix.bean.BusUserBean;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.lib.ucm.UcmManager;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

/**
 * Registering for push as MainActivity does (callbacks, then init) and binding the alias as login
 * and logout do. The push SDKs' calls are recorded by shadows; the remote config comes from the
 * API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushInitHelperTest.RecordingMiPushClient.class, PushInitHelperTest.RecordingPushManager.class,
        PushInitHelperTest.DeviceRoot.class},
        instrumentedPackages = {"com.xiaomi.mipush.sdk", "com.igexin.sdk"})
public class PushInitHelperTest {

    // Static so the static shadow methods can append to it. It outlives each test, so setUp clears
    // it, and tests with several steps clear it between them so each assertion sees only its own
    // step.
    static final List<String> calls = new ArrayList<>();

    private ApiServer server;
    private Application app;
    private UserSessionManager session;

    // Config lists com.xiaomi.mipush.sdk as instrumented, so these static methods run in place of
    // MiPushClient's own. No real registration happens, and each call leaves one line naming the
    // action and, for aliases, the alias.
    @Implements(MiPushClient.class)
    public static class RecordingMiPushClient {
        @Implementation
        protected static void registerPush(Context context, String appId, String appKey) {
            calls.add("xiaomi register");
        }

        @Implementation
        protected static void unregisterPush(Context context) {
            calls.add("xiaomi unregister");
        }

        @Implementation
        protected static void setAlias(Context context, String alias, String category) {
            calls.add("xiaomi alias " + alias);
        }

        @Implementation
        protected static void unsetAlias(Context context, String alias, String category) {
            calls.add("xiaomi unalias " + alias);
        }
    }

    // PushManager's methods are instance methods, so the shadow methods are too. Each records its
    // action, with the simple name of any service class passed, so a test can check which classes
    // were handed to the SDK.
    @Implements(PushManager.class)
    public static class RecordingPushManager {
        @Implementation
        protected void initialize(Context context, Class<?> userServiceClass) {
            calls.add("getui init " + userServiceClass.getSimpleName());
        }

        @Implementation
        protected void registerPushIntentService(Context context, Class<?> intentServiceClass) {
            calls.add("getui intent service " + intentServiceClass.getSimpleName());
        }

        @Implementation
        protected void stopService(Context context) {
            calls.add("getui stop");
        }

        @Implementation
        protected boolean bindAlias(Context context, String alias) {
            calls.add("getui alias " + alias);
            // The assertions read only the recorded lines, not this result.
            return false;
        }

        @Implementation
        protected boolean unBindAlias(Context context, String alias, boolean isSelf) {
            // isSelf is recorded as well, and the logout check expects it to be true.
            calls.add("getui unalias " + alias + " " + isSelf);
            return false;
        }
    }

    /** The device's system root, whose build.prop tells the ROM; a test may point it at a MIUI one. */
    @Implements(Environment.class)
    public static class DeviceRoot {
        /**
         * Null gives the usual /system root. The field is static, so setUp resets it; otherwise a
         * MIUI root set by one test would reach the next.
         */
        static File root;

        @Implementation
        protected static File getRootDirectory() {
            return root != null ? root : new File("/system");
        }
    }

    @Before
    public void setUp() throws Exception {
        calls.clear();
        // a fresh process: no remote config version taken yet
        Field ucm = UcmManager.class.getDeclaredField("sSelf");
        ucm.setAccessible(true);
        ucm.set(null, null);
        // Every test starts on a non-MIUI root until it calls miuiDevice.
        DeviceRoot.root = null;
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // The session is the user provider, so signIn, PushCommon and getValidUserId all reach the
        // same user. tearDown clears it so a signed-in user does not carry into the next test.
        AppManager.getInstance().init(app);
        session = new UserSessionManager(app);
        AppManager.getInstance().setUserProvider(session);
    }

    @After
    public void tearDown() {
        session.clearUserSession();
        server.stop();
    }

    /** Remote config as the app gets it from the server at start. */
    private void loadRemoteConfig(String... keyValues) {
        // Arguments are read as key, value pairs. An odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            server.state().setUcmConfig(keyValues[i], keyValues[i + 1]);
        }
        UcmManager.getInstance().init(app);
        // Only the first pair is awaited; later pairs are taken to arrive with it. With no pairs,
        // the wait is on f_switch_news_template being "1", which relies on the server's seed data.
        // For example, loadRemoteConfig("g_push_default", "1") returns once
        // getConfig("g_push_default") gives "1". The boolean from await is not checked, so after
        // 10 s the test goes on either way.
        final String key = keyValues.length > 0 ? keyValues[0] : "f_switch_news_template";
        final String value = keyValues.length > 0 ? keyValues[1] : "1";
        ApiTestSupport.await(() -> value.equals(UcmManager.getInstance().getConfig(key)));
    }

    private void signIn(String id) {
        BusUserBean.UserMasterBean user = new BusUserBean.UserMasterBean();
        user.setUserId(id);
        // The token is derived from the id, for example "tok-10003".
        user.setAccessToken("tok-" + id);
        session.setUserBean(user);
    }

    private void miuiDevice() throws Exception {
        // build.prop is written under the app's files dir with the two MIUI version keys. The
        // DeviceRoot shadow then returns that directory from Environment.getRootDirectory().
        File root = new File(app.getFilesDir(), "system");
        root.mkdirs();
        FileWriter prop = new FileWriter(new File(root, "build.prop"));
        prop.write("ro.miui.ui.version.name=V12\nro.miui.ui.version.code=10\n");
        prop.close();
        DeviceRoot.root = root;
    }

    private static void registerLikeMainActivity(Context context) {
        // Callbacks are set before init, in the order MainActivity uses. They are empty because
        // only the SDK calls are checked.
        PushInitHelper.getInstance().setPushCallback((ctx, message) -> { });
        PushInitHelper.getInstance().setTokenCallback((ctx, message) -> { });
        PushInitHelper.getInstance().init(context);
    }

    @Test
    public void anOrdinaryPhoneRegistersWithGetuiAndStopsXiaomi() {
        loadRemoteConfig();

        // With no push keys set, Getui is chosen. Xiaomi is unregistered first, then Getui starts
        // with GetuiPushService and GetuiReceiveService.
        registerLikeMainActivity(app);

        assertEquals(Arrays.asList("xiaomi unregister", "getui init GetuiPushService",
                "getui intent service GetuiReceiveService"), calls);
    }

    /** g_push_default: "0" is Getui as unset is, "1" Xiaomi (with the alias once signed in), anything else neither. */
    @Test
    public void theRemoteSwitchPicksTheService() {
        loadRemoteConfig("g_push_default", "1");
        registerLikeMainActivity(app);
        // "1" stops Getui and then registers Xiaomi. No alias is set while no one is signed in.
        assertEquals(Arrays.asList("getui stop", "xiaomi register"), calls);

        calls.clear();
        signIn("10003");
        // The same config runs init again. The signed-in id 10003 now follows the registration as
        // the Xiaomi alias.
        registerLikeMainActivity(app);
        assertEquals(Arrays.asList("getui stop", "xiaomi register", "xiaomi alias 10003"), calls);

        calls.clear();
        loadRemoteConfig("g_push_default", "0");
        registerLikeMainActivity(app);
        assertEquals(Arrays.asList("xiaomi unregister", "getui init GetuiPushService",
                "getui intent service GetuiReceiveService"), calls);

        calls.clear();
        loadRemoteConfig("g_push_default", "2");
        registerLikeMainActivity(app);
        // "2" leaves the list empty: neither service is stopped nor started.
        assertEquals(new ArrayList<String>(), calls);
    }

    /** On MIUI Xiaomi wins over the switch, unless g_push_only_by_getui is "1" (as the seed has it). */
    @Test
    public void miuiUsesXiaomiUnlessOnlyGetuiIsSet() throws Exception {
        miuiDevice();
        signIn("10003");
        loadRemoteConfig("g_push_only_by_getui", "0");
        registerLikeMainActivity(app);
        // On MIUI with the flag "0", Xiaomi is registered and aliased, but Getui is not stopped,
        // unlike the switch case that records "getui stop" first.
        assertEquals(Arrays.asList("xiaomi register", "xiaomi alias 10003"), calls);

        calls.clear();
        loadRemoteConfig("g_push_only_by_getui", "1");
        registerLikeMainActivity(app);
        // The flag "1" gives the same sequence as an ordinary phone, even though build.prop says
        // MIUI.
        assertEquals(Arrays.asList("xiaomi unregister", "getui init GetuiPushService",
                "getui intent service GetuiReceiveService"), calls);
    }

    /** Login binds the user id as alias, logout unbinds it, through the service the device uses. */
    @Test
    public void loginAndLogoutBindAndUnbindTheAlias() throws Exception {
        loadRemoteConfig();
        signIn("10003");
        // No init runs here, so PushCommon picks the service for each call from the ROM and the
        // config. unbindAlias takes the id from getValidUserId, so signIn must come first.
        PushCommon.bindAlias(AppManager.getInstance().getContext(), "10003");
        PushCommon.unbindAlias(app, AppManager.getInstance().getUserProvider().getValidUserId());
        // Unbinding through Getui passes isSelf true.
        assertEquals(Arrays.asList("getui alias 10003", "getui unalias 10003 true"), calls);

        calls.clear();
        miuiDevice();
        loadRemoteConfig("g_push_only_by_getui", "0");
        // Once the ROM is MIUI and the flag is "0", the same two calls go to Xiaomi instead.
        PushCommon.bindAlias(AppManager.getInstance().getContext(), "10003");
        PushCommon.unbindAlias(app, AppManager.getInstance().getUserProvider().getValidUserId());
        assertEquals(Arrays.asList("xiaomi alias 10003", "xiaomi unalias 10003"), calls);
    }
}
