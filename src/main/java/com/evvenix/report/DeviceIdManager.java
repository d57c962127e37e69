/*
 * Resolves a persistent device id at startup and mirrors it across three stores: a system settings
 * entry, default shared preferences and a file written through AssetCopier. init reads the stores
 * through readStoredDeviceId, and if none holds a value it either creates an id locally or asks
 * the server, depending on AppConstants.isSupported(). Whichever id is found or obtained is pushed
 * into the user provider and AppGlobals, and saveDeviceId copies it into the other stores. The
 * writes are posted through a Handler on the calling thread. init must set context before any read
 * or save.
 */
package com.evvenix.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.evvenix.AppConstants;
import com.evvenix.AppGlobals;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.report.bean.DeviceBean;
import com.evvenix.report.request.DeviceIdDao;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.AppInfo;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.CryptoUtils;
import com.evvenix.utils.Logger;

import java.util.HashMap;
import java.util.UUID;

public class DeviceIdManager {
    /**
     * These key names are not final: init appends SELF_SUFFIX to all three when
     * AppConstants.isSupported() is true, so self-mode ids are stored under keys separate from the
     * others.
     */
    private static String PREF_KEY = "device_id";
    private static String SETTINGS_KEY = "zhangyoubaoId";
    private static String FILE_KEY = "device_id";

    private static final String EMPTY = "";
    private static final String SELF_SUFFIX = "_self";
    private static final String WIFI_TYPE = "WIFI";

    /**
     * storeType codes for saveDeviceId, each naming the stores to write; any code outside 0 to 3
     * writes nothing.
     */
    private static final int STORE_ALL = 0;
    private static final int STORE_PREFS_AND_FILE = 1;
    private static final int STORE_SETTINGS_AND_PREFS = 2;
    private static final int STORE_SETTINGS_AND_FILE = 3;

    /**
     * Created on the first getInstance call, under a lock on the class.
     */
    private static DeviceIdManager instance;

    private Context context;

