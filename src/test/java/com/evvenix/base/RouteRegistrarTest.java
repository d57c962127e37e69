/*
 * Checks RouteRegistrar as AppManager's router. setUp registers route 14 in the pages map and
 * route 2 in the activities map, both to BaseActivity. It installs the registrar with setUserCache
 * and builds an activity whose shadow records started intents. Tests open routes directly, for a
 * result, or through getActivityRouter, and check that unknown ids start nothing.
 */
package com.evvenix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenix.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RouteRegistrarTest {

    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        // As the application registers its routes at start: pages and activities, one router.
        HashMap<Integer, Class> pages = new HashMap<>();
        HashMap<Integer, Class> activities = new HashMap<>();
        // Ids 14 and 2 go into different maps, and both are opened with openPage, so a route is
        // found in either map.
        pages.put(14, BaseActivity.class);
        activities.put(2, BaseActivity.class);
        AppManager.getInstance().setUserCache(new RouteRegistrar());
        AppManager.getInstance().getUserCache().registerRoutes(pages, activities);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void opensTheActivityRegisteredForARouteWithItsBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://127.0.0.1/page");
        // Route 2 is in the activities map; the bundle's extras must be carried onto the started
        // intent.
        AppManager.getInstance().getUserCache().openPage(activity, 2, bundle);

        Intent started = shadow.getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", started.getStringExtra("url"));

        // The settings entry opens route 14 through the same router under its other name.
        AppManager.getInstance().getActivityRouter().openPage(activity, 14, new Bundle());
        assertEquals(BaseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensARouteForAResult() {
        Bundle bundle = new Bundle();
        bundle.putString("id", "42");
        // Request code 801 must reach the started-for-result intent unchanged, together with the
        // bundle's extras.
        AppManager.getInstance().getUserCache().openPageForResult(activity, 14, bundle, 801);

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(801, started.requestCode);
        assertEquals(BaseActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("42", started.intent.getStringExtra("id"));
    }

    @Test
    public void anUnregisteredRouteOpensNothing() {
        RouteRegistrar router = AppManager.getInstance().getUserCache();
        // Ids 3 and 16 are in neither map; 16 is opened with a null bundle, and that must not
        // throw.
        router.openPage(activity, 3, new Bundle());
        router.openPageForResult(activity, 16, null, 1);

        // getModule returns null for an id that has no registration.
        assertNull(router.getModule(3));
        assertNull(shadow.getNextStartedActivity());
        assertNull(shadow.getNextStartedActivityForResult());
        // The match pages have a router of their own, with nothing registered in this app.
        AppManager.getInstance().getDataStore().openPage(activity, 2, null);
        assertNull(shadow.getNextStartedActivity());
    }
}
