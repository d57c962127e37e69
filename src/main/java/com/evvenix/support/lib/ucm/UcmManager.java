/*
 * Keeps an app-wide key/value configuration that comes from a server, is cached in the default
 * SharedPreferences and falls back to built-in defaults. init must run first: it sets up the
 * preferences, the DAO and both maps, fills the defaults, loads the cached JSON if it matches the
 * current AppConstants.versionCode, and then asks the server through UcmDao. Server responses
 * arrive in onSuccess. The server map is replaced and the cache rewritten only when the response's
 * version number is higher than the current one. Lookups read the server map first, then the
 * defaults, and return an empty string when neither holds the key.
 */
package com.evvenix.support.lib.ucm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evvenix.AppConstants;
import com.evvenix.support.component.volley.ApiCommonHandler;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.Logger;

import java.util.HashMap;

/**
 * 统一配置管理器
 */
public class UcmManager
{
    /**
     * Package name from setAppName; a non-empty value is also copied into AppConstants.appPath.
     */
    private String mAppName;

    /**
     * Used as the log tag and also as the request tag that UcmDao sends with the version check.
     */
    public static final String TAG = "UcmManager";

    /**
     * Ucm配置文件的版本号
     */
    private int mVersion = 0;

    /**
     * 应用版本号
     */
    private int mAppVersion = 0;

    /**
     * config的配置项
     */
    public static final String CONFIG_NEWS_TEMPLATE = "f_switch_news_template";

    /**
     * 昼夜模式切换开关
     */
    public static final String DAY_NIGHT_SWITCH = "f_daynight_switch";

    /**
     * 默认的昼夜模式切换开关的值
     */
    public static final String DEFAULT_SWITCH_ON = "1";

    /**
     * 默认的记录数据的刷新时间
     */
    public static final String DEFAULT_RECORD_REFRESH_TIME = "60";

    /**
     * 默认的记录数据的同步时间
     */
    public static final String DEFAULT_RECORD_SYN_TIME = "24";

    /**
     * 只通过个推推送
     */
    public static final String CONFIG_PUSH_ONLY_BY_GETUI = "g_push_only_by_getui";

    /**
     * 竞猜抽奖
     */
    public static final String CONFIG_GUESS_LOTTERY_GAME = "g_lottery_entr";

    /**
     * 帖子发送的时间限制
     */
    public static final String CONFIG_SEND_TOPIC_TIME_LIMIT = "f_send_topic_time_limit";
    public static final String DEFAULT_SEND_TOPIC_TIME_LIMIT = "60";

    /**
     * 评论的时间限制
     */
    public static final String CONFIG_TOPIC_COMMENT_TIME_LIMIT = "f_topic_comment_time_limit";
    public static final String DEFAULT_TOPIC_COMMENT_TIME_LIMIT = "15";

    /**
     * 回复的时间限制
     */
    public static final String CONFIG_TOPIC_2ND_COMMENT_TIME_LIMIT = "f_topic_2nd_comment_time_limit";
    public static final String DEFAULT_TOPIC_2ND_COMMENT_TIME_LIMIT = "5";

    /**
     * 是否绑定游戏
     */
    public static final String CONFIG_GAME_BIND = "f_game_bind";
    public static final String DEFAULT_GAME_BIND = "0";

    /**
     * 最大长度配置，使用时乘以 1024
     */
    public static final String CONFIG_SECRET_MAX_LENGTH = "f_secret_max_length";
    /**
     * Kilobytes: once onSuccess or a cached config applies it, the default "4" becomes
     * ApiCommonHandler.secretMaxBytes = 4 * 1024 = 4096.
     */
    public static final String DEFAULT_SECRET_MAX_LENGTH = "4";

    public static final String CONFIG_VIDEO_LIVE_GIRL = "f_video_live_girl";

    /**
     * 钱包/夺宝/充值/兑换/赚Q币
     */
    public static final String CONFIG_WALLET_SHOW_MONEY = "f_show_money_name";
    public static final String CONFIG_WALLET_INDIANA = "f_indiana";
    public static final String CONFIG_WALLET_MONEY_GUIDE = "f_money_guide";

    /**
     * 是否显示视频直播
     */
    public static final String CONFIG_VIDEO_LIVE = "f_config_video_live_switch";
    public static final String DEFAULT_VIDEO_LIVE_TIME_LIMIT = "0";
    public static final String CONFIG_NEW_VIDEO_LIVE = "f_switch_news_videoLive";

    /**
     * HashMap的键值对容器
     */
    private HashMap<String, String> mConfigMap;

