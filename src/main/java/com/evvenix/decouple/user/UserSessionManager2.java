/*
 * Keeps the signed-in account in SharedPreferences and mirrors it in two in-memory beans:
 * masterInfo for the account and ugcInfo for the topic, reply and game-info strings. The
 * constructor calls loadFromPreferences, which rebuilds both beans from the stored keys, or calls
 * clearUserSession when the user id or token is missing. setUserBean and setUgcBean replace a bean
 * and write it back through the private save methods; setUserBean also pushes the id and token
 * into AppGlobals and refreshes the user cache. clearUserSession removes the stored keys, resets
 * AppGlobals and sends a user-change broadcast, and isLoggedIn calls it whenever the in-memory
 * account lacks an id or token.
 */
package com.evvenix.decouple.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvenix.AppGlobals;
import com.evvenix.base.AccountInfoBean;
import com.evvenix.base.AppManager;
import com.evvenix.bean.GameInfoSetter;
import com.evvenix.bean.UserAccount;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;
import com.evvenix.utils.BroadcastActions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Keeps the logged-in user's session in the shared preferences.
 */
public class UserSessionManager2 extends BaseUserManager {
	/** The user master info. */
	private UserBean.UserMasterBean masterInfo = null;

	/** The user ugc info. */
	private UserUgcBean.UserUgcDataBean ugcInfo = null;

	/**
	 * Returns the same object as getUgcData, typed as the interface; it is null until
	 * loadFromPreferences finds a session or setUgcBean is called.
	 */
	@Override
	public GameInfoSetter getUgcBean() {
		return getUgcData();
	}

	/** The login key. */
	private String loginKey;

	/** The Constant CREATE_TIME_KEY. */
	private static final String CREATE_TIME_KEY = "create_time";

	/** The Constant SEX_KEY. */
	private static final String SEX_KEY = "sex";

	/** The Constant QQ_KEY. */
	private static final String QQ_KEY = "qq";

	/** The Constant BIRTH_DAY_KEY. */
	private static final String BIRTH_DAY_KEY = "birth_day";

	/** The Constant CITY_KEY. */
	private static final String CITY_KEY = "city";

	/** The Constant GPS_KEY. */
	private static final String GPS_KEY = "gps";

	/** The Constant SIGNATURE_KEY. */
	private static final String SIGNATURE_KEY = "signature";

	/** The Constant PUBLISH_KEY. */
	private static final String PUBLISH_KEY = "publish";

	/** The Constant ATTENTIONS_KEY. */
	private static final String ATTENTIONS_KEY = "attentions";

	/** The Constant FANS_KEY. */
	private static final String FANS_KEY = "fans";

	/** The Constant PHOTOS_KEY. */
	private static final String PHOTOS_KEY = "photos";

	/** The Constant NOTIFY_TYPE_KEY. */
	private static final String NOTIFY_TYPE_KEY = "notify_type";

	/** The Constant EMAIL_KEY. */
	private static final String EMAIL_KEY = "email";

	/** The Constant EMOJI_KEY. */
	private static final String EMOJI_KEY = "emoji";

	/** The Constant PHONE_KEY. */
	private static final String PHONE_KEY = "phone";

	/** The Constant USER_TOPIC_KEY. */
	private static final String USER_TOPIC_KEY = "user_topic";

	/** The Constant USER_REPLY_KEY. */
	private static final String USER_REPLY_KEY = "user_reply";

	/** The Constant USER_FAV_KEY. */
	private static final String USER_FAV_KEY = "user_fav";

	/**
	 * Holds ugcInfo's game-info string; it is written by saveUgcInfoToPrefs, read in
	 * loadFromPreferences and removed by clearUserSession.
	 */
	private static final String USER_GAME_INFO_KEY = "user_game_info";
	
	private static final String USER_VER_KEY = "user_ver";

