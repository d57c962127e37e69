package com.evvenix.advert.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.evvenix.advert.R;

import com.evvenix.AppConstants;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.support.lib.ucm.UcmManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import apistub.ApiServer;

/**
 * For advert tests: sets the app up as a fresh process would (application, root folder, remote
 * config read from the server, no adverts cached or loaded yet), since a test's JVM keeps the
 * statics of earlier tests.
 */
public final class AdvertTestSupport {

    private static final String[] POSITIONS = {"SPLASH_MODE", "NEWS_MODE", "NEWS_DETAIL_MODE", "FLASH_BOX_MODE", "BANNER_FAXIAN_MODE"};

    private AdvertTestSupport() {
    }

    /** Call after ApiTestSupport.start(); root is the test's own folder for the app's files. */
    public static void startApp(Application app, File root) {
        AppConstants.rootPath = root.getAbsolutePath() + "/";
        AppContext.appContext = app;
        AppContext.context = app;
        AppContext.application = app;
        AppManager.getInstance().init(app);
        set(AdvertCacheStore.class, "appContext", app);
        set(AdvertPicCache.class, "appContext", app);
        set(UcmManager.class, "sSelf", null);
        UcmManager.getInstance().init(app);
        AdvertManager manager = new AdvertManager(app);
        for (String position : POSITIONS) {
            manager.clearAdvert(position);
        }
    }

    /** How many advert beacons of this event (show, click) the server got for the advert. */
    public static int reported(ApiServer server, String event, String id) {
        int n = 0;
        synchronized (server.state()) {
            for (Map<String, String> one : server.state().reports) {
                if ("ad.beacon".equals(one.get("api")) && event.equals(one.get("ev")) && id.equals(one.get("id"))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The splash advert's window over the activity, or null when none is up. */
    public static View splashWindow(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.advert_root_view) != null) {
                return view;
            }
        }
        return null;
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