    /**
     * Preferences key that holds the raw JSON of the last accepted server response.
     */
    private static final String UCM = "UCM";

    /**
     * Preferences key that holds the AppConstants.versionCode in force when that JSON was written;
     * readUcmFromPreferences compares against it.
     */
    private static final String UCM_BY_APP_VERSION = "ucm_by_app_version";

    /**
     * 存储UCM
     */
    private SharedPreferences mPreferences;

    /**
     * 传递上下文
     */
    private Context mContext;

    /**
     * 客户端的数据访问类
     */
    private UcmDao mUcmDao;

    /**
     * Created lazily in getInstance, which is synchronized on the class, so concurrent first calls
     * get the same instance.
     */
    private static UcmManager sSelf = null;

    /**
     * Fallback values that getConfig reads only when the server map lacks a key; filled by
     * initDefaultMap and addDefaultMap, and left untouched by server updates.
     */
    private HashMap<String, String> sConfigMap;

    private UcmManager()
    {
    }

    /**
     * 获取唯一实例
     * 
     * @return
     */
    public static synchronized UcmManager getInstance()
    {
        if (sSelf == null)
        {
            sSelf = new UcmManager();
        }
        return sSelf;
    }

    /**
     * 初始化 从本地读取Ucm 然后同步Ucm
     * 
     * @param context
     */
    public void init(Context context)
    {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Starts empty, so lookups fall through to the defaults until a cached or server config
        // replaces it.
        mConfigMap = new HashMap<>();
        mUcmDao = new UcmDao();
        // Defaults come first because the cache read calls getConfig to set secretMaxBytes. The
        // cache is loaded before sync so that sync can send its version.
        initDefaultMap();
        readUcmFromPreferences();
        sync();
    }

    /**
     * 向服务器同步UCM
     */
    public void sync()
    {

        HashMap<String, String> params = new HashMap<>();
        // Sends 0 when no matching cache was loaded or the cached entry had no config.
        params.put("params[localConfVersion]", String.valueOf(mVersion));
        mUcmDao.checkVersion(params);
    }

    /**
     * 获取所有此HashMap中所有键值对
     * 
     * @return 所有的键值对
     */
    public HashMap<String, String> getAllConfig()
    {
        // Returns the live field, not a copy. updateUcm clears the old map before swapping in the
        // new one, so a reference kept from an earlier call ends up empty.
        return mConfigMap;
    }

    /**
     * 返回Bool类型
     * 
     * @return
     */
    public boolean getBoolConfig(String config)
    {
        // Only the exact string "1" is true; a missing key gives "" and so false, as do "0" and
        // "true".
        return DEFAULT_SWITCH_ON.equals(getConfig(config));
    }

    /**
     * 根据Key获取Value
     * 
     * @param string
     *            配置项
     * @return 配置项的值
     */
    public String getConfig(String string)
    {
        String value = null;
        // Before init only entries added through addDefaultMap can be found.
        if (mConfigMap != null)
        {
            value = mConfigMap.get(string);
        }
        if (value == null && sConfigMap != null)
        {
            value = sConfigMap.get(string);
        }
        // Never returns null, so a caller parsing a number gets a NumberFormatException on ""
        // instead of a NullPointerException.
        return value == null ? "" : value;
    }

