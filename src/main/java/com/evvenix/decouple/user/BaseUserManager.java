/*
 * Provides the account layer shared by user managers. It holds a registry of Activity classes
 * keyed by integer, accessors over the account object that subclasses supply through getUserBean,
 * and string storage in the "USER_TAG" SharedPreferences file. Activity classes must be registered
 * with registerActivities before openPage or launchActivityForResult can start them. The id, token
 * and profile getters call getUserBean on each check and turn a missing account or field into ""
 * (or "0"), so they never return null. Subclasses own the account object and decide how it is
 * loaded, saved and cleared.
 */
package com.evvenix.decouple.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.base.AccountInfoBean;
import com.evvenix.bean.GameInfoSetter;
import com.evvenix.bean.UserAccount;
import com.evvenix.utils.ActivityLauncher;

import java.util.HashMap;

/**
 * 账户的基本管理类。
 */
public abstract class BaseUserManager {

    /**
     * Maps page keys to Activity classes. It is filled only through registerActivities, and a
     * later registration of the same key replaces the earlier class.
     */
    private HashMap<Integer, Class> activityClasses = null;
    protected Context context;

    public BaseUserManager(Context context) {
        this.context = context;
        activityClasses = new HashMap<>();
    }

    /**
     * 注册外部页面
     */
    public void registerActivities(HashMap<Integer, Class> activities) {
        activityClasses.putAll(activities);
    }

    /**
     * 跳转到已注册的页面
     */
    public void openPage(Activity context, int key, Bundle params) {
        // An unregistered key gives null, and the call returns without starting anything or
        // reporting it.
        Class activity = activityClasses.get(key);
        if (activity != null) {
            ActivityLauncher.startActivity(context, activity, params);
        }
    }

    /**
     * 用于跳转到其他Activity,并等待Result后返回
     */
    public void launchActivityForResult(Activity context, int key, Bundle params, int requestCode) {
        // Uses the same lookup as openPage; requestCode is passed to ActivityLauncher unchanged.
        Class activity = activityClasses.get(key);
        if (activity != null) {
            ActivityLauncher.startActivityForResult(context, activity, params, requestCode);
        }
    }

    /**
     * Returns the id only when an account exists, its id is non-null and its token is non-empty;
     * otherwise it returns "". The id itself is only null-checked, so an account with id "" and
     * token "t" still yields "".
     */
    public String getValidUserId() {
        if (getUserBean() == null) {
            return "";
        } else if (getUserBean().getUserId() == null) {
            return "";
        } else if (TextUtils.isEmpty(getUserBean().getAccessToken())) {
            return "";
        } else {
            return getUserBean().getUserId();
        }
    }

    /**
     * Unlike getValidUserId, this does not check the token, so a stored id is returned even
     * without a token. With no account or a null id the result is "0".
     */
    public String getUserIdOrZero() {
        if (getUserBean() == null) {
            return "0";
        } else if (getUserBean().getUserId() == null) {
            return "0";
        } else {
            return getUserBean().getUserId();
        }
    }

    /**
     * Mirrors getValidUserId with the roles swapped: the token is returned only when it is
     * non-null and the user id is non-empty, so id null with token "t" gives "".
     */
    public String getValidAccessToken() {
        if (getUserBean() == null) {
            return "";
        } else if (getUserBean().getAccessToken() == null) {
            return "";
        } else if (TextUtils.isEmpty(getUserBean().getUserId())) {
            return "";
        } else {
            return getUserBean().getAccessToken();
        }
    }

    public String getNickname2() {
        return getUserInfo(INFO_TYPE_NICKNAME);
    }

    public String getPhone2() {
        return getUserInfo(INFO_TYPE_PHONE);
    }

    public String getQq2() {
        return getUserInfo(INFO_TYPE_QQ);
    }

    public String getAvatar2() {
        return getUserInfo(INFO_TYPE_AVATAR);
    }

    public String getSex2() {
        return getUserInfo(INFO_TYPE_SEX);
    }

    /**
     * Type codes for getUserInfo. Codes 5 to 8 have no case there and fall to default, so they
     * yield "".
     */
    public static final int INFO_TYPE_NICKNAME = 0;

    public static final int INFO_TYPE_PHONE = 1;

    public static final int INFO_TYPE_QQ = 2;

