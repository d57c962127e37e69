/*
 * Keeps the signed-in account in memory and mirrors it into the "USER_TAG" preferences so that it
 * survives restarts. The constructor runs loadFromPreferences, which rebuilds the account only
 * when both user id and token are stored and clears the session otherwise. setUserBean replaces
 * the account, writes it back, copies id and token into AppGlobals and refreshes the user cache.
 * clearUserSession removes the stored keys, resets AppGlobals and broadcasts a user-change Intent.
 * isLoggedIn and getDaysSinceRegistration can trigger that clearing as a side effect, so even a
 * read may write preferences and send a broadcast.
 */
package com.evvenix.decouple.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvenix.AppGlobals;
import com.evvenix.base.AccountInfoBean;
import com.evvenix.base.AppManager;
import com.evvenix.bean.BusUserBean;
import com.evvenix.bean.BusUserUgcBean;
import com.evvenix.bean.GameInfoSetter;
import com.evvenix.bean.UserAccount;
import com.evvenix.utils.BroadcastActions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserSessionManager extends BaseUserManager {

	//region 存储键值数据定义
	private static final String CREATE_TIME_KEY = "create_time";

	/**
	 * Written with putInt, but the stored value may also be text, which loadFromPreferences
	 * handles separately.
	 */
	private static final String SEX_KEY = "sex";

	private static final String QQ_KEY = "qq";

	private static final String BIRTH_DAY_KEY = "birth_day";

	private static final String CITY_KEY = "city";

	private static final String GPS_KEY = "gps";

	private static final String SIGNATURE_KEY = "signature";

	private static final String PUBLISH_KEY = "publish";

	private static final String ATTENTIONS_KEY = "attentions";

	private static final String FANS_KEY = "fans";

	private static final String PHOTOS_KEY = "photos";

	private static final String NOTIFY_TYPE_KEY = "notify_type";

	private static final String EMAIL_KEY = "email";

	private static final String EMOJI_KEY = "emoji";

	private static final String PHONE_KEY = "phone";

	private static final String USER_TOPIC_KEY = "user_topic";

	private static final String USER_REPLY_KEY = "user_reply";

	private static final String USER_FAV_KEY = "user_fav";

	private static final String USER_GAME_INFO_KEY = "user_game_info";

	private static final String USER_VER_KEY = "user_ver";

	// 绑定信息字段
	private static final String BIND_SUMMONER_NAME_KEY = "BIND_SUMMONER_NAME_1";

	private static final String BIND_SN_KEY = "BIND_SN_1";

	private static final String BIND_ZDL_KEY = "BIND_ZDL_1";

	private static final String BIND_RANK_KEY = "BIND_RANK_1";

	private static final String BIND_ICON_KEY = "BIND_ICON_1";

	private static final String BIND_FIELD_KEY = "BIND_FIELD";

	public static final String USER_LOGO_FRAME_ID_KEY = "userLogoFrameId";

	private static final String BIND_ENABLE_VOICE_KEY = "BIND_ENABLE_VOICE";

	private static final String BIND_HERO_KEY = "BIND_HERO";

	private static final String BIND_TIER_KEY = "BIND_TIER";

	/**
	 * Written by saveAppOpenInfo and not removed by clearUserSession, together with
	 * APP_OPEN_SDK_KEY.
	 */
	public static final String APP_OPEN_ID_KEY = "appOpenId";

	public static final String APP_OPEN_SDK_KEY = "appOpenSdk";

	// 第三方绑定
	public static final String BIND_SINA_KEY = "BIND_SINA";

	public static final String BIND_TX_KEY = "BIND_tx";

	private static final String USER_ID_KEY = "userid";

	private static final String TOKEN_KEY = "token";

	private static final String NICKNAME_KEY = "nickname";

	private static final String AVATAR_KEY = "avatar";

	/**
	 * Holds the same string as AVATAR_KEY, so removing it in clearUserSession removes the same
	 * entry.
	 */
	private static final String AVATAR_LEGACY_KEY = "avatar";

	private static final String SMAX_KEY = "cmax";

	private static final String FROM_TYPE_KEY = "from_type";

	private static final String STRANGER_SETTING_KEY = "stranger_setting";

	/**
	 * Both third-party keys are written on save, but only THIRD_LOGIN_KEY is read back on load.
	 */
	private static final String THIRD_LOGIN_KEY = "third_login";

	private static final String IS_THIRD_LOGIN_KEY = "is_third_login";
	//endregion end

	private BusUserBean.UserMasterBean userBean = null;

	/**
	 * Never persisted. It starts null, and loadFromPreferences gives a restored session a fresh
	 * empty bean.
	 */
	private BusUserUgcBean.UserUgcDataBean ugcBean = null;

	/**
	 * Held in memory only: it is not saved to preferences, and clearUserSession does not reset it.
	 */
	private String pendingToken;

	/**
	 * 构造函数
	 */
	public UserSessionManager(Context context) {
		// The session is restored at construction, so getUserBean is usable right away. With no
		// stored login, this step already clears the keys and sends the user-change broadcast.
		super(context);
		loadFromPreferences();
	}

	/**
	 * Load user session from SharedPreferences
	 */
	public void loadFromPreferences() {
		SharedPreferences tag = getPreferences();

		String userId = tag.getString(USER_ID_KEY, null);
		String token = tag.getString(TOKEN_KEY, null);

		// A session needs both id and token. A half-stored login, for example an id with no token,
		// is wiped instead of partly restored.
		if (userId != null && token != null) {
			userBean = new BusUserBean.UserMasterBean();
			userBean.setUserId(userId);
			userBean.setAccessToken(token);
			userBean.setNickname(tag.getString(NICKNAME_KEY, null));
			userBean.setAvatar(tag.getString(AVATAR_KEY, null));
			userBean.setCreated(tag.getString(CREATE_TIME_KEY, null));
			userBean.setQq(tag.getString(QQ_KEY, null));
			userBean.setBirth(tag.getString(BIRTH_DAY_KEY, null));
			userBean.setCity(tag.getString(CITY_KEY, null));
			userBean.setGps(tag.getString(GPS_KEY, null));
			userBean.setSignature(tag.getString(SIGNATURE_KEY, null));
			userBean.setPublishes(tag.getString(PUBLISH_KEY, null));
			userBean.setAttentions(tag.getString(ATTENTIONS_KEY, null));
			userBean.setFans(tag.getString(FANS_KEY, null));
			userBean.setPhotos(tag.getString(PHOTOS_KEY, null));
			userBean.setFrom_type(tag.getString(FROM_TYPE_KEY, null));
			userBean.setNotify_type(tag.getString(NOTIFY_TYPE_KEY, null));
			userBean.setSmax(tag.getString(SMAX_KEY, null));
			userBean.setReject_stranger_msg(tag.getString(STRANGER_SETTING_KEY, null));
			// getBoolean throws when the key holds a string. The fallback then counts any
			// non-empty string as a third-party login.
			try {
				userBean.setThird_part_user(getPreferences().getBoolean(THIRD_LOGIN_KEY, false));
			} catch (Exception e) {
				e.printStackTrace();
				String isThirdPartyUser = getPreferences().getString(THIRD_LOGIN_KEY, "");
				userBean.setThird_part_user(!TextUtils.isEmpty(isThirdPartyUser));
			}
			userBean.setEmail(tag.getString(EMAIL_KEY, null));
			userBean.setEmoji(tag.getString(EMOJI_KEY, null));
			userBean.setPhoneNumber(tag.getString(PHONE_KEY, null));
			userBean.setUser_fav(tag.getString(USER_FAV_KEY, null));
			userBean.setUser_ver(tag.getString(USER_VER_KEY, null));
			userBean.setUserLogoFrameId(tag.getString(USER_LOGO_FRAME_ID_KEY, null));
			// getInt throws when sex was stored as text. The two text values in the first switch
			// become "1" and "2" and anything else becomes "0"; only 1 and 2 are set, so other
			// text leaves the bean's default.
			try {
				userBean.setSex(getPreferences().getInt(SEX_KEY, 0));
			} catch (Exception e) {
				// 性别以文字保存时按文字识别
				String sex = getPreferences().getString(SEX_KEY, "");
				switch (sex) {
					case "男":
						sex = "1";
						break;
					case "女":
						sex = "2";
						break;
					default:
						sex = "0";
						break;
				}
				switch (sex) {
					case "1":
						userBean.setSex(1);
						break;
					case "2":
						userBean.setSex(2);
						break;
					default:
						break;
				}
			}
			// UGC data is not stored, so a restored session starts with an empty bean.
			ugcBean = new BusUserUgcBean.UserUgcDataBean();
		} else {
			clearUserSession();
		}

	}

	@Override
	public UserAccount getUserBean() {
		return userBean;
	}

	@Override
	public void setUserBean(UserAccount userBean) {
		// An incoming account without a token keeps the current token. This must run before
		// this.userBean is replaced, because getValidAccessToken reads the old account.
		if (userBean != null && TextUtils.isEmpty(userBean.getAccessToken())) {
			userBean.setAccessToken(getValidAccessToken());
		}
		// The cast needs a BusUserBean.UserMasterBean; any other UserAccount implementation throws
		// ClassCastException here.
		this.userBean = (BusUserBean.UserMasterBean) userBean;

		saveUserToPreferences();

		// AppGlobals gets the same id and token that were just saved, and then AppManager's user
		// cache is refreshed.
		AppGlobals.getInstance().setUserId(userBean.getUserId());
		AppGlobals.getInstance().setAccessToken(userBean.getAccessToken());

		AppManager.getInstance().getUserCache().refresh();
	}

	@Override
	public GameInfoSetter getUgcBean() {
		return ugcBean;
	}

	@Override
	public void setUgcBean(GameInfoSetter ugcBean) {
		this.ugcBean = (BusUserUgcBean.UserUgcDataBean) ugcBean;
		saveUgcToPreferences();
	}

	@Override
	public void setAppOpenInfo(AccountInfoBean bean) {
		saveAppOpenInfo(bean);
	}

	@Override
	public String getPendingToken() {
		return pendingToken;
	}

	@Override
	public void setPendingToken(String pendingToken) {
		this.pendingToken = pendingToken;
	}

	/**
	 * 用户是否登陆
	 */
	@Override
	public boolean isLoggedIn() {
		if (userBean == null) {
			return false;
		} else {
			// An account missing its id or token is cleared, so this check can delete stored keys
			// and send the broadcast.
			if (TextUtils.isEmpty(userBean.getUserId()) || TextUtils.isEmpty(userBean.getAccessToken())) {
				clearUserSession();
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean isThirdPartyUser() {
		if (userBean == null) {
			return false;
		} else {
			// Decided by from_type "2", not by the third_part_user flag stored under
			// THIRD_LOGIN_KEY.
			return "2".equals(userBean.getFrom_type());
		}
	}

	@Override
	public boolean isAccountInvalid() {
		// Returns false whether or not an account is loaded.
		if (userBean == null) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Writes every profile field in one commit. Sex and the third-party flags are stored as int
	 * and boolean, which are the types loadFromPreferences tries first. Open-id values are saved
	 * separately by saveAppOpenInfo.
	 */
	private void saveUserToPreferences() {
		if (userBean != null) {
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putString(USER_ID_KEY, userBean.getUserId());
			editor.putString(TOKEN_KEY, userBean.getAccessToken());
			editor.putString(NICKNAME_KEY, userBean.getNickname());
			editor.putString(AVATAR_KEY, userBean.getAvatar());
			editor.putString(CREATE_TIME_KEY, userBean.getCreated());
			editor.putInt(SEX_KEY, userBean.getSex());
			editor.putString(QQ_KEY, userBean.getQq());
			editor.putString(BIRTH_DAY_KEY, userBean.getBirth());
			editor.putString(CITY_KEY, userBean.getCity());
			editor.putString(GPS_KEY, userBean.getGps());
			editor.putString(SIGNATURE_KEY, userBean.getSignature());
			editor.putString(PUBLISH_KEY, userBean.getPublishes());
			editor.putString(ATTENTIONS_KEY, userBean.getAttentions());
			editor.putString(FANS_KEY, userBean.getFans());
			editor.putString(PHOTOS_KEY, userBean.getPhotos());
			editor.putString(FROM_TYPE_KEY, userBean.getFrom_type());
			editor.putString(NOTIFY_TYPE_KEY, userBean.getNotify_type());
			editor.putString(SMAX_KEY, userBean.getSmax());
			editor.putString(STRANGER_SETTING_KEY, userBean.getReject_stranger_msg());
			editor.putBoolean(THIRD_LOGIN_KEY, userBean.isThird_part_user());
			editor.putBoolean(IS_THIRD_LOGIN_KEY, userBean.isThird_part_user());
			editor.putString(EMAIL_KEY, userBean.getEmail());
			editor.putString(EMOJI_KEY, userBean.getEmoji());
			editor.putString(PHONE_KEY, userBean.getPhoneNumber());
			editor.putString(USER_FAV_KEY, userBean.getUser_fav());
			editor.putString(USER_VER_KEY, userBean.getUser_ver());
			editor.putString(USER_LOGO_FRAME_ID_KEY, userBean.getUserLogoFrameId());
			editor.commit();
		}
	}

	private void saveUgcToPreferences() {
		// ugc数据不做本地保存
	}

	/**
	 * Preferences are written even when no account is loaded; the in-memory copy is updated only
	 * when one exists. bean.getInfo() is dereferenced, so it must be non-null.
	 */
	private void saveAppOpenInfo(AccountInfoBean bean) {
		if (bean != null) {
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putString(APP_OPEN_ID_KEY, bean.getInfo().getOpenId());
			editor.putString(APP_OPEN_SDK_KEY, bean.getInfo().getOpenToken());
			editor.commit();
			if (userBean != null) {
				userBean.setAppOpenID(bean.getInfo().getOpenId());
				userBean.setAppOpenToken(bean.getInfo().getOpenToken());
			}
		}
	}

	/**
	 * Clear user session
	 */
	@Override
	public void clearUserSession() {
		SharedPreferences.Editor editor = getPreferences().edit();
		// Removes the keys written by saveUserToPreferences plus the bind and message-install
		// keys. device_id, appOpenId, appOpenSdk, BIND_SINA and BIND_tx are not listed, so they
		// survive logout.
		editor.remove(USER_ID_KEY).remove(TOKEN_KEY).remove(NICKNAME_KEY).remove(AVATAR_KEY).remove(AVATAR_LEGACY_KEY).remove(CREATE_TIME_KEY)
				.remove(SEX_KEY).remove(QQ_KEY).remove(BIRTH_DAY_KEY).remove(CITY_KEY).remove(GPS_KEY).remove(SIGNATURE_KEY).remove(PUBLISH_KEY)
				.remove(ATTENTIONS_KEY).remove(FANS_KEY).remove(PHOTOS_KEY).remove(FROM_TYPE_KEY).remove(NOTIFY_TYPE_KEY).remove(SMAX_KEY)
				.remove(STRANGER_SETTING_KEY).remove(THIRD_LOGIN_KEY).remove(IS_THIRD_LOGIN_KEY).remove(EMAIL_KEY).remove(BIND_FIELD_KEY).remove(BIND_ENABLE_VOICE_KEY)
				.remove(BIND_HERO_KEY).remove(BIND_SN_KEY).remove(BIND_SUMMONER_NAME_KEY).remove(BIND_ZDL_KEY).remove(BIND_TIER_KEY).remove(BIND_RANK_KEY)
				.remove(BIND_ICON_KEY).remove(EMOJI_KEY).remove(PHONE_KEY).remove(USER_FAV_KEY).remove(USER_TOPIC_KEY).remove(USER_REPLY_KEY)
				.remove(USER_GAME_INFO_KEY).remove(USER_VER_KEY).remove(MESSAGE_INSTALL_TIME_KEY);
		editor.commit();
		// The user id finally left in AppGlobals is "", set a few lines below.
		AppGlobals.getInstance().setUserId("0");
		userBean = null;

		AppGlobals.getInstance().setUserId("");
		AppGlobals.getInstance().setAccessToken("");
		AppGlobals.getInstance().setExtraInfo("");

		// Listeners are told only after preferences, the field and AppGlobals have been reset.
		sendUserChangedBroadcast();
	}

	public void sendUserChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(BroadcastActions.getUserChangeAction(AppManager.getInstance().getContext()));
		intent.putExtra("isUpData", false);
		intent.putExtra("getui", true);
		AppManager.getInstance().getContext().sendBroadcast(intent);
	}

	/**
	 * 得到离注册的天数
	 */
	@Override
	public long getDaysSinceRegistration() {
		long day = 0;
		// isLoggedIn may clear a broken session here before this returns 0.
		if (!isLoggedIn()) {
			return day;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// Formatting now and parsing it back drops milliseconds, so both times have whole-second
		// precision.
		String strtoday = formatter.format(date);
		String creat = getUserBean().getCreated();
		System.out.println("creat" + creat);
		Date parse = null;

		try {
			// On a parse failure, or a null created value, parse stays null, and the result is 0.
			parse = formatter.parse(creat);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		if (parse == null) {
			return day;
		}
		try {
			date = formatter.parse(strtoday);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar cal = new GregorianCalendar();
		GregorianCalendar today = new GregorianCalendar();
		cal.setTime(parse);
		today.setTime(date);

		long temp = today.getTimeInMillis() - cal.getTimeInMillis();
		// Integer division truncates toward zero: a gap of 47 hours is 169200000 / 86400000, which
		// gives 1 day.
		day = temp / (24 * 60 * 60 * 1000);

		return day;
	}

	/**
	 * Plain substring test: a stored "ab,cd" matches "cd" and also "b,c". An empty query, no
	 * account or an empty stored value gives false.
	 */
	@Override
	public boolean hasUserVersion(String userVer) {
		// 判断用户版本信息中是否包含指定内容
		return !TextUtils.isEmpty(userVer) && userBean != null && !TextUtils.isEmpty(userBean.getUser_ver()) && userBean.getUser_ver().contains(userVer);
	}


}