    /**
     * 成功之后的方法
     * 
     * @param json
     */
    public void onSuccess(String json)
    {
        // A response that fails to parse or has no data gives null and is ignored, so the current
        // config stays.
        UcmBean.UcmDataBean ucmDataBean = jsonToObj(json);
        if (ucmDataBean != null)
        {
            updateUcm(ucmDataBean, json);
            try
            {
                // Recomputed even when updateUcm kept the old config; for example, "8" gives 8 *
                // 1024 = 8192 bytes. A non-numeric value is caught and secretMaxBytes keeps its
                // previous value.
                ApiCommonHandler.secretMaxBytes = Integer.parseInt(getConfig(CONFIG_SECRET_MAX_LENGTH)) * 1024;
                Logger.error(TAG, "onSuccess() ApiCommonHandel.f_secret_max_length=" + ApiCommonHandler.secretMaxBytes);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * 错误的处理事件
     * 
     * @param error
     */
    public void onError(VolleyError error)
    {

    }

    /**
     * Adds or overrides one fallback value and creates the map if needed, so it also works before
     * init. initDefaultMap later overwrites only its six built-in keys.
     */
    public void addDefaultMap(String key, String value)
    {
        if (sConfigMap == null)
        {
            sConfigMap = new HashMap<String, String>();
        }
        sConfigMap.put(key, value);
    }

    /**
     * 添加默认配置项
     */
    private void initDefaultMap()
    {
        if (sConfigMap == null)
        {
            sConfigMap = new HashMap<String, String>();
        }
        sConfigMap.put(CONFIG_SEND_TOPIC_TIME_LIMIT, DEFAULT_SEND_TOPIC_TIME_LIMIT);
        sConfigMap.put(CONFIG_TOPIC_COMMENT_TIME_LIMIT, DEFAULT_TOPIC_COMMENT_TIME_LIMIT);
        sConfigMap.put(CONFIG_TOPIC_2ND_COMMENT_TIME_LIMIT, DEFAULT_TOPIC_2ND_COMMENT_TIME_LIMIT);
        sConfigMap.put(CONFIG_GAME_BIND, DEFAULT_GAME_BIND);
        sConfigMap.put(CONFIG_VIDEO_LIVE, DEFAULT_VIDEO_LIVE_TIME_LIMIT);
        sConfigMap.put(CONFIG_SECRET_MAX_LENGTH, DEFAULT_SECRET_MAX_LENGTH);
    }

    /**
     * 从本地中读取UCM配置文件
     */
    private void readUcmFromPreferences()
    {
        // 0 when nothing was ever stored, so with any non-zero versionCode the UCM entry is
        // cleared.
        int localVersion = mPreferences.getInt(UCM_BY_APP_VERSION, 0);
        // The cache is discarded when it was stored under a different app version. setAppVersion
        // must therefore run before init, or the comparison uses whatever
        // AppConstants.versionCode already holds.
        if (localVersion != AppConstants.versionCode)
        {
            // Only the JSON is removed. mVersion stays 0, and the next accepted response writes
            // both keys again.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(UCM);
            editor.commit();
            return;
        }

        String json = mPreferences.getString(UCM, "");
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                UcmBean.UcmDataBean ucmDataBean = jsonToObj(json);
                if (ucmDataBean != null)
                {
                    String version = ucmDataBean.getVersion();
                    if (ucmDataBean.getConfig() != null)
                    {
                        // The version is adopted only together with a non-null config map, so a
                        // cached entry without config leaves mVersion at 0.
                        mVersion = Integer.valueOf(version);
                        mConfigMap = ucmDataBean.getConfig();
                    }
                    // Also runs when the cached config was null; the default "4" then gives 4096
                    // bytes.
                    ApiCommonHandler.secretMaxBytes = Integer.parseInt(getConfig(CONFIG_SECRET_MAX_LENGTH)) * 1024;
                    Logger.error(TAG, "readUcmFromPreferences() ApiCommonHandel.f_secret_max_length=" + ApiCommonHandler.secretMaxBytes);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新UCM
     * 
     * @param json
     */
    private void updateUcm(UcmBean.UcmDataBean UcmBean, String json)
    {
        try
        {
            String newVersion = UcmBean.getVersion();
            // Integer.valueOf throws on a missing or non-numeric version; the catch then leaves
            // the config and the cache untouched.
            int newFileVersion = Integer.valueOf(newVersion);
            // Equal or older versions are ignored: with a local version of 3, a server version of
            // 5 replaces the config and 3 does nothing.
            if (newFileVersion > mVersion)
            {
                // The map is cleared in place first. If the new bean has no config, the manager
                // keeps an empty map and mVersion is not advanced, but the JSON is still cached
                // below.
                mConfigMap.clear();
                if (UcmBean.getConfig() != null)
                {
                    mVersion = newFileVersion;
                    mConfigMap = UcmBean.getConfig();
                }
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(UCM, json);
                // Saved next to the JSON so that readUcmFromPreferences can reject it after an app
                // version change.
                editor.putInt(UCM_BY_APP_VERSION, AppConstants.versionCode);
                editor.commit();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 转化成JSON 对象
     * 
     * @param json
     * @return
     */
    private UcmBean.UcmDataBean jsonToObj(String json)
    {
        UcmBean bean = null;
        try
        {
            // Any exception, including calling getData on a null bean, is logged and turned into a
            // null result.
            bean = JSON.parseObject(json, UcmBean.class);
            return bean.getData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void setAppName(String packageName)
    {
        mAppName = packageName;
        // A null or empty name updates only the field and leaves AppConstants.appPath as it was.
        if (!TextUtils.isEmpty(mAppName))
        {
            AppConstants.appPath = mAppName;
        }
    }

    public void setAppVersion(int appVersion)
    {
        mAppVersion = appVersion;
        // Zero counts as unset and leaves AppConstants.versionCode, and therefore the cache check,
        // unchanged.
        if (appVersion != 0)
        {
            AppConstants.versionCode = mAppVersion;
        }
    }
}
