/*
 * Runs DeviceIdManager.init twice as two app starts and checks that the id made by the first start
 * is read back by the second. The id is checked both in AppGlobals and in the user provider.
 * Before each start, newProcess restores the private static store keys by reflection and clears
 * the id held in AppGlobals. Robolectric keeps statics within a run, so without this the second
 * init would see keys already changed by the first.
 */
package com.evvenix.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.evvenix.AppGlobals;
import com.evvenix.base.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {

    /** A new process starts with the store keys as declared; init adds the "_self" suffix once. */
    private static void newProcess() throws Exception {
        // Each pair is a DeviceIdManager field name and the value it is declared with.
        String[][] keys = {{"PREF_KEY", "device_id"}, {"SETTINGS_KEY", "zhangyoubaoId"}, {"FILE_KEY", "device_id"}};
        for (String[] key : keys) {
            Field field = DeviceIdManager.class.getDeclaredField(key[0]);
            field.setAccessible(true);
            field.set(null, key[1]);
        }
        // Clearing the cached id makes init take it from the stores or make a new one, rather than
        // find it already set.
        AppGlobals.getInstance().setDeviceId(null);
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptForTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);

        newProcess();
        new DeviceIdManager().init(app);
        String made = AppGlobals.getInstance().getDeviceId();
        assertFalse(TextUtils.isEmpty(made));
        // Without this idle, the second init would find nothing stored and make a different id.
        shadowOf(Looper.getMainLooper()).idle(); // the stores are written on the main thread

        newProcess();
        new DeviceIdManager().init(app);
        // An equal id shows that the second start read the stored id instead of making one.
        assertEquals(made, AppGlobals.getInstance().getDeviceId());
        assertEquals(made, AppManager.getInstance().getUserProvider().getDeviceId());
    }
}
