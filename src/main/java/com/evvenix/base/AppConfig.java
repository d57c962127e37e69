package com.evvenix.base;

import android.app.Application;

import com.evvenix.utils.AssetReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration file, assets/config/appConfig.json (servers per environment, app
 * name and path, switches).
 */
public class AppConfig {

    private static final String CONFIG_FILE = "appConfig.json";

    private final Application application;

    public AppConfig(Application application) {
        this.application = application;
    }

    /** The parsed file, or an empty object when it is missing or not JSON. */
    public JSONObject getConfig() {
        try {
            return new JSONObject(AssetReader.readConfigFile(application, CONFIG_FILE));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
