/*
 * Static string helpers that normalize punctuation and whitespace, validate email addresses and
 * nicknames, hash text to lowercase MD5 hex, round numbers, read and mask phone numbers, parse
 * JSON with fastjson, and format counts in units of ten thousand with the 万 suffix. The methods
 * are independent of each other; the only shared state is the static DecimalFormat used by
 * formatCountCompact. The nickname checks run in the same order in validateNickname, which sets
 * its message on an EditText, and in getNicknameError, which returns the message instead.
 */
package com.evvenix.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Title: TextUtil
 * Description: 字符处理(清除特定字符)
 * 
 */
public class TextUtil {

	/**
	 * The pattern keeps at least one integer digit and exactly one fraction digit, so 12.3456 is
	 * formatted as "12.3".
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("##0.0");
	/**
	 * 字符处理
	 * 
	 * @param orign
	 *            源串
	 * @return
	 */
	public static String normalizeBrackets(String orign) {
		// orign must be non-null; the full-width brackets, exclamation mark and colon become their
		// ASCII forms before 『』 are removed and the result is trimmed.
		String temp1 = orign.replaceAll("【", "[");
		String temp2 = temp1.replaceAll("】", "]");
		String temp3 = temp2.replaceAll("！", "!");
		String temp4 = temp3.replaceAll("：", ":");
		Pattern pp = Pattern.compile("[『』]");
		String temp5 = pp.matcher(temp4).replaceAll("");
		return temp5.trim();
	}

	/**
	 * 除掉文本开头，结尾的空白，合并多余的空格和空行
	 * 
	 * @param orign
	 * @return
	 */
	public static String normalizeBlankLines(String orign) {
		if (!TextUtils.isEmpty(orign)) {
			String s = orign.trim();
			// In multiline mode, a run of whitespace-only lines together with its newline
			// collapses to a single newline.
			s = s.replaceAll("(?m)^\\s*$\\n", "\n");
			// Only runs of the space character collapse here, so tabs are kept.
			s = s.replaceAll(" +", " ");
			// Runs of three or more newlines, or of three or more carriage returns, become two
			// newlines, which leaves at most one blank line.
			s = s.replaceAll("\n{3,}|\r{3,}", "\n\n");
			return s;
		} else {
			return orign;
		}
	}