	/** The Constant BIND_SUMMONER_NAME_KEY. */
	private static final String BIND_SUMMONER_NAME_KEY = "BIND_SUMMONER_NAME_1";

	/** The Constant BIND_SN_KEY. */
	private static final String BIND_SN_KEY = "BIND_SN_1";

	/** The Constant BIND_ZDL_KEY. */
	private static final String BIND_ZDL_KEY = "BIND_ZDL_1";

	/** The Constant BIND_RANK_KEY. */
	private static final String BIND_RANK_KEY = "BIND_RANK_1";

	/** The Constant BIND_ICON_KEY. */
	private static final String BIND_ICON_KEY = "BIND_ICON_1";

	/** The Constant BIND_FIELD_KEY. */
	private static final String BIND_FIELD_KEY = "BIND_FIELD";

	/** The Constant BIND_ENABLE_VOICE_KEY. */
	private static final String BIND_ENABLE_VOICE_KEY = "BIND_ENABLE_VOICE";

	/** The Constant BIND_HERO_KEY. */
	private static final String BIND_HERO_KEY = "BIND_HERO";

	/** The Constant BIND_TIER_KEY. */
	private static final String BIND_TIER_KEY = "BIND_TIER";

	/** The Constant USER_ID_KEY. */
	private static final String USER_ID_KEY = "userid";

	/** The Constant TOKEN_KEY. */
	private static final String TOKEN_KEY = "token";

	/** The Constant NICKNAME_KEY. */
	private static final String NICKNAME_KEY = "nickname";

	/** The Constant AVATAR_KEY. */
	private static final String AVATAR_KEY = "avatar";

	/** The Constant AVATAR_SMALL_KEY. */
	private static final String AVATAR_SMALL_KEY = "avatar";

	/** The Constant CMAX_KEY. */
	private static final String CMAX_KEY = "cmax";

	/** The Constant PRIVILEGE_KEY. */
	private static final String PRIVILEGE_KEY = "privilege";

	/** The Constant STRANGER_SETTING_KEY. */
	private static final String STRANGER_SETTING_KEY = "stranger_setting";

	/** The Constant THIRD_LOGIN_KEY. */
	private static final String THIRD_LOGIN_KEY = "third_login";

	/**
	 * Public so callers can use the same key; the logo frame id is saved and loaded with the
	 * account but is not among the keys clearUserSession removes.
	 */
	public static final String USER_LOGO_FRAME_ID_KEY = "userLogoFrameId";

	/**
	 * Written with the same boolean as THIRD_LOGIN_KEY, but loadFromPreferences reads back only
	 * THIRD_LOGIN_KEY.
	 */
	private static final String IS_THIRD_LOGIN_KEY = "is_third_login";

	/** The Constant APP_OPEN_ID_KEY. */
	public static final String APP_OPEN_ID_KEY = "appOpenId";

	/** The Constant APP_OPEN_SDK_KEY. */
	public static final String APP_OPEN_SDK_KEY = "appOpenSdk";

	public static final String BIND_SINA_KEY = "BIND_SINA";
	public static final String BIND_TX_KEY = "BIND_tx";

	/**
	 * Instantiates a new user session manager2.
	 * 
	 * @param context
	 *            the context
	 */
	public UserSessionManager2(Context context) {
		super(context);
		// Restores any saved session at once, so getUserBean and isLoggedIn reflect stored state
		// right after construction; with no stored id or token this already clears and broadcasts.
		loadFromPreferences();
	}

