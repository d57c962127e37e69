/*
 * For each VersionEnum, compares a version number saved in the "version_manager" shared
 * preferences with the one in the version JSON read through AssetReader; keyOf gives the key used
 * in both places. hasUpdate caches the last comparison for one key, and saveVersion clears that
 * cache. The context comes from AppGlobals when the singleton is first built, so AppGlobals must
 * already hold it.
 */
package com.evvenix.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvenix.AppGlobals;
import com.evvenix.utils.AssetReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理版本信息
 */
public class VersionManager {

    private static VersionManager instance;
    private static final String PREF_NAME = "version_manager";
    private static final String TRUE_VALUE = "1";
    private static final String FALSE_VALUE = "0";
    private static final String VALUE_KEY = "version_value";

    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }

        return instance;
    }

    /**
     * "" means nothing is cached; otherwise it holds "1" or "0" from compareVersion, valid for
     * cachedKey.
     */
    private String cachedResult = "";

    private VersionEnum cachedKey;

    private Context context;

    public VersionManager() {
        context = AppGlobals.getInstance().getContext();
    }

    /**
     * 保存版本号
     */
    public void saveVersion(VersionEnum key, String version) {
        // Clears the cached flag so the next hasUpdate compares against the new saved version.
        cachedResult = "";

        try {
            SharedPreferences config = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = config.edit();
            editor.putString(keyOf(key), version);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so getSavedVersion sees the value right away.
            editor.apply();
        } catch (Exception e) {

        }
    }

    /**
     * 获取保存的版本号
     */
    public String getSavedVersion(VersionEnum key) {
        // Returns "" when nothing is saved or the read throws.
        String version = "";
        try {
            SharedPreferences config = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            version = config.getString(keyOf(key), "");
        } catch (Exception e) {

        }

        return version;
    }

    /**
     * 获取最新的版本号
     */
    public String getLatestVersion(VersionEnum keyEnum) {
        // Yields the larger of the bundled and saved numbers as text, so bundled 5 and saved 7
        // give "7". It yields "" if either value fails to parse.
        return compareVersion(keyEnum, VALUE_KEY);
    }

    /**
     * 是否发生了版本更新
     */
    public boolean hasUpdate(VersionEnum key) {
        // Recomputes when the cache is empty or a different key is asked for, so alternating keys
        // recompute on every call.
        if (TextUtils.isEmpty(cachedResult) || key != cachedKey) {
            cachedResult = compareVersion(key, "");
            cachedKey = key;
        }

        // Any result other than "0" counts as an update, including "" from a failed parse.
        return !FALSE_VALUE.equals(cachedResult);
    }

    /**
     * 比较版本号
     */
    public String compareVersion(VersionEnum key, String separator) {
        // Only a separator equal to VALUE_KEY selects numeric output; any other value returns the
        // "1"/"0" flag.
        String localVersion = getSavedVersion(key);
        String jsonStr = AssetReader.readVersionJson(context);
        JSONObject jsonObject = null;

        try {
            // Invalid JSON leaves jsonObject null, and the bundled version then counts as 0.
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        String result = "";

        try {
            String version = "0";
            if (jsonObject != null) {
                // optString returns an empty string for a missing key, which the next check turns
                // into 0.
                version = jsonObject.optString(keyOf(key));
            }
            if (TextUtils.isEmpty(version)) {
                version = "0";
            }
            if (TextUtils.isEmpty(localVersion)) {
                localVersion = "0";
            }
            // Non-integer text such as "1.2" throws NumberFormatException, which is caught below
            // and leaves result empty.
            long packVersion = Long.parseLong(version);
            long localVersionNumber = Long.parseLong(localVersion);

            // Equal numbers count as newer: bundled 5 against saved 5 gives "1", while bundled 4
            // against saved 5 gives "0".
            if (packVersion >= localVersionNumber) {
                if (VALUE_KEY.equals(separator)) {
                    result += packVersion;
                } else {
                    result = TRUE_VALUE;
                }
            } else {
                if (VALUE_KEY.equals(separator)) {
                    result += localVersionNumber;
                } else {
                    result = FALSE_VALUE;
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    public String keyOf(VersionEnum key) {
        String temp = "";

        // A null key throws NullPointerException at the switch.
        switch (key) {
            case DATA_VERSION:
                temp = "packdata_version";
                break;
            case VIDEO_VERSION:
                temp = "";
                break;
            case LUA_VERSION:
                temp = "lua_version";
                break;
            case DOLIT_SCRIPT_VERSION:
                temp = "dolit_version";
                break;
        }

        return temp;
    }

}