    public static DeviceIdManager getInstance() {
        if (null == instance) {
            synchronized (DeviceIdManager.class) {
                if (null == instance) {
                    instance = new DeviceIdManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        this.context = context;
        // The suffix is added before readStoredDeviceId runs, so every lookup and save uses the
        // suffixed keys.
        boolean isSelf = AppConstants.isSupported();
        if (isSelf){
            PREF_KEY += SELF_SUFFIX;
            SETTINGS_KEY += SELF_SUFFIX;
            FILE_KEY += SELF_SUFFIX;
        }
        String deviceIdFromFile = readStoredDeviceId();
        if (TextUtils.isEmpty(deviceIdFromFile)) {
            // In self mode a UUID-based id is made and set at once; otherwise the id arrives later
            // through the network callback, so it is not yet set when init returns.
            if (isSelf) {
                generateLocalDeviceId();
            } else {
                requestDeviceIdFromNet();
            }
        } else {
            AppManager.getInstance().getUserProvider().setDeviceId(deviceIdFromFile);
            AppGlobals.getInstance().setDeviceId(deviceIdFromFile);
        }
    }

    /**
     * Checks settings, then the AssetCopier value, then preferences, and stops at the first
     * non-empty one; that id is then queued for writing to the two other stores. For example, an
     * id found only in preferences gives STORE_SETTINGS_AND_FILE. The method returns null when
     * preferences hold no entry. If an exception is thrown, such as when context was never set, it
     * returns whatever was read before the failure.
     */
    public String readStoredDeviceId(){
        String deviceId = EMPTY;
        try {
            // Default for an id found in settings: copy it to preferences and the file.
            int storeType = STORE_PREFS_AND_FILE;
            deviceId = Settings.System.getString(context.getContentResolver(),SETTINGS_KEY);
            if (TextUtils.isEmpty(deviceId)) {
                String decryptDevice = AssetCopier.hashString(AppInfo.getAppKey() + FILE_KEY);
                if (!TextUtils.isEmpty(decryptDevice)) {
                    deviceId = decryptDevice;
                    storeType = STORE_SETTINGS_AND_PREFS;
                } else {
                    deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null);
                    storeType = STORE_SETTINGS_AND_FILE;
                }
            }
            if (!TextUtils.isEmpty(deviceId)) {
                saveDeviceId(deviceId, storeType);
            }

        } catch (Exception e) {
            Logger.debug(EMPTY);
        }
        return deviceId;
    }

    public void saveDeviceId(final String deviceId, final int storeType){
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The writes then run later on that thread, not
        // inline.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (storeType) {
                    case STORE_ALL:
                        saveToSettings(deviceId);
                        savePrefs(deviceId);
                        saveToFile(deviceId);
                        break;
                    case STORE_PREFS_AND_FILE:
                        savePrefs(deviceId);
                        saveToFile(deviceId);
                        break;
                    case STORE_SETTINGS_AND_PREFS:
                        saveToSettings(deviceId);
                        savePrefs(deviceId);
                        break;
                    case STORE_SETTINGS_AND_FILE:
                        saveToSettings(deviceId);
                        saveToFile(deviceId);
                        break;
                }
            }
        });
    }

    /**
     * Writing system settings requires permission to modify them; a refusal is caught and only
     * printed.
     */
    public void saveToSettings(String deviceId){
        try {
            Settings.System.putString(context.getContentResolver(), SETTINGS_KEY, deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void savePrefs(String deviceId){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY, deviceId);
        // commit writes synchronously on the handler's thread, and its boolean result is ignored.
        editor.commit();
    }

    public void saveToFile(String deviceId){
        // Written under the app key and FILE_KEY, the same pair that readStoredDeviceId passes to
        // AssetCopier.hashString.
        AssetCopier.writeToFile(deviceId,AppInfo.getAppKey(), FILE_KEY);
    }

    public void requestDeviceIdFromNet() {
        DeviceIdDao dao = new DeviceIdDao();
        dao.setListener(new AdvertDataListener() {

            @Override
            public void onStart(int requestType) {

            }

            @Override
            public void onSuccess(int requestType, BaseBean bean) {
                // 1000 is the request code passed to requestDeviceId below; results carrying any
                // other code are ignored.
                if (requestType == 1000) {
                    try {
                        DeviceBean deviceBean = (DeviceBean) bean;
                        // A null bean arrives when the server response is empty. A failed cast or
                        // any other exception is swallowed, leaving no id set.
                        if (deviceBean == null || deviceBean.getData() == null) {
                            return;
                        }
                        String deviceId = deviceBean.getData().getDevice_id();
                        if (!TextUtils.isEmpty(deviceId)) {
                            AppManager.getInstance().getUserProvider().setDeviceId(deviceId);
                            AppGlobals.getInstance().setDeviceId(deviceId);
                            // A server-issued id is new to every store, so all three are written.
                            saveDeviceId(deviceId, STORE_ALL);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(VolleyError error, int requestType) {

            }
        });
        // Device attributes sent with the request; mac is empty when no network type is known.
        HashMap<String, String> params = new HashMap<String, String>();
        String cpu = BroadcastActions.getCpuInfo();
        String imei = BroadcastActions.getImei(context);
        String mac = getMacAddress();
        String carrier = BroadcastActions.getOperator(context);
        params.put("cpu", cpu);
        params.put("imei_idfa", imei);
        params.put("mac", mac);
        params.put("operator", carrier);
        dao.requestDeviceId(1000, params);
    }

    /**
     * 本地生成deviceid
     */
    public void generateLocalDeviceId(){
        String deviceId = UUID.randomUUID().toString();
        try {
            // If encrypt throws, or returns null so that trim throws, the assignment is skipped
            // and the raw UUID string is kept.
            deviceId = CryptoUtils.encrypt(deviceId + "").trim();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(deviceId)) {
            AppManager.getInstance().getUserProvider().setDeviceId(deviceId);
            AppGlobals.getInstance().setDeviceId(deviceId);
            saveDeviceId(deviceId, STORE_ALL);
        }
    }

    /**
     * Uses the Wi-Fi MAC when the network type is WIFI and the mobile MAC for any other non-empty
     * type; returns an empty string for an empty or null type.
     */
    private String getMacAddress() {
        String macAddress = EMPTY;
        String networkType = BroadcastActions.getNetworkType(context);
        if (TextUtils.isEmpty(networkType)) {
            return macAddress;
        } else {
            if (WIFI_TYPE.equals(networkType)) {
                macAddress = BroadcastActions.getWifiMacAddress(context);
            } else {
                macAddress = BroadcastActions.getMobileMacAddress();
            }
        }
        return macAddress;
    }

}