	public void loadFromPreferences() {
		SharedPreferences prefs = getPreferences();
		// Get user session
		String userid = prefs.getString(USER_ID_KEY, null);
		String token = prefs.getString(TOKEN_KEY, null);
		// Both id and token are required, and a null in either wipes every listed session key
		// rather than loading a partial account; ugcInfo is not touched in that branch.
		if (userid == null || token == null) {
			clearUserSession();
		} else {
			masterInfo = new UserBean.UserMasterBean();
			masterInfo.setUserId(userid);
			masterInfo.setAccessToken(token);
			masterInfo.setNickname(prefs.getString(NICKNAME_KEY, null));
			masterInfo.setAvatar(prefs.getString(AVATAR_KEY, null));
			masterInfo.setAvatar_small(prefs.getString(AVATAR_SMALL_KEY, null));
			masterInfo.setCreated(prefs.getString(CREATE_TIME_KEY, null));

			masterInfo.setQq(prefs.getString(QQ_KEY, null));
			masterInfo.setBirth(prefs.getString(BIRTH_DAY_KEY, null));
			masterInfo.setCity(prefs.getString(CITY_KEY, null));
			masterInfo.setGps(prefs.getString(GPS_KEY, null));
			masterInfo.setSignature(prefs.getString(SIGNATURE_KEY, null));
			masterInfo.setPublishes(prefs.getString(PUBLISH_KEY, null));
			masterInfo.setAttentions(prefs.getString(ATTENTIONS_KEY, null));
			masterInfo.setFans(prefs.getString(FANS_KEY, null));
			masterInfo.setPhotos(prefs.getString(PHOTOS_KEY, null));
			masterInfo.setPrivilege(prefs.getString(PRIVILEGE_KEY, null));
			masterInfo.setNotify_type(prefs.getString(NOTIFY_TYPE_KEY, null));
			masterInfo.setSmax(prefs.getString(CMAX_KEY, null));
			masterInfo.setReject_stranger_msg(prefs.getString(
					STRANGER_SETTING_KEY, null));

			// The flag may be stored as a boolean, as saveMasterInfoToPrefs writes it, or as a
			// string; getBoolean throws ClassCastException on a string, and the fallback counts
			// any non-empty string as true, so "yes" gives true and "" gives false.
			try {
				masterInfo.setThird_part_user(getPreferences().getBoolean(
						THIRD_LOGIN_KEY, false));
			} catch (Exception e) {
				e.printStackTrace();
				String third_login = getPreferences().getString(THIRD_LOGIN_KEY,
						"");
				masterInfo.setThird_part_user(!TextUtils.isEmpty(third_login));
			}

			masterInfo.setEmail(prefs.getString(EMAIL_KEY, null));
			masterInfo.setEmoji(prefs.getString(EMOJI_KEY, null));
			masterInfo.setPhone(prefs.getString(PHONE_KEY, null));
			masterInfo.setUser_fav(prefs.getString(USER_FAV_KEY, null));
			masterInfo.setUser_ver(prefs.getString(USER_VER_KEY, null));
			masterInfo.setUserLogoFrameId(prefs.getString(USER_LOGO_FRAME_ID_KEY, null));
			try {
				// saveMasterInfoToPrefs stores sex with putInt, so only a value stored as text
				// reaches the catch below.
				masterInfo.setSex(getPreferences().getInt(SEX_KEY, 0));
			} catch (Exception e) {
				// Sex stored as text: map it to the numeric value
				String sex = getPreferences().getString(SEX_KEY, "");
				// Example: the first literal gives sexType 0 and stored sex 1, the second gives 1
				// and stored sex 2, and an empty or any other string gives -1, which no case
				// matches, so the new bean keeps its initial sex.
				int sexType = TextUtils.isEmpty(sex) ? -1 : "男".equals(sex) ? 0
						: "女".equals(sex) ? 1 : -1;
				// The converted value is not written back here; the next saveMasterInfoToPrefs
				// stores it with putInt, after which getInt succeeds.
				switch (sexType) {
				case 0:
					masterInfo.setSex(1);
					break;
				case 1:
					masterInfo.setSex(2);
					break;
				}
			}

			// ugc

			ugcInfo = new UserUgcBean.UserUgcDataBean();
			// UGC strings are restored only when a session exists; each missing key yields null.
			ugcInfo.setUser_topic(prefs.getString(USER_TOPIC_KEY, null));
			ugcInfo.setUser_reply(prefs.getString(USER_REPLY_KEY, null));

			ugcInfo.setGameinfo(prefs.getString(USER_GAME_INFO_KEY, null));
		}
	}

