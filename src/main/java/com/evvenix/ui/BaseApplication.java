/*
 * Sets up the process-wide application object: on creation it publishes itself through static
 * fields, starts counting started activities, removes a libs directory from external storage,
 * records the package version code and initialises AppManager. It then reads appConfig.json from
 * assets and picks one set of server URLs for ServerConfig. The environment comes from the
 * config's server_api_type, unless an api_type saved in the API_TYPE preferences overrides it, and
 * selects one of four groups keyed "0" to "3". It also serves a lazily built, synchronized cache
 * of default icon bitmaps decoded from assets listed by IconConfigLoader. Helpers cover creating
 * app directories, holding a current activity and finding the process name.
 */
package com.evvenix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.base.ServerConfig;
import com.evvenix.icon.IconConfigLoader;
import com.evvenix.AppState;
import com.evvenix.AppConstants;
import com.evvenix.settings.AppSettings;
import com.evvenix.utils.AssetReader;
import com.evvenix.utils.DensityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance and appContext are filled in by onCreate, so code that reads them earlier
 * sees null for appContext and, through getInstance, an object that was never attached to a
 * context.
 */
public class BaseApplication extends Application {
    public static final String TAG = "BaseApplication";

    public static BaseApplication instance;

    public static Context appContext;

    public static Class activityClass=null;

    private AppSettings appSettings;

    /**
     * Changes only through setCurrentActivity; the lifecycle callbacks registered below never
     * update it.
     */
    private Activity currentActivity = null;

    /**
     * Number of activities between onStart and onStop; zero is read as the app being in the
     * background.
     */
    private int startedActivityCount = 0;

