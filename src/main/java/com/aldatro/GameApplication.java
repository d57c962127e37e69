/*
 * Boots the app process: it publishes static context holders, chooses server endpoints from a
 * bundled JSON config, registers routes and providers on AppManager, prepares storage folders and
 * starts the SDKs. onCreate runs these steps in a fixed order. Later steps read what earlier ones
 * set: the static context, the AppManager instance and the storage root path. After startup the
 * class keeps three pieces of shared state. It tracks the current network type and pushes each
 * change to registered listeners. It builds a cache of scaled icon bitmaps the first time one is
 * asked for. It also holds the activity that screens report as current.
 */
package com.aldatro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.mirono.LuaParserManage;
import com.evvenix.AppConstants;
import com.evvenix.AppState;
import com.evvenix.advert.activity.AdvertDownloadManager;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.base.RouteRegistrar;
import com.evvenix.base.ServerConfig;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.icon.IconConfigLoader;
import com.evvenix.parser.video.DolitParserManager;
import com.evvenix.report.DeviceIdManager;
import com.evvenix.report.ReportManager;
import com.evvenix.settings.AppSettings;
import com.evvenix.support.component.util.LZMA;
import com.evvenix.support.component.volley.dao.CheckClockManager;
import com.evvenix.utils.AppInfo;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.AssetReader;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.fenvaza.loginhome.DanceLoginHomeActivity;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meituan.android.walle.WalleChannelReader;
import com.aldatro.activity.ChangeEnvironmentActivity;
import com.aldatro.activity.MainActivity;
import com.aldatro.activity.SettingActivity;
import com.aldatro.activity.SettingMoreActivity;
import com.aldatro.activity.SplashActivity;
import com.aldatro.activity.UserLocalConfigActivity;
import com.aldatro.ali.AliCloudInitializer;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.base.ui.activity.BusWebViewActivity;
import com.aldatro.bus.cache.CacheStore;
import com.aldatro.bus.sns.crash.CrashHandler;
import com.aldatro.bus.sns.dynamic.TagManager;
import com.aldatro.bus.sns.dynamic.VideoParseCache;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.ImagePagerActivity;
import com.aldatro.bus.sns.ui.activity.PhotoChooseActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.activity.VideoDetailActivity;
import com.aldatro.bus.sns.ui.listener.PositionListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameApplication extends Application {
    /**
     * Set to the application context in onCreate. It is null until then, so every helper below
     * that reads it must run after that assignment.
     */
    public static Context context;
    public static GameApplication instance;

    /**
     * Last value from NetworkUtils.getNetworkType. It is seeded when the receiver is registered
     * and refreshed on each connectivity broadcast; isFourGNetwork compares it with 4.
     */
    private int networkType;//当前网络类型

    private AppSettings settings;
    /**
     * Only changes through setCurrentActivity; the lifecycle callbacks registered below do not
     * touch it.
     */
    private Activity currentActivity = null;
    /**
     * Outer map keyed by a group id; only the key "-1" is used here. getBitmaps fills it on first
     * use.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Bitmap>> bitmapCache = new LinkedHashMap<>();
    /**
     * Plain list walked by the connectivity receiver; each entry gets onNetworkChanged with the
     * new type.
     */
    private List<PositionListener> networkListeners = new ArrayList<>();//网络监听列表

    @Override
    public void onCreate() {
        super.onCreate();

        try {//初始化缓存
            // 20L * 1024 * 1024 = 20,971,520 bytes; the L keeps the product a long. If init throws
            // IOException, the trace is printed and startup goes on.
            CacheStore.init(this, 20L * 1024 * 1024);//20MB缓存空间
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The static context and AppContext fields must be assigned before the helpers below run,
        // since loadVersionCode, initUmeng, initGlide and others read the static context.
        context = getApplicationContext();
        instance = this;
        AppContext.appContext = this;
        AppContext.application = this;
        AppContext.context = context;
        // After an environment switch the app starts again from its launcher.
        AppContext.restartClass = SplashActivity.class;
        // AppManager is initialised before initUserDecouple, initRouters and the advert setup,
        // which install providers and handlers on it.
        AppManager.getInstance().init(this);//初始化AppManager

        registerActivityCallbacks();
        deleteOldLibs();
        loadVersionCode();
        loadAppConfig();
        initUmeng();
        initUserDecouple();
        initRouters();
        // The app's own folder on the device's storage, and the photo chooser's folder in it.
        File storage = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; falling back to
        // internal storage keeps rootPath from being built from null.
        if (storage == null) {
            storage = getFilesDir();
        }
        // The trailing slash lets paths be appended directly, so photoDirectory becomes rootPath
        // followed by "photo/".
        AppConstants.rootPath = storage.getAbsolutePath() + "/";
        AppConstants.photoDirectory = AppConstants.rootPath + "photo/";
        // createDirs reads photoDirectory, so it has to follow the two assignments above.
        createDirs(); //创建文件夹
        initClockCheck();
        initAdvertModule();
        initGlide();
        DeviceIdManager.getInstance().init(this);
        VideoParseCache.getInstance().initialize(this);
        // 初始化视频解析模块
        DolitParserManager.getInstance().initParseModule();
        // Runs after initAdvertModule has registered the download manager. It passes
        // AppContext.appContext, which is this application.
        initAdvert(AppContext.appContext);
        // 初始化异常捕获
        if (isDebuggable(this)) {
            CrashHandler.getInstance().init(getApplicationContext());
        }
        registerNetworkReceiver();//注册网络变化监听
        initPush();
        initAli();
        try {
            // Any exception from the chat SDK setup is swallowed, including a missing package or
            // missing meta-data, so it cannot abort startup.
            initMeiqia();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The copy runs on its own thread and only when the archive is absent, so onCreate does
        // not wait on asset I/O.
        copyLuaParserAsync();
        // 加载TAG配置
        TagManager.getInstance().loadTags(this);
    }

    private void initMeiqia() throws PackageManager.NameNotFoundException {
        // The app key comes from the manifest meta-data entry MQ_APP_KEY. Both callbacks are
        // empty, so success or failure has no effect here.
        MQConfig.init(this, getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MQ_APP_KEY"),
                new com.meiqia.core.callback.OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by everything onCreate touches.
        MultiDex.install(this);
    }

    public static GameApplication getInstance() {
        return instance;
    }

    /**
     * Keeps a count of started activities: each start adds one and each stop subtracts one. For
     * example, A starts (1), B starts (2), A stops (1). The count is zero only when no activity of
     * this process is started.
     */
    public void registerActivityCallbacks() {
        //检测应用前后台切换
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppContext.startedActivityCount++;//来判断前后台切换
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppContext.startedActivityCount--;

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
     * 删除外部存储中的libs目录
     */
    private void deleteOldLibs() {
        try {
            // Points at a "libs" folder directly under the external storage root.
            String libsPath = Environment.getExternalStorageDirectory()
                    + "/libs";
            File libsDir = new File(libsPath);
            if (libsDir.exists()) {
                if (libsDir.isDirectory()) {
                    // listFiles can return null on an I/O error; the resulting exception lands in
                    // the catch below.
                    File[] files = libsDir.listFiles();
                    for (File f : files) {
                        // Only entries one level deep are deleted, and return values are ignored.
                        // A non-empty subfolder makes the final directory delete fail without
                        // notice.
                        f.delete();
                    }
                }
                libsDir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadVersionCode() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            // On NameNotFoundException AppConstants.versionCode keeps whatever value it already
            // had.
            AppConstants.versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void loadAppConfig() {
        String filename = "appConfig.json";
        // optString returns "" for any missing key, so absent entries become empty strings rather
        // than nulls; data_update alone defaults to "0".
        String info = AssetReader.readConfigFile(this, filename);
        try {
            JSONObject obj = new JSONObject(info);
            String testServerName = obj.optString("server_name_test");
            String serverName = obj.optString("server_name");
            String publishServerName = obj.optString("server_name_publish");
            String testerServerName = obj.optString("server_name_tester");
            String testUcm = obj.optString("ucm_test");
            String ppUcm = obj.optString("ucm_pp");
            String publishUcm = obj.optString("ucm_publish");
            String testerUcm = obj.optString("ucm_tester");
            String testUser = obj.optString("user_test");
            String ppUser = obj.optString("user_pp");
            String publishUser = obj.optString("user_publish");
            String testerUser = obj.optString("user_tester");
            String testBet = obj.optString("bet_test");
            String ppBet = obj.optString("bet_pp");
            String publishBet = obj.optString("bet_publish");
            String testRaid = obj.optString("raid_test");
            String ppRaid = obj.optString("raid_pp");
            String publishRaid = obj.optString("raid_publish");
            String testUpload = obj.optString("upload_test");
            String ppUpload = obj.optString("upload_pp");
            String publishUpload = obj.optString("upload_publish");
            String testerUpload = obj.optString("upload_tester");
            String luaVideoTest = obj.optString("lua_video_test");
            String luaVideoPp = obj.optString("lua_video_pp");
            String luaVideoPublish = obj.optString("lua_video_publish");
            String luaVideoTester = obj.optString("lua_video_tester");
            String videowokerTest = obj.optString("videowoker_test");
            String videowokerPp = obj.optString("videowoker_pp");
            String videowokerPublish = obj.optString("videowoker_publish");
            String videowokerTester = obj.optString("videowoker_tester");
            String reportUrl = obj.optString("report_url");
            String feedbackTest = obj.optString("feedback_test");
            String feedbackPp = obj.optString("feedback_pp");
            String feedbackPublish = obj.optString("feedback_publish");
            String feedbackTester = obj.optString("feedback_tester");
            String mockMode = obj.optString("mock_mode");
            String mockProjectId = obj.optString("mock_project_id");
            String pathName = obj.optString("app_path_name");
            String appName = obj.optString("app_name");
            String newTm = obj.optString("data_update", "0");
            final String serverVersion = obj.optString("server_api_type");
            String fontGradient = obj.optString("font_gradient");
            String luaApi = obj.optString("lua_api");
            String advertTest = obj.optString("advert_test");
            String advertPp = obj.optString("advert_pp");
            String advertPublish = obj.optString("advert_publish");
            String advertTester = obj.optString("advert_tester");
            String opensdkTest = obj.optString("open_sdk_test");
            String opensdkPp = obj.optString("open_sdk_pp");
            String opensdkPublish = obj.optString("open_sdk_publish");
            String barrageTest = obj.optString("barrage_test");
            String barragePp = obj.optString("barrage_pp");
            String barragePublish = obj.optString("barrage_publish");
            String barrageTester = obj.optString("barrage_tester");

            String spaceId = obj.optString("space_id");
            // space_id is stored through setLastUrl as it stands.
            AppState.setLastUrl(spaceId);
            // The environment code from the file is applied only when non-empty; otherwise
            // AppState keeps its current value.
            if (!TextUtils.isEmpty(serverVersion)) {
                AppState.setVersion(serverVersion);
            }
            // Only the exact string "1" sets the flag true; any other value, including the default
            // "0", sets it false.
            if (newTm.equals("1")) {
                AppState.setLoggedIn(true);
            } else {
                AppState.setLoggedIn(false);
            }
            // A value saved under "api_type" overrides the file's code, and "haveNoType" marks an
            // absent key. Example: server_api_type "2" with a saved "0" selects the test branch.
            SharedPreferences sharedPreferences = getSharedPreferences("API_TYPE", Context.MODE_PRIVATE);
            String source = sharedPreferences.getString("api_type", "haveNoType");
            if (!"haveNoType".equals(source)) {
                AppState.setVersion(source);
            }
            // Codes "0" to "3" pick one host set each; any other code leaves every server setter
            // uncalled.
            if ("0".equals(AppState.getVersion())) {

                ServerConfig.setServerName(testServerName);
                ServerConfig.setUcmServer(testUcm);
                ServerConfig.setUserServer(testUser);
                ServerConfig.setBetServer(testBet);
                ServerConfig.setRaidServer(testRaid);
                ServerConfig.setUploadServer(testUpload);
                ServerConfig.setLuaVideoServer(luaVideoTest);
                ServerConfig.setVideoWorkerServer(videowokerTest);
                ServerConfig.setFeedbackServer(feedbackTest);
                ServerConfig.setAdvertServer(advertTest);
                ServerConfig.setOpenSdkServer(opensdkTest);
                ServerConfig.setBarrageServer(barrageTest);
            } else if ("1".equals(AppState.getVersion())) {
                // The "1" branch takes its main server name from plain server_name, while its
                // other hosts use the _pp keys.
                ServerConfig.setServerName(serverName);
                ServerConfig.setUcmServer(ppUcm);
                ServerConfig.setUserServer(ppUser);
                ServerConfig.setBetServer(ppBet);
                ServerConfig.setRaidServer(ppRaid);
                ServerConfig.setUploadServer(ppUpload);
                ServerConfig.setLuaVideoServer(luaVideoPp);
                ServerConfig.setVideoWorkerServer(videowokerPp);
                ServerConfig.setFeedbackServer(feedbackPp);
                ServerConfig.setOpenSdkServer(opensdkPp);
                ServerConfig.setAdvertServer(advertPp);
                ServerConfig.setBarrageServer(barragePp);
            } else if ("2".equals(AppState.getVersion())) {
                ServerConfig.setServerName(publishServerName);
                ServerConfig.setUcmServer(publishUcm);
                ServerConfig.setUserServer(publishUser);
                ServerConfig.setBetServer(publishBet);
                ServerConfig.setRaidServer(publishRaid);
                ServerConfig.setOpenSdkServer(opensdkPublish);
                ServerConfig.setUploadServer(publishUpload);
                ServerConfig.setLuaVideoServer(luaVideoPublish);
                ServerConfig.setVideoWorkerServer(videowokerPublish);
                ServerConfig.setFeedbackServer(feedbackPublish);
                ServerConfig.setAdvertServer(advertPublish);
                ServerConfig.setBarrageServer(barragePublish);
            } else if ("3".equals(AppState.getVersion())) {
                // The tester set reuses the test bet and raid hosts and the publish open-sdk host,
                // since no tester keys are read for those three.
                ServerConfig.setServerName(testerServerName);
                ServerConfig.setUcmServer(testerUcm);
                ServerConfig.setUserServer(testerUser);
                ServerConfig.setBetServer(testBet);
                ServerConfig.setRaidServer(testRaid);
                ServerConfig.setUploadServer(testerUpload);
                ServerConfig.setOpenSdkServer(opensdkPublish);
                ServerConfig.setLuaVideoServer(luaVideoTester);
                ServerConfig.setVideoWorkerServer(videowokerTester);
                ServerConfig.setFeedbackServer(feedbackTester);
                ServerConfig.setAdvertServer(advertTester);
                ServerConfig.setBarrageServer(barrageTester);
            }
            // Lua API and report URL are overridden only when non-empty. The five setters after
            // them always run, even with "".
            if (!TextUtils.isEmpty(luaApi)) {
                ServerConfig.setLuaApi(luaApi);

            }
            if (!TextUtils.isEmpty(reportUrl)) {
                ServerConfig.setReportUrl(reportUrl);
            }
            ServerConfig.setMockProjectId(mockProjectId);
            ServerConfig.setAppPathName(pathName);
            ServerConfig.setAppName(appName);
            ServerConfig.setFontGradient(fontGradient);
            ServerConfig.setMockMode(mockMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRouters() {
        // rs and rsActivity are separate maps passed as two arguments, so the same integer id can
        // appear in both with different targets.
        HashMap<Integer, Class> rs = new HashMap<>();
        HashMap<Integer, Class> rsActivity = new HashMap<>();

        rs.put(0, DynamicDetailActivity.class);
        rs.put(15, VideoDetailActivity.class);
        rs.put(14, SettingActivity.class);
        rs.put(9, MainActivity.class);
        rs.put(10, AlbumDetailActivity.class);

        rsActivity.put(1, UserCenterActivity.class);
        rsActivity.put(2, BusWebViewActivity.class);
        rsActivity.put(7, ImagePagerActivity.class);
        rsActivity.put(19, PhotoChooseActivity.class);
        rsActivity.put(20, SettingMoreActivity.class);
        rsActivity.put(21, DanceLoginHomeActivity.class);

        RouteRegistrar loader = new RouteRegistrar();
        // The registrar must be installed as the user cache before the next line, which fetches it
        // back through getUserCache to register the maps.
        AppManager.getInstance().setUserCache(loader);//建立当前绑定关系
        AppManager.getInstance().getUserCache().registerRoutes(rs, rsActivity);

    }

    private void initUserDecouple() {
        // Route ids for the user session manager; these are independent of the maps in
        // initRouters.
        HashMap<Integer, Class> rsActivity = new HashMap<>();
        rsActivity.put(2, ChangeEnvironmentActivity.class);
        rsActivity.put(4, UserLocalConfigActivity.class);

        UserSessionManager userManager = new UserSessionManager(this);
        userManager.registerActivities(rsActivity);
        // The session manager gets its activity table before it is installed as AppManager's user
        // provider.
        AppManager.getInstance().setUserProvider(userManager);
    }

    private void copyLuaParserAsync() {
        // Internal files folder with a trailing slash; the archive is copied to filePath plus
        // DEFAULT_LUA_PARSER and extracted into filePath.
        final String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        LuaParserManage.getInstance();
        final String parserName = LuaParserManage.DEFAULT_LUA_PARSER;//lua包名称
        // Only the copied archive's existence is checked. Once it exists, neither the copy nor the
        // extraction runs again on later launches.
        if (!new File(filePath + parserName).exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AssetCopier.copy(getApplicationContext(), parserName, filePath + parserName);//拷贝lua文件
                    // The boolean result of extraction is discarded on this thread.
                    extractLuaParser(filePath);
                }
            }).start();
        }
    }

    private boolean extractLuaParser(String luaRootPath) {
        LuaParserManage.getInstance();
        String luaFilePath = luaRootPath + LuaParserManage.DEFAULT_LUA_PARSER;
        // 解压文件到指定的目录
        int result = -1;
        try {
            result = LZMA.decompress(luaFilePath, luaRootPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == 0;
    }

    /**
     * Synchronized so that two first callers cannot both load. The cache is filled on the first
     * call. Because "-1" is then present even if no icon loaded, later calls never reload. Callers
     * receive the cached map itself.
     */
    public synchronized Map<String, Bitmap> getBitmaps() {
        Map<String, Bitmap> bitmaps;
        if (bitmapCache != null && bitmapCache.size() > 0) {
            bitmaps = bitmapCache.get("-1");
        } else {
            loadBitmapsIntoCache();
            bitmaps = bitmapCache.get("-1");
        }

        return bitmaps;
    }


    private void loadBitmapsIntoCache() {
        // The loader's map runs from asset file name to icon key; loadBitmaps turns it into
        // key-to-bitmap.
        Map<String, String> map = IconConfigLoader.getInstance().load(this);
        LinkedHashMap<String, Bitmap> bitmaps = loadBitmaps(map);
        bitmapCache.put("-1", bitmaps);
    }

    /**
     * 从assets加载图片并缩放
     */
    private LinkedHashMap<String, Bitmap> loadBitmaps(Map<String, String> map) {
        List<String> fnames = new ArrayList<>();
        // Iteration follows the key order of the loader's map.
        fnames.addAll(map.keySet());
        LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<>();

        for (String fname : fnames) {
            InputStream inputStream = null;
            AssetManager am = context.getAssets();
            try {
                inputStream = am.open(fname);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    // Each icon is scaled to a 28 dp square in pixels, with filtering on.
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(this, 28.0F), DensityUtils.dip2px(this, 28.0F), true);
                    // createScaledBitmap can hand back the source when it is already at the target
                    // size. Recycling only when they differ keeps the kept bitmap usable.
                    if (bitmap != newBitmap) {
                        bitmap.recycle();
                        bitmap = newBitmap;
                    }
                    // Bitmaps are stored under the loader's value, so two files with the same key
                    // leave the later bitmap in the first one's position. Undecodable images are
                    // skipped, and so are assets that fail to open.
                    bitmaps.put(map.get(fname), bitmap);
                }
            } catch (IOException e) {

            } finally {
                // The stream is closed in every case, and errors from close are ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return bitmaps;
    }

    /**
     * 创建文件夹
     */
    protected void createDirs() {
        try {
            // 创建根目录
            File rootDir = new File(AppConstants.rootPath);
            if (rootDir != null) {
                if (!rootDir.exists())
                    rootDir.mkdirs();
            }
            // 创建缓存目录
            File cacheDir = new File(AppConstants.cachePath);
            if (cacheDir != null) {
                if (!cacheDir.exists())
                    cacheDir.mkdirs();
            }
            // 创建图片目录
            File imageDir = new File(AppConstants.imagePath);
            if (imageDir != null) {
                if (!imageDir.exists())
                    imageDir.mkdirs();
            }
            // 创建版本更新目录
            File uCacheDir = new File(AppConstants.versionPath);
            if (uCacheDir != null) {
                if (!uCacheDir.exists())
                    uCacheDir.mkdirs();
            }
            // 创建达人相关配置文件目录
            File tCacheDir = new File(AppConstants.talentPath);
            if (tCacheDir != null) {
                if (!tCacheDir.exists())
                    tCacheDir.mkdirs();
            }
            // 创建音频目录
            File audioCacheDir = new File(AppConstants.audioPath);
            if (audioCacheDir != null) {
                if (!audioCacheDir.exists())
                    audioCacheDir.mkdirs();
            }
            // 创建apk文件夹目录
            File apkCacheDir = new File(AppConstants.downloadPath);
            if (apkCacheDir != null) {
                if (!apkCacheDir.exists())
                    apkCacheDir.mkdirs();
            }
            // 创建图片选择临时目录
            File imgDir = new File(AppConstants.photoDirectory);
            if (imgDir != null) {
                if (!imgDir.exists())
                    imgDir.mkdirs();
            }
            // 创建插件目录
            File plugsDir = new File(AppConstants.plugsPath);
            if (plugsDir != null) {
                if (!plugsDir.exists())
                    plugsDir.mkdirs();
            }
            // 创建插件备份目录
            File plugsBackupDir = new File(AppConstants.plugBackupPath);
            if (plugsBackupDir != null) {
                if (!plugsBackupDir.exists())
                    plugsBackupDir.mkdirs();
            }
        } catch (Exception ex) {

        }
    }

    //保存当前运行的activity
    public Activity getCurrentActivity() {
        // Returns whatever was last passed to setCurrentActivity, or null if it was never set.
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private void initPush() {
        String processName = getProcessName(context);
        // Only the main process, whose name equals the package name, initialises RemoteConfig. The
        // pushservice process and an unknown name ("") do nothing.
        if (processName.equals(getPackageName())) {
            RemoteConfig.getInstance().init(this);
        } else if (processName.contains("pushservice")) {
        }
    }

    protected void initGlide() {
        ImageLoader.getInstance().registerAppContext(context);
    }

    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = ctx.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit in the application flags; any exception leaves the
            // result false.
            debuggable = ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }
        return debuggable;
    }

    public void initAdvertModule() {
        AdvertDownloadManager advertDownloadManager = new AdvertDownloadManager();
        // The download manager is started before it becomes AppManager's message handler.
        advertDownloadManager.start(context);
        AppManager.getInstance().setMessageHandler(advertDownloadManager);
    }

    public void initAdvert(Context context) {
        // The parameter shadows the static context field; the caller passes the application
        // itself.
        AdvertManager advert = new AdvertManager(context);
        AppManager.getInstance().setAdHandler(advert);
    }

    private String getProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for this pid and returns its name, or "" when no entry
        // matches.
        List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * 检测系统时间
     */
    private void initClockCheck() {
        CheckClockManager clockManager = new CheckClockManager(this);
        // init must precede checkClock on the same manager.
        clockManager.init();
        clockManager.checkClock();
    }

    private void registerNetworkReceiver() {
        // Seeded before registration so isFourGNetwork has a value before the first broadcast
        // arrives.
        networkType = NetworkUtils.getNetworkType(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                try {
                    // The type is re-read on every connectivity broadcast. Listeners are told in
                    // the order they were added. An exception from one stops delivery to the rest
                    // and is swallowed.
                    networkType = NetworkUtils.getNetworkType(GameApplication.this);
                    for (PositionListener listener : networkListeners) {
                        listener.onNetworkChanged(networkType);
                    }
                } catch (Exception ioe) {
                }
            }
        };
        // The receiver stays registered for the life of the process.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initAli() {
        AliCloudInitializer aliCloudCollector = new AliCloudInitializer(this);
        // The initializer is set up before it becomes ReportManager's listener, so reports reach
        // it only after it is ready.
        aliCloudCollector.init();
        ReportManager.getInstance().setListener(aliCloudCollector);
    }

    private void initUmeng() {
        try {
            // Turns off the analytics agent's automatic activity duration tracking before the
            // agent starts.
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.openActivityDurationTrack(false);
            Log.e("GameApplication", "getAppKey=" + AppInfo.getAppKey() + " getChannel=" + WalleChannelReader.getChannel(context));
            // The channel is read from the installed package by WalleChannelReader and passed with
            // the app key. A failure here is logged and does not stop startup.
            MobclickAgent.UMAnalyticsConfig umAnalyticsConfig = new MobclickAgent.UMAnalyticsConfig(context, AppInfo.getAppKey(), WalleChannelReader.getChannel(context), MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.startWithConfigure(umAnalyticsConfig);
            Log.e("GameApplication", "UmengConfig init success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GameApplication", "UmengConfig init failed");
        }



    }

    public boolean isFourGNetwork() {
        // True only when the last recorded type equals 4.
        return networkType == 4;
    }

    public void addNetworkListener(PositionListener listener) {
        // Duplicates are allowed, and a listener added twice is notified twice per change.
        networkListeners.add(listener);
    }

    public void removeNetworkListener(PositionListener listener) {
        // ArrayList.remove(Object) drops only the first matching entry, so a twice-added listener
        // needs two removals.
        networkListeners.remove(listener);
    }
}
