/*
 * Persists video playback preferences in two private SharedPreferences files through static
 * methods. The main file holds the hardware setting, the quality code, the tip and guide flags,
 * feature switches and per-URL resume positions. The temporary file holds one chosen source per
 * title, stored as quality, '#', source, and clearSources can wipe it as a whole. Per-item keys
 * are lowercase MD5 hex strings from TextUtil.md5 of a prefixed string. Every method reads
 * AppContext.application anew, so it must be set before the first call, and every write commits
 * synchronously.
 */
package com.evvenix.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.evvenix.base.AppContext;

public class PlaySettingStore {
	protected static final String PREF_PLAY_SETTING = "PLAY_SETTING";
	/**
	 * This file holds only saved sources and is erased wholesale by clearSources, so any other
	 * setting put here would be lost with them.
	 */
	protected static final String PREF_PLAY_SETTING_TMP = "PLAY_SETTING_TMP";
	protected static final String HARDWARE_KEY = "KEY_HARDWARE";
	protected static final String QUALITY_KEY = "KEY_QUALITY";
	protected static final String HARDWARE_TIP_KEY = "KEY_HARDWARE_TIP";
	protected static final String PLAY_POS_KEY = "KEY_PLAY_POS";
	protected static final String VIDEO_GUIDE_KEY = "KEY_VIDEO_GUIDE";
	protected static final String USE_NETWORK_KEY = "KEY_USE_NETWORK";
	protected static final String SD_LABEL = "标清";
	protected static final String HD_LABEL = "高清";
	protected static final String SHD_LABEL = "超清";

	/**
	 * The private constructor means the class offers only its static members.
	 */
	private PlaySettingStore() {
	}

	public static String getHardware() {
		// Mode 0 is Context.MODE_PRIVATE; the value is stored as a string, and "false" is returned
		// until setHardware stores something.
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		return pref.getString(HARDWARE_KEY, "false");
	}
	
	public static void setHardware(String hardware) {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		Editor editor = pref.edit();
		editor.putString(HARDWARE_KEY, hardware);
		editor.commit();		
	}
	
	public static String getQuality() {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		// Returns the raw quality code, "sd" when unset; toQualityLabel turns it into the display
		// label.
		return pref.getString(QUALITY_KEY, "sd");		
	}
	
	public static String getQualityLabel() {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		String quality = pref.getString(QUALITY_KEY, "sd");
		return toQualityLabel(quality);
	}
	
	public static String toQualityLabel(String quality) {
		// Any code other than "hd" or "shd", including null, falls through to the SD label; for
		// example, "ld" gives the SD label.
		if ("sd".equals(quality)) {
			return SD_LABEL;
		} else if ("hd".equals(quality)) {
			return HD_LABEL;
		} else if ("shd".equals(quality)) {
			return SHD_LABEL;
		} else {
			return SD_LABEL;
		}
	}
	
	public static void setQuality(String quality) {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		Editor editor = pref.edit();
		editor.putString(QUALITY_KEY, quality);
		editor.commit();		
	}
	
	public static boolean getHardwareTip() {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		// Reads false until setHardwareTip stores a value.
		return pref.getBoolean(HARDWARE_TIP_KEY, false);
	}
	
	public static void setHardwareTip(boolean showed) {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		Editor editor = pref.edit();
		editor.putBoolean(HARDWARE_TIP_KEY, showed);
		editor.commit();
	}
	
	public static int getPlayPosition(String url) {
		int play_pos = 0;
		if (!TextUtils.isEmpty(url)) {
			// The key is the MD5 of "url:" plus the URL, and a URL never saved reads 0.
			int t = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0).getInt(TextUtil.md5("url:" + url), 0);
			// A negative stored value counts as no position, so 0 is returned.
			if (t >= 0) {
				play_pos = t;
			}
		}
		return play_pos;
	}
	
	public static void setPlayPosition(String url, int play_pos) {
		// A position of 0 or an empty URL writes nothing, so saving 0 leaves any earlier position
		// in place.
		if (play_pos != 0 && !TextUtils.isEmpty(url)) {
			SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
			Editor editor = pref.edit();
			editor.putInt(TextUtil.md5("url:" + url), play_pos);
			editor.commit();
		}
	}
	
	public static boolean getVideoGuide() {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		return pref.getBoolean(VIDEO_GUIDE_KEY, false);
	}
	
	public static void setVideoGuide(boolean showed) {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		Editor editor = pref.edit();
		editor.putBoolean(VIDEO_GUIDE_KEY, showed);
		editor.commit();
	}
	
	/**
	 * Returns the source saved by saveSource for this title only when it was saved with the same
	 * quality; for example, with stored "hd#abc", qua "hd" gives "abc" and qua "sd" gives
	 * defaultSource.
	 */
	public static String getSavedSource(String titleKey, String defaultSource, String qua) {
		if (!TextUtils.isEmpty(titleKey)) {
			SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING_TMP, 0);
			String source = pref.getString(TextUtil.md5("source:" + titleKey), "");
			if (!TextUtils.isEmpty(source)) {
				String[] tmp = source.split("#");
				// A value that does not split into exactly two parts is returned whole; a source
				// containing its own '#' splits into more parts, and "hd#" splits into one because
				// split drops trailing empty strings.
				if (tmp == null || tmp.length !=2) {
					defaultSource = source;
				} else {
					if (qua.equals(tmp[0])) {
						defaultSource = tmp[1];
					}
				}
			}
		}
		return defaultSource;
	}
	
	public static String getSavedSourceKey(String titleKey, String defaultSourceKey) {
		if (!TextUtils.isEmpty(titleKey)) {
			SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING_TMP, 0);
			String source = pref.getString(TextUtil.md5("source:" + titleKey), "");
			if (!TextUtils.isEmpty(source)) {
				String[] tmp = source.split("#");
				if (tmp == null || tmp.length !=2) {
					defaultSourceKey = source;
				} else {
					// With two parts the stored quality part is returned whatever defaultSourceKey
					// is; for example, "hd#abc" gives "hd".
					if (!defaultSourceKey.equals(tmp[0])) {
						defaultSourceKey = tmp[0];
					}
				}
			}
		}
		return defaultSourceKey;
	}
	
	public static void saveSource(String titleKey, String source, String qua) {
		if (!TextUtils.isEmpty(titleKey)) {
			SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING_TMP, 0);
			Editor editor = pref.edit();
			// A later save for the same title overwrites this value.
			editor.putString(TextUtil.md5("source:" + titleKey), qua + "#" + source);
			editor.commit();
		}
	}
	
	public static void clearSources() {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING_TMP, 0);
		Editor editor = pref.edit();
		// Removes every entry in the temporary file, meaning all saved sources at once.
		editor.clear();
		editor.commit();
	}
	
	public static boolean getSwitch(String sw, boolean defSwitch) {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		// The stored value defaults to defSwitch, so with defSwitch true an unset switch reads true;
		// once set false explicitly it reads false too.
		boolean newSwitch = pref.getBoolean(TextUtil.md5(sw), defSwitch);
		return (newSwitch != defSwitch) ? newSwitch : defSwitch;
	}
	
	public static void setSwitch(String sw, boolean newSwitch) {
		SharedPreferences pref = AppContext.application.getSharedPreferences(PREF_PLAY_SETTING, 0);
		Editor editor = pref.edit();
		editor.putBoolean(TextUtil.md5(sw), newSwitch);
		editor.commit();
	}

	public static void resetSources() {
		// This has the same effect as calling clearSources.
		PlaySettingStore.clearSources();
	}
}