    /**
     * The outer key "-1" holds the default icon set; each inner map takes names from
     * IconConfigLoader's values to scaled bitmaps, in insertion order.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Bitmap>> iconCache;


    public BaseApplication() {
        iconCache = new LinkedHashMap<>();
    }

    /**
     * Returns the object stored by onCreate; if called before that, it constructs and keeps a
     * plain instance, which onCreate later replaces.
     */
    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        // Must be assigned before loadVersionCode, which reaches the package manager through
        // getInstance(); set later, getInstance would build a separate object with no base
        // context.
        instance = this;
        AppContext.application = this;
        registerActivityCallbacks();
        // Runs on every launch, before any configuration is loaded.
        deleteLibsDir();
        loadVersionCode();
        AppManager.getInstance().init(this);
        // 加载服务器配置文件
        loadServerConfig();
    }


    /**
     * Called once from onCreate; a second call would register another callback and count each
     * start and stop twice.
     */
    public void registerActivityCallbacks() {
        // Track started activities to determine whether
        // the app is in the background.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                BaseApplication.this.startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: A starts (1), B starts (2), A stops (1), so isInBackground is false
                // until B also stops (0).
                BaseApplication.this.startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Also true before the first activity starts, for example while the process runs with no UI.
     */
    public boolean isInBackground() {
        return startedActivityCount == 0;
    }

    /**
     * Removes the direct children of the external-storage libs directory and then the directory;
     * any exception is printed and ignored so startup continues.
     */
    private void deleteLibsDir() {

        try {
            String path = Environment.getExternalStorageDirectory() + "/libs";
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File f : files) {
                        f.delete();
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initReserved() {
    }

    /**
     * Stores the package versionCode in AppConstants.versionCode; if the package lookup
     * fails the field keeps its prior value.
     */
    private void loadVersionCode() {
        // getInstance() is this object here because onCreate has already assigned instance.
        PackageManager pm = getInstance().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getInstance().getPackageName(), 0);
            AppConstants.versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 可重载此方法，读取其它的config
    public void loadServerConfig() {
        // Every key is read with optString, so a missing key gives an empty string instead of an
        // exception; only the JSONObject constructor can throw, and then no AppState or
        // ServerConfig value is set.
        String configStr = AssetReader.readConfigFile(this, "appConfig.json");
        JSONObject config = null;
        try {
            config = new JSONObject(configStr);
            // 测试服务器配置
            String server_name_test = config.optString("server_name_test");
            // 正式服务器配置
            String server_name = config.optString("server_name");
            // 发布服务器配置
            String server_name_publish = config.optString("server_name_publish");
            // 提測服务器配置
            String server_name_tester = config.optString("server_name_tester");
            String ucm_test = config.optString("ucm_test");
            String ucm_pp = config.optString("ucm_pp");
            String ucm_publish = config.optString("ucm_publish");
            String ucm_tester = config.optString("ucm_tester");
            String user_test = config.optString("user_test");
            String user_pp = config.optString("user_pp");
            String user_publish = config.optString("user_publish");
            String user_tester = config.optString("user_tester");
            String bet_test = config.optString("bet_test");
            String bet_pp = config.optString("bet_pp");
            String bet_publish = config.optString("bet_publish");

            String raid_test = config.optString("raid_test");
            String raid_pp = config.optString("raid_pp");
            String raid_publish = config.optString("raid_publish");

            String upload_test = config.optString("upload_test");
            String upload_pp = config.optString("upload_pp");
            String upload_publish = config.optString("upload_publish");
            String upload_tester = config.optString("upload_tester");

            String lua_video_test = config.optString("lua_video_test");
            String lua_video_pp = config.optString("lua_video_pp");
            String lua_video_publish = config.optString("lua_video_publish");
            String lua_video_tester = config.optString("lua_video_tester");
            String videowoker_test = config.optString("videowoker_test");
            String videowoker_pp = config.optString("videowoker_pp");
            String videowoker_publish = config.optString("videowoker_publish");
            String videowoker_tester = config.optString("videowoker_tester");

            String report_url = config.optString("report_url");
            // feedback反馈
            String feedback_test = config.optString("feedback_test");
            String feedback_pp = config.optString("feedback_pp");
            String feedback_publish = config.optString("feedback_publish");
            String feedback_tester = config.optString("feedback_tester");

            // mock测试模式开关和projectId
            String mockMode = config.optString("mock_mode");
            String mockProjectId = config.optString("mock_project_id");

            String appPathName = config.optString("app_path_name");
            //app name
            String appName = config.optString("app_name");

            //ｆｏｒ　data_update
            String data_update = config.optString("data_update", "0");
            String serverApiType = config.optString("server_api_type");
            String fontGradient = config.optString("font_gradient");
            String luaApi = config.optString("lua_api");

            //广告服务器
            String advert_test = config.optString("advert_test");
            String advert_pp = config.optString("advert_pp");
            String advert_publish = config.optString("advert_publish");


            // 开放SDK服务器地址
            String openSdk_test = config.optString("open_sdk_test");
            String openSdk_pp = config.optString("open_sdk_pp");
            String openSdk_publish = config.optString("open_sdk_publish");

            //弹幕服务器
            String barrage_test = config.optString("barrage_test");
            String barrage_pp = config.optString("barrage_pp");
            String barrage_publish = config.optString("barrage_publish");
            String barrage_tester = config.optString("barrage_tester");


            // Skipped when the key is missing or empty, so AppState keeps whatever version it
            // already had.
            if(!TextUtils.isEmpty(serverApiType)){
                AppState.setVersion(serverApiType);
            }


            // Only the exact string "1" counts; a missing key falls back to "0" and sets logged-in
            // to false.
            if(data_update.equals("1"))
            {
                AppState.setLoggedIn(true);
            }
            else {
                AppState.setLoggedIn(false);
            }
            SharedPreferences sp = getSharedPreferences("API_TYPE", MODE_PRIVATE);
            // "haveNoType" is the sentinel for no saved choice. Example: config server_api_type
            // "2" with saved api_type "0" ends with version "0" and the test URLs.
            String apiType = sp.getString("api_type", "haveNoType");
            // 有切换api类型，则再赋值一次
            if (!"haveNoType".equals(apiType)) {
                AppState.setVersion(apiType);
            }
            // 调试状态
            if ("0".equals(AppState.getVersion())) {
                // 测试状态下的服务器
                ServerConfig.setServerUrl(server_name_test);
                ServerConfig.setUcmUrl(ucm_test);
                ServerConfig.setUserUrl(user_test);
                ServerConfig.setBetUrl(bet_test);
                ServerConfig.setRaidUrl(raid_test);
                ServerConfig.setUploadUrl(upload_test);
                ServerConfig.setLuaVideoUrl(lua_video_test);
                ServerConfig.setVideoWorkerUrl(videowoker_test);
                ServerConfig.setFeedbackUrl(feedback_test);
                ServerConfig.setAdvertUrl(advert_test);
                ServerConfig.setOpenSdkUrl(openSdk_test);
                ServerConfig.setBarrageUrl(barrage_test);
            } else if ("1".equals(AppState.getVersion())) {
                // 正式服务器
                ServerConfig.setServerUrl(server_name);
                ServerConfig.setUcmUrl(ucm_pp);
                ServerConfig.setUserUrl(user_pp);
                ServerConfig.setBetUrl(bet_pp);
                ServerConfig.setRaidUrl(raid_pp);
                ServerConfig.setUploadUrl(upload_pp);
                ServerConfig.setLuaVideoUrl(lua_video_pp);
                ServerConfig.setVideoWorkerUrl(videowoker_pp);
                ServerConfig.setFeedbackUrl(feedback_pp);
                ServerConfig.setOpenSdkUrl(openSdk_pp);
                ServerConfig.setAdvertUrl(advert_pp);
                ServerConfig.setBarrageUrl(barrage_pp);
            } else if ("2".equals(AppState.getVersion())) {
                // 发布服务器
                ServerConfig.setServerUrl(server_name_publish);
                ServerConfig.setUcmUrl(ucm_publish);
                ServerConfig.setUserUrl(user_publish);
                ServerConfig.setBetUrl(bet_publish);
                ServerConfig.setRaidUrl(raid_publish);
                ServerConfig.setOpenSdkUrl(openSdk_publish);
                ServerConfig.setUploadUrl(upload_publish);
                ServerConfig.setLuaVideoUrl(lua_video_publish);
                ServerConfig.setVideoWorkerUrl(videowoker_publish);
                ServerConfig.setFeedbackUrl(feedback_publish);
                ServerConfig.setAdvertUrl(advert_publish);
                ServerConfig.setBarrageUrl(barrage_publish);
            }else if("3".equals(AppState.getVersion())){
                // 提測服务器配置
                ServerConfig.setServerUrl(server_name_tester);
                ServerConfig.setUcmUrl(ucm_tester);
                ServerConfig.setUserUrl(user_tester);
                ServerConfig.setBetUrl(bet_test);
                ServerConfig.setRaidUrl(raid_test);
                ServerConfig.setOpenSdkUrl(openSdk_publish);
                ServerConfig.setUploadUrl(upload_tester);
                ServerConfig.setLuaVideoUrl(lua_video_tester);
                ServerConfig.setVideoWorkerUrl(videowoker_tester);
                ServerConfig.setFeedbackUrl(feedback_tester);
                ServerConfig.setAdvertUrl(advert_test);
                ServerConfig.setBarrageUrl(barrage_tester);

            }

            // lua_api and report_url are written only when non-empty, while the five values below
            // are written even when empty.
            if (!TextUtils.isEmpty(luaApi)) {
                ServerConfig.setLuaApi(luaApi);
            }
            if (!TextUtils.isEmpty(report_url)) {
                ServerConfig.setReportUrl(report_url);
            }

            // mock测试模式开关和projectId
            ServerConfig.setMockProjectId(mockProjectId);
            ServerConfig.setAppPathName(appPathName);
            ServerConfig.setAppName(appName);
            ServerConfig.setFontGradient(fontGradient);
            ServerConfig.setMockMode(mockMode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronized so concurrent first callers build the cache only once. Any entry in the outer
     * map counts as loaded, and the cached map itself is returned, so callers share one set of
     * bitmaps.
     */
    public synchronized Map<String, Bitmap> getDefaultIcons() {
        if (iconCache != null && iconCache.size() > 0) {
            return iconCache.get(String.valueOf(-1));
        } else {
            loadDefaultIcons();
            return iconCache.get(String.valueOf(-1));
        }
    }

    private void loadDefaultIcons() {
        Map<String, String> iconMap = IconConfigLoader.getInstance().load(this);
        iconCache.put(String.valueOf(-1), buildIconMap(iconMap));
    }

    /**
     * Keys of iconMap are asset file names and its values become the keys of the result. Order
     * follows iconMap's key iteration, a duplicate value replaces the earlier bitmap, and an asset
     * that cannot be opened or decoded is left out.
     */
    private LinkedHashMap<String, Bitmap> buildIconMap(
            Map<String, String> iconMap) {
        List<String> imgList = new ArrayList<String>();
        imgList.addAll(iconMap.keySet());

        LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();
        for (String fileName : imgList) {

            AssetManager assert_manager = BaseApplication.getInstance()
                    .getAssets();
            InputStream inputStream = null;
            try {
                inputStream = assert_manager.open(fileName);

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                if (bitmap != null) {
                    // Each icon is resized to a 28 dp square, converted to pixels for this device
                    // by DensityUtils.dip2px.
                    Bitmap compressBitmap = Bitmap.createScaledBitmap(bitmap,
                            DensityUtils.dip2px(this, 28.0f),
                            DensityUtils.dip2px(this, 28.0f), true);
                    // createScaledBitmap can hand back the same bitmap when the size already
                    // matches; recycling it then would destroy the bitmap being stored.
                    if (bitmap != compressBitmap) {
                        bitmap.recycle();
                        bitmap = compressBitmap;
                    }

                    map.put(iconMap.get(fileName), bitmap);
                }
            } catch (IOException e) {

            } finally {
                // Closed in finally so the stream is released whether decoding succeeded, returned
                // null or threw.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }

        return map;
    }

    /**
     * Creates each AppConstants directory, with parents, only when it is missing. The mkdirs
     * results are ignored and any exception is swallowed, so a directory that could not be created
     * goes unreported.
     */
    protected void createDirectories() {
        try {
            File rootFd = new File(AppConstants.rootPath);
            if (rootFd != null && !rootFd.exists()) {
                rootFd.mkdirs();
            }

            final File cacheFd = new File(AppConstants.cachePath);
            if (cacheFd != null && !cacheFd.exists()) {
                cacheFd.mkdirs();
            }

            final File imageFd = new File(AppConstants.imagePath);
            if (imageFd != null && !imageFd.exists()) {
                imageFd.mkdirs();
            }

            final File versionFd = new File(AppConstants.versionPath);
            if (versionFd != null && !versionFd.exists()) {
                versionFd.mkdirs();
            }

            final File talentFd = new File(AppConstants.talentPath);
            if (talentFd != null && !talentFd.exists()) {
                talentFd.mkdirs();
            }

            final File audioFd = new File(AppConstants.audioPath);
            if (audioFd != null && !audioFd.exists()) {
                audioFd.mkdirs();
            }

            final File downloadFd = new File(AppConstants.downloadPath);
            if (downloadFd != null && !downloadFd.exists()) {
                downloadFd.mkdirs();
            }

            final File photoFd = new File(AppConstants.photoDirectory);
            if (photoFd != null && !photoFd.exists()) {
                photoFd.mkdirs();
            }
            final File plugsFd = new File(AppConstants.plugsPath);
            if (plugsFd != null && !plugsFd.exists()) {
                plugsFd.mkdirs();
            }
            final File plugBackupFd = new File(AppConstants.plugBackupPath);
            if (plugBackupFd != null && !plugBackupFd.exists()) {
                plugBackupFd.mkdirs();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Null until some caller invokes setCurrentActivity.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load during application startup.
        MultiDex.install(this);
    }


    /**
     * Matches this process's pid against the running app processes and returns "" when none
     * matches.
     */
    public String getProcessName(Context context) {
        int myPid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == myPid) {
                return appProcess.processName;
            }
        }
        return "";
    }




}
