package com.evvenix.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evvenix.utils.ActivityLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's router: pages are registered under route ids (the application registers them at
 * start) and opened by id with a Bundle of extras. An id with nothing registered opens nothing.
 * AppManager holds the one instance (getUserCache / getActivityRouter).
 */
public class RouteRegistrar {

    private final Map<Integer, Class> routes = new HashMap<>();

    /** Registers both tables (pages and activities); an id in both ends up with the second's class. */
    public void registerRoutes(Map<Integer, Class> pages, Map<Integer, Class> activities) {
        if (pages != null) {
            routes.putAll(pages);
        }
        if (activities != null) {
            routes.putAll(activities);
        }
    }

    /** The class registered for the id, or null. */
    public Class getModule(int id) {
        return routes.get(id);
    }

    /** Opens the page registered for the id with the bundle as its extras. */
    public void openPage(Context context, int id, Bundle bundle) {
        Class cls = routes.get(id);
        if (cls != null) {
            ActivityLauncher.startActivity(context, cls, bundle);
        }
    }

    /** Opens the page registered for the id for a result, delivered to onActivityResult. */
    public void openPageForResult(Activity activity, int id, Bundle bundle, int requestCode) {
        Class cls = routes.get(id);
        if (cls != null) {
            ActivityLauncher.startActivityForResult(activity, cls, bundle, requestCode);
        }
    }

    /** Copies the signed-in user's id and tokens from the user provider into AppGlobals again. */
    public void refresh() {
        AppManager manager = AppManager.getInstance();
        manager.setUserProvider(manager.getUserProvider());
    }
}