    public static final int INFO_TYPE_AVATAR = 3;

    public static final int INFO_TYPE_SEX = 4;

    public static final int INFO_TYPE_5 = 5;

    public static final int INFO_TYPE_6 = 6;

    public static final int INFO_TYPE_7 = 7;

    public static final int INFO_TYPE_8 = 8;

    /**
     * Reads one profile field chosen by type. A missing account, an unknown type and a null field
     * all become "".
     */
    private String getUserInfo(int type) {
        if (getUserBean() == null) {
            return "";
        }
        String ret = null;
        switch (type) {
            case INFO_TYPE_NICKNAME:
                ret = getUserBean().getNickname();
                break;
            case INFO_TYPE_AVATAR:
                ret = getUserBean().getAvatar();
                break;
            case INFO_TYPE_PHONE:
                ret = getUserBean().getPhone();
                break;
            case INFO_TYPE_QQ:
                ret = getUserBean().getQq();
                break;
            case INFO_TYPE_SEX:
                ret = "";
                // The sex value is turned into text; if that throws, ret keeps the "" set just
                // above.
                try {
                    ret = String.valueOf(getUserBean().getSex());
                } catch (Exception e) {
                    //do nothing
                }
                break;
            default:
                break;
        }
        return ret == null ? "" : ret;
    }

    /**
     * Returns null when the key was never stored, unlike getStoredValueOrDefault.
     */
    public String getStoredValue(String key) {
        return getPreferences().getString(key, null);
    }

    public String getStoredValueOrDefault(String key, String defaultValue) {
        String ret = getPreferences().getString(key, null);

        // An empty stored string counts as absent, so a value saved as "" reads back as
        // defaultValue.
        if (ret == null || "".equals(ret)) {
            ret = defaultValue;
        }

        return ret;
    }

    /**
     * commit writes synchronously and returns whether the write reached storage; removeStoredValue
     * works the same way.
     */
    public boolean putStoredValue(String key, String value) {
        return getPreferences().edit().putString(key, value).commit();

    }

    public boolean removeStoredValue(String key) {
        return getPreferences().edit().remove(key).commit();
    }

    /**
     * Not final. UserSessionManager.clearUserSession removes this key on logout.
     */
    public static String MESSAGE_INSTALL_TIME_KEY = "MESSAGE_INSTALL_TIME";

    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * The device id is kept with the user data so that other processes read the same id; logging
     * out does not remove it.
     */
    public String getDeviceId() {
        return getStoredValueOrDefault(DEVICE_ID_KEY, "");
    }

    public void setDeviceId(String deviceId) {
        putStoredValue(DEVICE_ID_KEY, deviceId);
    }

    /**
     * Whether the app is a debuggable build; the settings page then shows its developer rows.
     */
    public boolean isDebugMode() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether the user holds the administrator privilege ("100"), which may delete any post.
     */
    public boolean isAdmin() {
        return getUserBean() != null && "100".equals(getUserBean().getPrivilege());
    }

    /**
     * Subclasses return their in-memory account or null, and every getter above treats null as no
     * user.
     */
    public abstract UserAccount getUserBean();

    public abstract void setUserBean(UserAccount userBean);

    public abstract GameInfoSetter getUgcBean();

    public abstract void setUgcBean(GameInfoSetter ugcBean);

    public abstract void setAppOpenInfo(AccountInfoBean bean);

    /**
     * Each call opens the same "USER_TAG" file. MODE_MULTI_PROCESS asks Android to reload the file
     * when another process has changed it.
     */
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences("USER_TAG",
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * 获取暂存的token
     */
    public abstract String getPendingToken();

    /**
     * 储存token
     */
    public abstract void setPendingToken(String token);

    /**
     * 用户是否登陆
     */
    public abstract boolean isLoggedIn();

    /**
     * 是否是第三方用户登陆的
     */
    public abstract boolean isThirdPartyUser();

    /**
     * 账户是否无效
     */
    public abstract boolean isAccountInvalid();

    /**
     * 清除本地账户信息
     */
    public abstract void clearUserSession();

    /**
     * 获取账户注册到现在的天数
     */
    public abstract long getDaysSinceRegistration();

    /**
     * 用户版本信息中是否包含指定内容
     */
    public abstract boolean hasUserVersion(String userVer);

}
