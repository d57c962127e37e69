/*
 * Static helpers for device and environment details. They cover screen width and height ratio from
 * DisplayMetrics, build model and OS release, a 14-digit timestamp, the app's versionCode,
 * telephony identifiers, a UUID derived from identifier hashes, and a network check. Most methods
 * catch exceptions and return a fallback such as "", "0" or 0 instead of throwing. getScreenWidth,
 * and getContentWidth through it, need the Context to be an Activity.
 */
package com.ixlara.reader.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 常用方法
 */
public final class DeviceUtils
{
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// The cast to Activity throws ClassCastException for any other Context, for example an
		// Application context.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels;  
		return width;
	}

	public static String getModel()
    {
        // Returns "" if reading Build.MODEL throws.
        String model = "";
        try
        {
            model = android.os.Build.MODEL;
        } catch (Exception e)
        {
        }
        return model;
    }


	public static int getContentWidth(Context context){
		int sreeenWidth =  getScreenWidth(context);
		// Integer arithmetic, multiplying before dividing. Width 1080 gives 1080*65/120 = 585,
		// minus 125 = 460. Width 200 gives 108 - 125 = -17, so narrow screens yield negative
		// values.
		return sreeenWidth * 65 / 120 - 125;
	}

    /**
     * 获取操作系统版本
     */
    public static String getOsVersion()
    {
        // Returns "" if reading Build.VERSION.RELEASE throws.
        String osVersion = "";
        try
        {
            osVersion = android.os.Build.VERSION.RELEASE;
        } catch (Exception e)
        {
        }
        return osVersion;

    }

    /**
     * 获取时间戳"yyyyMMddHHmmss"
     */
    public static String getTimestamp()
    {
        // Uses the default time zone with 24-hour HH, so the result is always 14 digits, year
        // first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date(System.currentTimeMillis());
        return sdf.format(now);
    }

    /**
     * 获取当前app的版本号
     */
    public static String getVersionCode(Context context)
    {
        // Stays 0 when the package lookup fails, in which case the method returns "0".
        int vc = 0;
        try
        {
            vc = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;// 唯一版本编码
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return String.valueOf(vc);
    }

    public static String getSubscriberId2(Context context)
    {
        // Returns "" if the telephony call throws, for example SecurityException without the
        // phone-state permission.
        String subscriberId = "";

        try
        {
            subscriberId = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();
        } catch (Exception e)
        {
        }

        // TextUtils.isEmpty tests for null before equals runs, so a null ID cannot throw here; the
        // literal "null" is also mapped to "".
        return TextUtils.isEmpty(subscriberId) || subscriberId.equals("null") ? ""
                : subscriberId;

    }

    public static String getDeviceId2(Context context)
    {
        // Same fallback rules as getSubscriberId2: "" on exception, on null, on an empty value or
        // on the string "null".
        String deviceId = "";

        try
        {
            deviceId = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
        } catch (Exception e)
        {
        }

        return TextUtils.isEmpty(deviceId) || deviceId.equals("null") ? ""
                : deviceId;
    }

    public static String getDeviceUuid(Context context)
    {

        String uniqueId = "";

        if (TextUtils.isEmpty(uniqueId))
        {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try
            {
                // Concatenating with "" turns a null result into the string "null", so hashCode
                // below never sees null.
                final String tmDevice = "" + tm.getDeviceId();
                final String tmSerial = "" + tm.getSimSerialNumber();
                final String androidId = ""
                        + android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The high 64 bits are the Android ID hash sign-extended. The low 64 bits are the
                // device-ID hash shifted into the upper half, ORed with the serial hash. That
                // serial hash is an int sign-extended to long, so a negative serial hash such as
                // -1 sets all upper 32 bits and hides the device hash.
                uniqueId = new UUID((long) androidId.hashCode(),
                        ((long) tmDevice.hashCode() << 32)
                                | tmSerial.hashCode()).toString();
            } catch (Exception e)
            {
                // Any exception, such as a missing telephony permission, gives "" instead of a
                // partial ID.
                uniqueId = "";
            }
        }

        return uniqueId;

    }

    public static String getScreenRatio(Context context)
    {
        String screenRatio = "0";
        try
        {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            // Integer division: 1920/1080 gives "1". A width of 0 throws ArithmeticException,
            // which is caught, leaving "0".
            screenRatio = String.valueOf(screenHeight / screenWidth);
        } catch (Exception e)
        {
        }

        return screenRatio;

    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * the active network's isAvailable.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = mgr.getActiveNetworkInfo();
            if (ni != null)
            {
                return ni.isAvailable();
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }
}
