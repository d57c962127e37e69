/*
 * Central registry for the app's process-wide services, reached through a lazily built singleton.
 * init must run first with the Application: it stores it, publishes it and the loaded config into
 * AppGlobals, and builds the config, data store and video download helper that the getters return.
 * The ad, video, page and downloader handlers stay null until their setters run. The user provider
 * and route registrar are created on first request if none was set. Installing a user provider
 * copies its id, tokens and emoji into AppGlobals once, at that moment.
 */
package com.evvenix.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evvenix.AppConstants;
import com.evvenix.AppGlobals;
import com.evvenix.bean.CurrencyNameBean;
import com.evvenix.bean.FacePackageListBean;
import com.evvenix.decouple.user.BaseUserManager;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.decouple.user.UserSessionManager2;

public class AppManager {

    private static AppManager instance = null;

    public static FacePackageListBean facePackageList;
    public static CurrencyNameBean currencyName;

    private AppConfig appConfig;
    private DataStore dataStore;
    private BaseAdHandler adHandler;
    private DolitVideoProvider videoProvider;
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }

        return instance;
    }
    private EntranceBase pageHandler;

    private BaseUserManager userProvider;
    private BaseDownloader messageHandler;
    private RouteRegistrar userCache;
    private String remotePackage;

    private AppManager() {

    }

    private VideoDownloadHelper videoDownloadHelper;
    private Application application;
    /**
     * Order matters here: AppGlobals receives the application before AppConfig is built, and the
     * config is published only after construction. getContext and getPackageName depend on this
     * call having run.
     */
    public void init(Application application)
    {
        this.application = application;
        AppGlobals.getInstance().setApplication(this.application);
        appConfig = new AppConfig(application);
        dataStore = new DataStore();
        videoDownloadHelper = new VideoDownloadHelper();
        AppGlobals.getInstance().setConfig(appConfig.getConfig());
    }

    /**
     * A null provider is stored but leaves AppGlobals untouched. Values are copied at call time,
     * so later changes inside the provider reach AppGlobals only when this is called again. The
     * emoji is copied only when a user bean exists and its emoji is non-empty; otherwise any
     * earlier emoji stays.
     */
    public void setUserProvider(BaseUserManager provider) {
        this.userProvider = provider;
        if (userProvider != null) {
            AppGlobals.getInstance().setUserId(userProvider.getUserIdOrZero());
            AppGlobals.getInstance().setAccessToken(userProvider.getValidAccessToken());
            AppGlobals.getInstance().setPendingToken(userProvider.getPendingToken());

            if (userProvider.getUserBean() != null && !TextUtils.isEmpty(userProvider.getUserBean().getEmoji())) {
                AppGlobals.getInstance().setEmoji(userProvider.getUserBean().getEmoji());
            }
        }

    }

    public void setUserCache(RouteRegistrar userCache) {
        this.userCache = userCache;
    }

    public Context getContext()
    {
        return this.application;
    }

    public String getPackageName()
    {
        return application.getPackageName();
    }

    public VideoDownloadHelper getVideoDownloadHelper() {
        return videoDownloadHelper;
    }
    /**
     * Creates a RouteRegistrar on first use when none was set; getActivityRouter returns this same
     * object.
     */
    public RouteRegistrar getUserCache() {
        if (userCache == null) {
            userCache = new RouteRegistrar();
        }

        return userCache;
    }

    /**
     * Falls back to a UserSessionManager on the application context and publishes it through
     * setUserProvider; before init that context is null.
     */
    public BaseUserManager getUserProvider() {
        if (userProvider == null) {
            userProvider = new UserSessionManager(getContext());
            setUserProvider(userProvider);
        }

        return userProvider;
    }

    /**
     * Picks the provider class from AppConstants.isSupported(). Only the UserSessionManager2
     * branch uses the remote package's context, and only when setRemotePackage supplied one. If
     * that package cannot be found, the fallback provider is assigned without calling
     * setUserProvider, so AppGlobals is not updated on that path.
     */
    public void initUserProvider(Context context) {
        try {
            if (TextUtils.isEmpty(remotePackage)) {
                userProvider = AppConstants.isSupported() ? new UserSessionManager(getContext()) : new UserSessionManager2(getContext());
            } else {
                Context remoteContext = context.createPackageContext(remotePackage, Context.CONTEXT_IGNORE_SECURITY);
                userProvider = AppConstants.isSupported() ? new UserSessionManager(getContext()) : new UserSessionManager2(remoteContext);
            }
            setUserProvider(userProvider);
        } catch (PackageManager.NameNotFoundException e) {
            userProvider = AppConstants.isSupported() ? new UserSessionManager(getContext()) : new UserSessionManager2(getContext());
        }
    }

    /**
     * Takes effect only for later initUserProvider calls.
     */
    public void setRemotePackage(String remotePackage) {
        this.remotePackage = remotePackage;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public RouteRegistrar getActivityRouter() {
        return getUserCache();
    }

    public BaseAdHandler getAdHandler() {
        return adHandler;
    }

    public void setAdHandler(BaseAdHandler adHandler) {
        this.adHandler = adHandler;
    }

    public DolitVideoProvider getVideoProvider() {
        return videoProvider;
    }

    public void setVideoProvider(DolitVideoProvider videoHandler) {
        this.videoProvider = videoHandler;
    }
    public EntranceBase getPageHandler() {
        return pageHandler;
    }

    public void setPageHandler(EntranceBase pageHandler) {
        this.pageHandler = pageHandler;
    }

    public BaseDownloader getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(BaseDownloader messageHandler) {
        this.messageHandler = messageHandler;
    }
}