	@Override
	public UserAccount getUserBean() {
		return masterInfo;
	}

	@Override
	public void setUserBean(UserAccount master) {
		// An incoming account with an empty token gets the value of getValidAccessToken() before
		// anything is saved, so the token that is stored and pushed to AppGlobals comes from there
		// instead.
		if (master != null && TextUtils.isEmpty(master.getAccessToken())) {
			master.setAccessToken(getValidAccessToken());
		}
		// The cast needs a UserBean.UserMasterBean; any other UserAccount implementation throws
		// ClassCastException here, after the token may already have been filled in.
		masterInfo = (UserBean.UserMasterBean) master;
		// Persisting comes first, so a later loadFromPreferences returns this account; the globals
		// and the user cache are updated afterwards.
		saveMasterInfoToPrefs();
		AppGlobals.getInstance().setUserId(master.getUserId());
		AppGlobals.getInstance().setAccessToken(master.getAccessToken());
		AppManager.getInstance().getUserCache().refresh();
	}

	public UserUgcBean.UserUgcDataBean getUgcData() {
		return ugcInfo;
	}

	@Override
	public void setUgcBean(GameInfoSetter ugcData) {
		// Same cast rule as setUserBean; passing null sets ugcInfo to null and skips the save, so
		// the previously stored UGC keys stay in preferences.
		ugcInfo = (UserUgcBean.UserUgcDataBean) ugcData;
		saveUgcInfoToPrefs();
	}

	@Override
	public void setAppOpenInfo(AccountInfoBean info) {
		// The app-open id and token go to their own keys, outside saveMasterInfoToPrefs and
		// loadFromPreferences, so a reload does not put them back onto the bean.
		saveAppOpenInfoToPrefs(info);
	}

	@Override
	public String getPendingToken() {
		// Held in memory only; it is not saved to preferences and is lost when this object is
		// recreated.
		return loginKey;
	}

	@Override
	public void setPendingToken(String loginKey) {
		this.loginKey = loginKey;
	}

