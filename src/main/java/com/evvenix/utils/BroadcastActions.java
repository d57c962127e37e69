package com.evvenix.utils;

import android.provider.Settings;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the app and the device: package, phone identity, network and CPU.
 */
public class BroadcastActions {

    /** The app's version name from its package info, or "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id the app was given (DeviceIdManager stores it with the app's globals), or "". */
    public static String getDeviceId(Context context) {
        String deviceId = com.evvenix.AppGlobals.getInstance().getDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The action broadcast when the signed-in user changes (login or logout). */
    public static String getUserChangeAction(Context context) {
        return context.getPackageName() + ".action.USER_CHANGE";
    }

    /** The action broadcast when a push message brings new message counts. */
    public static String getNotifyAction(Context context) {
        return context.getPackageName() + ".action.PUSH_NOTIFY";
    }

    /** The phone's IMEI, or "" without the permission or a phone. */
    public static String getImei(Context context) {
        try {
            String imei = DeviceInfo.getImei(context);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The MAC address of the current network: the Wi-Fi one on Wi-Fi, else the mobile one. */
    public static String getMacAddress(Context context) {
        return "WIFI".equals(getNetworkType(context)) ? getWifiMacAddress(context) : getMobileMacAddress();
    }

    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** The hardware address of the first network interface that has one, as aa:bb:.. */
    public static String getMobileMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** "WIFI", "MOBILE" (or the active network's type name), or "" when offline. */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            return info.getTypeName() == null ? "" : info.getTypeName().toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /** The name of the SIM's operator, or "". */
    public static String getOperator(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The CPU's name from /proc/cpuinfo, or "". */
    public static String getCpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String key = line.substring(0, colon).trim();
                    if (key.equals("Hardware") || key.equals("model name") || key.equals("Processor")) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            // no cpuinfo readable
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }

    /** The web view's user agent with the app's package and version appended. */
    public static String appendUserAgent(Context context, String userAgent) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no version known
        }
        return (userAgent == null ? "" : userAgent + " ") + context.getPackageName() + "/" + (version == null ? "" : version);
    }

    /** The device's Android id, or "" when there is none. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
