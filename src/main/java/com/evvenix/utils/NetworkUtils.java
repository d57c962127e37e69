package com.evvenix.utils;

import com.evvenix.AppGlobals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
}