	@Override
	public boolean isLoggedIn() {

		// Calling this can change state: a bean with an empty id or token triggers
		// clearUserSession, which wipes the stored keys, nulls masterInfo and sends the broadcast,
		// and then false is returned.
		if (masterInfo != null) {
			if (TextUtils.isEmpty(masterInfo.getUserId())
					|| TextUtils.isEmpty(masterInfo.getAccessToken())) {
				clearUserSession();
			} else {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isThirdPartyUser() {
		// Decided from the privilege string alone: only exactly "1" counts, and the stored
		// third-login flag is not consulted.
		if (masterInfo != null && "1".equals(masterInfo.getPrivilege())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAccountInvalid() {
		// The privilege is checked, but the result is always false
		if (masterInfo != null) {
			if ("0".equals(masterInfo.getPrivilege())
					|| "1".equals(masterInfo.getPrivilege())
					|| "100".equals(masterInfo.getPrivilege())) {
				return false;
			}
		}
		return false;
	}

	/**
	 * All fields go through one editor and a single commit, so they are stored together; a null
	 * masterInfo writes nothing. Passing a null string to putString removes that key, and
	 * loadFromPreferences then reads it back as null.
	 */
	private void saveMasterInfoToPrefs() {
		if (masterInfo != null) {
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putString(USER_ID_KEY, masterInfo.getUserId());
			editor.putString(TOKEN_KEY, masterInfo.getAccessToken());
			editor.putString(NICKNAME_KEY, masterInfo.getNickname());
			editor.putString(AVATAR_KEY, masterInfo.getAvatar());
			editor.putString(AVATAR_SMALL_KEY, masterInfo.getAvatar_small());
			editor.putString(CREATE_TIME_KEY, masterInfo.getCreated());
			// Sex is written as an int, which is why loadFromPreferences tries getInt first.
			editor.putInt(SEX_KEY, masterInfo.getSex());
			editor.putString(QQ_KEY, masterInfo.getQq());
			editor.putString(BIRTH_DAY_KEY, masterInfo.getBirth());
			editor.putString(CITY_KEY, masterInfo.getCity());
			editor.putString(GPS_KEY, masterInfo.getGps());
			editor.putString(SIGNATURE_KEY, masterInfo.getSignature());
			editor.putString(PUBLISH_KEY, masterInfo.getPublishes());

			editor.putString(ATTENTIONS_KEY, masterInfo.getAttentions());
			editor.putString(FANS_KEY, masterInfo.getFans());
			editor.putString(PHOTOS_KEY, masterInfo.getPhotos());
			editor.putString(PRIVILEGE_KEY, masterInfo.getPrivilege());

			editor.putString(NOTIFY_TYPE_KEY, masterInfo.getNotify_type());
			editor.putString(CMAX_KEY, masterInfo.getSmax());

			editor.putString(STRANGER_SETTING_KEY,
					masterInfo.getReject_stranger_msg());
			editor.putBoolean(THIRD_LOGIN_KEY, masterInfo.isThird_part_user());
			editor.putBoolean(IS_THIRD_LOGIN_KEY,
					masterInfo.isThird_part_user());

			editor.putString(EMAIL_KEY, masterInfo.getEmail());
			editor.putString(EMOJI_KEY, masterInfo.getEmoji());
			editor.putString(PHONE_KEY, masterInfo.getPhone());

			editor.putString(USER_FAV_KEY, masterInfo.getUser_fav());
			editor.putString(USER_VER_KEY, masterInfo.getUser_ver());

			editor.putString(USER_LOGO_FRAME_ID_KEY, masterInfo.getUserLogoFrameId());


			// commit writes to disk synchronously on the calling thread.
			editor.commit();
		}
	}

	private void saveUgcInfoToPrefs() {
		if (ugcInfo != null) {
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putString(USER_REPLY_KEY, ugcInfo.getUser_reply());
			editor.putString(USER_TOPIC_KEY, ugcInfo.getUser_topic());
			editor.putString(USER_GAME_INFO_KEY, ugcInfo.getGameinfo());
			editor.commit();
		}
	}

	private void saveAppOpenInfoToPrefs(AccountInfoBean info) {
		if (info != null) {
			SharedPreferences.Editor editor = getPreferences().edit();
			// info.getInfo() must be non-null; it is read once for each of the four values.
			editor.putString(APP_OPEN_ID_KEY, info.getInfo().getOpenId());
			editor.putString(APP_OPEN_SDK_KEY, info.getInfo().getOpenToken());
			editor.commit();

			// The values are stored even with no account loaded, but they are copied onto
			// masterInfo only when one exists.
			if (masterInfo != null) {
				masterInfo.setAppOpenID(info.getInfo().getOpenId());
				masterInfo.setAppOpenToken(info.getInfo().getOpenToken());
			}
		}
	}

	@Override
	public void clearUserSession() {
		SharedPreferences.Editor editor = getPreferences().edit();
		// Every key is removed in one commit; APP_OPEN_ID_KEY, APP_OPEN_SDK_KEY and
		// USER_LOGO_FRAME_ID_KEY are not in the list and survive this call.
		editor.remove(USER_ID_KEY).remove(TOKEN_KEY).remove(NICKNAME_KEY)
				.remove(AVATAR_KEY).remove(AVATAR_KEY).remove(CREATE_TIME_KEY)
				.remove(SEX_KEY).remove(QQ_KEY).remove(BIRTH_DAY_KEY)
				.remove(CITY_KEY).remove(GPS_KEY).remove(SIGNATURE_KEY)
				.remove(PUBLISH_KEY).remove(ATTENTIONS_KEY).remove(FANS_KEY)
				.remove(PHOTOS_KEY).remove(PRIVILEGE_KEY)
				.remove(NOTIFY_TYPE_KEY).remove(CMAX_KEY)
				.remove(STRANGER_SETTING_KEY).remove(THIRD_LOGIN_KEY).remove(IS_THIRD_LOGIN_KEY)
				.remove(EMAIL_KEY).remove(BIND_FIELD_KEY)
				.remove(BIND_ENABLE_VOICE_KEY).remove(BIND_HERO_KEY)
				.remove(BIND_SN_KEY).remove(BIND_SUMMONER_NAME_KEY)
				.remove(BIND_ZDL_KEY).remove(BIND_TIER_KEY)
				.remove(BIND_RANK_KEY).remove(BIND_ICON_KEY).remove(EMOJI_KEY)
				.remove(PHONE_KEY).remove(USER_FAV_KEY).remove(USER_TOPIC_KEY)
				.remove(USER_REPLY_KEY).remove(USER_GAME_INFO_KEY).remove(USER_VER_KEY)
				.remove(MESSAGE_INSTALL_TIME_KEY);
		editor.commit();
		AppGlobals.getInstance().setUserId("0");
		// With masterInfo null, isLoggedIn returns false and getUserBean returns null; ugcInfo is
		// not reset in memory.
		masterInfo = null;
		AppGlobals.getInstance().setUserId("");
		AppGlobals.getInstance().setAccessToken("");
		AppGlobals.getInstance().setExtraInfo("");
		// The broadcast goes out on every clear, including the clears started by the constructor,
		// loadFromPreferences and isLoggedIn.
		sendUserChangedBroadcast();
	}

	public void sendUserChangedBroadcast() {
		Intent mIntent = new Intent();
		// The action comes from BroadcastActions for the application context, so receivers must
		// register for that same action; the two extras are fixed values, isUpData false and getui
		// true.
		mIntent.setAction(BroadcastActions
				.getUserChangeAction(AppManager.getInstance().getContext()));
		mIntent.putExtra("isUpData", false);
		mIntent.putExtra("getui", true);
		AppManager.getInstance().getContext().sendBroadcast(mIntent);
	}

	@Override
	public long getDaysSinceRegistration() {
		if (!isLoggedIn()) {
			return 0;
		}
		Date date1 = null;
		Date date2 = null;
		// The format must match the stored creation time. If it is missing or cannot be parsed,
		// 0 days are returned.
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting the current time and parsing it back drops the milliseconds, so both dates
		// have whole-second precision in the default time zone.
		String now = dft.format(new Date());
		String creat = getUserBean().getCreated();
		System.out.println("creat" + creat);
		try {
			date1 = dft.parse(creat);
		} catch (Exception e1) {
			e1.printStackTrace();
			return 0;
		}
		try {
			date2 = dft.parse(now);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar gc1 = new GregorianCalendar();
		GregorianCalendar gc2 = new GregorianCalendar();
		gc1.setTime(date1);
		gc2.setTime(date2);
		// Integer division floors to whole days: an account created 36 hours ago gives 129600000 /
		// 86400000 = 1.
		return (gc2.getTimeInMillis() - gc1.getTimeInMillis())
				/ (1000 * 60 * 60 * 24);
	}

	@Override
	public boolean hasUserVersion(String version) {
		// This is a substring test, not equality: with a stored user_ver of "10", the version "1"
		// also matches; an empty version or a missing stored value gives false.
		return (!TextUtils.isEmpty(version))
				&& (this.masterInfo != null)
				&& (!TextUtils.isEmpty(this.masterInfo.getUser_ver()))
				&& (this.masterInfo.getUser_ver().contains(version));
	}
}