	/**
	 * 验证邮箱地址合法性
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 判断字符串是否为空串
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isEmpty(String text) {
		if (text == null || "".equals(text)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证昵称合法性
	 * 
	 * @param nickname
	 * @return
	 */
	public static boolean validateNickname(EditText nickname) {
		// The checks run in this order: empty, special characters, shorter than 3, all digits,
		// longer than 10; the first failure sets its message on the field and returns false, and a
		// null field also returns false.
		if (nickname != null) {

			String edit = nickname.getText().toString();
			if (TextUtils.isEmpty(edit)) {
				nickname.setError("没有昵称怎么一起玩耍");
				return false;
			} else {

				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(edit);

				if (m.find()) {
					nickname.setError("昵称不能包含奇怪的字符");
					return false;
				} else {

					// Lengths here count untrimmed characters, while getNicknameError trims before
					// measuring.
					if (edit.length() < 3) {
						nickname.setError("昵称太短小(3~10个字符)");

						return false;
					} else {

						if (isAllDigits(edit)) {
							nickname.setError("用户名不允许输入纯数字字符！");
							return false;
						}

						if (edit.length() > 10) {
							nickname.setError("当超出10个字时，输入无效");
							return false;
						} else {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 验证昵称
	 * 
	 * @param edit
	 * @return
	 */
	public static String getNicknameError(String edit) {

		// Returns the first failing check's message, or null when the nickname is valid; edit must
		// be non-null because the matcher is built before the empty check.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(edit);

		if (TextUtils.isEmpty(edit)) {
			return "没有昵称怎么一起玩耍";
		}

		if (m.find()) {
			return "昵称不能包含奇怪的字符";
		}

		// Length is measured after trim, so "  ab  " counts as too short.
		if (edit.trim().length() < 3) {
			return "昵称太短小(3~10个字符)";
		}

		if (isAllDigits(edit)) {
			return "用户名不允许输入纯数字符号！";
		}

		if (edit.trim().length() > 10) {
			return "当超出10个字时，输入无效";
		}

		return null;
	}

	/***
	 * 判断字符串是否全为数字字符
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isAllDigits(String text) {

		// matches() needs the whole string to be ASCII digits, so "" and "12a" both give false.
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(text);
		return m.matches();
	}

	/***
	 * MD5值计算
	 * 
	 * @param input
	 *            需要计算hash值得字符串
	 * @return hash值
	 */
	public static String md5(String input) {

		// Null or empty input is returned unchanged rather than hashed.
		if (!TextUtils.isEmpty(input)) {

			MessageDigest md = null;

			try {
				md = MessageDigest.getInstance("MD5");
				md.reset();
				md.update(input.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				System.out.println("NoSuchAlgorithmException caught!");
				System.exit(-1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			byte[] messageDigest = md.digest();

			StringBuffer hexString = new StringBuffer();

			// Each byte becomes two hex digits with zero padding, giving 32 characters for the
			// 16-byte digest; for example, byte 0x0A becomes "0a".
			for (int i = 0; i < messageDigest.length; i++) {
				if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
					hexString.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
				} else {
					hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
				}
			}

			input = hexString.toString().toLowerCase();
		}

		return input;

	}

	public static double roundDouble(double x, int scale) {
		// BigDecimal(double) keeps the exact binary value, so a half-way case like 2.675 at scale
		// 2 rounds to 2.67.
		BigDecimal b = new BigDecimal(x);
		BigDecimal ret = b.setScale(scale, BigDecimal.ROUND_HALF_UP);;
		// The rounded value is returned as the nearest double, e.g.
		// roundDouble(1.23456789, 6) gives 1.234568.
		return ret.doubleValue();
	}

	public static float roundFloat(float x, int scale) {
		// The float is widened to double first, so the same exact-binary rounding applies.
		BigDecimal b = new BigDecimal(x);
		BigDecimal ret = b.setScale(scale, BigDecimal.ROUND_HALF_UP);;
		return ret.floatValue();
	}

	public static int safeLength(String text) {
		if (text != null && text.length() > 0) {
			return text.length();
		}
		return 0;
	}

	public static String trimWhitespace(String text) {
		if (text != null) {
			// The character class also lists '|', so leading and trailing pipe characters are
			// removed along with whitespace; a null text is returned as null.
			Pattern p = Pattern.compile("^[\\s|\t|\r|\n]*");
			Matcher m = p.matcher(text);
			text = m.replaceAll("");
			p = Pattern.compile("[\\s|\t|\r|\n]*$");
			m = p.matcher(text);
			text = m.replaceAll("");
		}
		return text;
	}

	public static String nullToEmpty(String input) {
		if (input == null)
			return "";
		// Non-null input is trimmed before it is returned.
		return input.trim();
	}

	/**
	 * THis code is to get the phone number
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		String phoneNum = "";
		// Any exception thrown here, such as a missing permission, yields the empty string.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null && telephonyManager.getLine1Number() != null) {
				phoneNum = telephonyManager.getLine1Number();
				// replace removes every "+86" in the number, not only a leading one.
				phoneNum = phoneNum.replace("+86", "");
			}
		} catch (Exception e) {
			phoneNum = "";
		}
		return phoneNum;

	}

	public static boolean isValid(String value) {
		return true;
	}

	public static String removeWhitespace(String s) {
		if (s != null) {
			// The pattern matches whitespace runs, so every whitespace character is removed, for
			// example "a b\tc" becomes "abc"; null gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(s);
			return m.replaceAll("");
		}
		return "";
	}

	public static String maskPhoneNumber(String phoneNumber) {
		StringBuffer result = new StringBuffer();
		try {
			// Keeps the first three characters, then "****", then everything from index 7, so
			// "12345678901" becomes "123****8901"; if a step fails, such as input shorter than 7,
			// the part built so far is returned, and null gives "".
			result.append(phoneNumber.substring(0, 3));
			result.append("****");
			result.append(phoneNumber.substring(7, phoneNumber.length()));
		} catch (Exception e) {

		}
		return result.toString();
	}

	/**
	 * 用fastjson解析json，忽略不匹配的字段，解析失败返回null
	 * 
	 * @param jsonStr
	 * @param clz
	 * @return
	 */
	public static Object parseJson(String jsonStr, Class<?> clz) {
		Object dataObj = null;
		try {
			// IgnoreNotMatch skips JSON fields with no match in clz; any parse error is printed
			// and null returned, so callers must check for null before casting.
			dataObj = JSON.parseObject(jsonStr, clz, Feature.IgnoreNotMatch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObj;
	}

	public static String formatCount(int count) {
		String result = null;
		try {
			// Values strictly between -10000 and 10000 are printed as plain integers.
			if (count < 10000 && count > -10000) {
				result = String.valueOf(count);
			} else {
				// FLOOR rounds toward negative infinity, so 123456 becomes 12.3456 and then
				// "12.3万", while negative values move away from zero.
				float f = ((float) count) / 10000;
				DecimalFormat df = new DecimalFormat();
				// 保留一位小数
				df.setMaximumFractionDigits(1);
				df.setMinimumFractionDigits(1);
				df.setGroupingUsed(false);
				// 直接截断
				df.setRoundingMode(RoundingMode.FLOOR);
				result = df.format(f) + "万";
			}
		} catch (Exception e) {
			result = String.valueOf(count);
		}
		return result;
	}
	
	/**
	 * 另一种以万为单位的格式化，使用##0.0格式
	 * @param count
	 * @return
	 */
	public static String formatCountCompact(int count) {
		String result = null;
		try {
			if (count < 10000 && count > -10000) {
				result = String.valueOf(count);
			} else {
				float f = ((float) count) / 10000;
				// 保留一位小数
				result = decimalFormat.format(f) + "万";
			}
		} catch (Exception e) {
			result = String.valueOf(count);
		}
		return result;
	}

	/**
	 * 将数字字符串按formatCount格式化，解析失败按0处理
	 * @param numberStr
	 * @return
	 */
	public static String formatNumberString(String numberStr) {
		int number = 0;
		try {
			// Null, non-numeric or out-of-range input leaves number at 0, so the result is "0".
			number = Integer.parseInt(numberStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatCount(number);
	}

}
