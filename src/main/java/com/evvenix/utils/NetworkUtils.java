package com.evvenix.utils;

import com.evvenix.AppGlobals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.evvenix.res.R;

/**
 * The device's network state.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** No connection. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    /** 4G, or a mobile network of a kind not known here. */
    public static final int NETWORK_4G = 3;
    /** Wi-Fi (or another unmetered connection such as Ethernet): the type callers let play videos freely. */
    public static final int NETWORK_WIFI = 4;

    /**
     * The kind of connection: NETWORK_NONE, NETWORK_2G, NETWORK_3G, NETWORK_4G (mobile, read from
     * the TelephonyManager's network type) or NETWORK_WIFI.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        int subtype = info.getSubtype();
        if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            try {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) {
                    subtype = telephony.getNetworkType();
                }
            } catch (SecurityException e) {
                // no READ_PHONE_STATE: the generation stays unknown
            }
        }
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            default:
                return NETWORK_4G;
        }
    }

    /** The connection's name as shown to the user: "2G", "3G", "4G", "WiFi", or "" with none. */
    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_WIFI:
                return "WiFi";
            default:
                return "";
        }
    }

    /** Connected through a mobile (metered) network. */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Tells the user there is no network connection. */
    public static void showNetworkError(Context context) {
        ToastUtils.showShortToast(context, context.getString(R.string.network_unavailable));
    }

    /**
     * Whether images load as thumbnails: with thumbnailsOffWifi, as long as the device is not on
     * Wi-Fi, to save mobile data.
     */
    public static boolean shouldLoadThumbnail(boolean thumbnailsOffWifi) {
        return thumbnailsOffWifi && !isWifi(AppGlobals.getInstance().getContext());
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Downloads url into file like downloadFile, telling the listener the progress as
     * onRangeChanged(total bytes, bytes so far) after each block (total -1 when the server sends
     * no length).
     */
    public static boolean download(String url, File file, ValueListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int total = conn.getContentLength();
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int done = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onRangeChanged(total, done);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Downloads url into file, making its folder; true only when the whole body was written. */
    public static boolean downloadFile(String url, File file) {
        return download(url, file, null);
    }

    /** Whether the user lets downloads go on over mobile data (the setting "mobile_download_allowed", off unless turned on). */
    public static boolean isMobileDownloadAllowed(Context context) {
        return context != null && android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("mobile_download_allowed", false);
    }
}
