/*
 * Reads device identity from android.os.Build, a shell getprop call, platform services and two
 * fixed file paths, and turns it into static checks that callers use to pick per-device behaviour.
 * Most model checks share one shape: read the model through getModel, test for a case-sensitive
 * substring, and return false if anything throws. A few checks instead compare the model or brand
 * exactly, lowercase or uppercase a field first, or combine several Build fields. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.evvenix.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfo {

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * MI 2 机型
	 */
	public static boolean isMi2() {
		boolean flag = false;
		try {
			String model = getModel();
			// Substring match, so any model string containing "MI 2" passes, including longer
			// names that carry extra characters after it; an exception leaves the result false.
			flag = model.contains("MI 2");
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 是否是小米系列
	 */
	public static boolean isXiaomi() {
		boolean flag = false;
		String model = getModel();
		// Case-sensitive substring test on either marker; unlike the neighbouring checks there is
		// no try block, so an exception from getModel or contains reaches the caller.
		if (model.contains("HM") || model.contains("MI")) {
			flag = true;
		}
		return flag;
	}

	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Runs the getprop shell command and keeps only the first line of its output; empty
			// output makes readLine return null, and an IOException while starting the process or
			// reading also yields null.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	public static boolean isHtc() {
		boolean flag = false;
		try {
			String model = getModel();
			// Both the model and the manufacturer are lowercased first, so either field containing
			// the marker in any casing gives true.
			if (model.toLowerCase().contains("htc") || getManufacturer().toLowerCase().contains("htc")) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isGtS5830() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("GT-S5830");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isI9100g() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("i9100g");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isK860i() {
		boolean flag = false;
		try {
			String model = getModel();
			// The two literals differ only in the case of the first letter, so both spellings
			// match while other casings of the remaining letters do not.
			if (model.contains("k860i") || model.contains("K860i")) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isS868t() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("S868t");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isK900() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("K900");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isGtN71() {
		boolean flag = false;
		try {
			String model = getModel();
			// Matches either model marker, so a model containing "SCH-N719" makes both this check
			// and isSchN719 return true.
			if (model.contains("GT-N71") || model.contains("SCH-N719")) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isGtI93() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("GT-I93");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isSchI939d() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("SCH-I939D");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isSchN719() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("SCH-N719");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isGtI9502() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("GT-I9502");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isI9220() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("i9220");
		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isFlyme() {
		// Build.DISPLAY is null-checked and uppercased, so the marker matches in any casing.
		return (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME"));
	}

	/**
	 * 判断是否是魅族手机
	 */
	public static boolean isMeizu() {
		// True as soon as the product, display or manufacturer field contains its marker, ignoring
		// case; the checks run in that order and stop at the first match.
		return isMeizuProduct() || isFlyme() || isMeizuManufacturer();
	}

	/**
	 * 判断生产厂商是否是魅族
	 */
	private static boolean isMeizuManufacturer() {
		return (Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase().contains("MEIZU"));
	}

	private static boolean isMeizuProduct() {
		return (Build.PRODUCT != null && Build.PRODUCT.toUpperCase().contains("MEIZU"));
	}

	/**
	 * M35
	 */
	public static boolean isM35() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("M35");
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * MX4
	 */
	public static boolean isMx4() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("MX4");
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 型号包含 m1（不区分大小写）
	 */
	public static boolean isM1() {
		boolean flag = false;
		try {
			String model = getModel();
			// Lowercasing first means "m1" and "M1" anywhere in the model both match.
			flag = model.toLowerCase().contains("m1");
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * C6802
	 */
	public static boolean isC6802() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("C6802");
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * HTC Desire
	 */
	public static boolean isHtcDesire() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("HTC Desire");
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Nexus
	 */
	public static boolean isNexus() {
		boolean flag = false;
		try {
			String model = getModel();
			flag = model.contains("Nexus");
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * moto xt1033
	 */
	public static boolean isMotoXt1033() {
		boolean flag = false;
		try {
			// Unlike the substring checks, the model and the brand must each equal their literal
			// exactly apart from case; a longer model name does not match.
			if (Build.MODEL.equalsIgnoreCase("XT1033") && Build.BRAND.equalsIgnoreCase("motorola")) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 海信
	 */
	public static boolean isHisense() {
		boolean flag = false;
		try {
			flag = Build.BRAND.equalsIgnoreCase("Hisense");
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 判断是否是 亚马逊手机
	 */
	public static boolean isAmazon() {
		boolean flag = false;
		try {

			// The product is lowercased and tested as a substring, but the brand must equal its
			// literal exactly, case included.
			if (Build.PRODUCT.toLowerCase().contains("amazon") || Build.BRAND.equals("Amazon")) {
				flag = true;
			}

		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 酷派8675
	 */
	public static boolean isCoolpad8675() {
		boolean flag = false;
		try {

			// Exact, case-sensitive comparison of the whole model string, space included.
			flag = Build.MODEL.equals("Coolpad 8675");

		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean isSonyL50t() {
		boolean flag = false;
		try {
			// Both fields must equal their literals exactly, ignoring case; a substring is not
			// enough.
			if (Build.MODEL.equalsIgnoreCase("L50t") && Build.BRAND.equalsIgnoreCase("Sony")) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever the telephony service reports as the device id; with no try block, any
		// exception from the service call reaches the caller.
		return telephonyManager.getDeviceId();
	}

	public static String getMacAddress2(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The address is taken from the current Wi-Fi connection info, as the platform reports it.
		return wifiInfo.getMacAddress();
	}

	/**
	 * 通过 su 文件判断是否已 root
	 */
	public static boolean isRooted() {
		File su1 = new File("/system/bin/su");
		File su2 = new File("/system/xbin/su");
		boolean flag = false;
		try {
			// Only these two fixed paths are checked; either existing gives true, and an exception
			// while checking leaves the result false.
			if (su1.exists() || su2.exists()) {
				flag = true;
			}
		} catch (Exception e) {
		}

		return flag;
	}
	
	/** 
	 * 获取SDK 系统版本
	 */
	public static int getSdkVersionInt() {
		int sdkVersion = 0;
		try {
			// Yields the same value as getSdkVersion.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
		}
		return sdkVersion;
	}

}
