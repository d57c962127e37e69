/*
 * Builds the header map that fetchJson adds to every GET. It covers the app version, device and
 * subscriber identifiers, model, OS, screen, app id, brand and current time. A new HashMap is
 * created on each call, so every request gets freshly computed values.
 */
package com.ixlara.reader.http;

import android.content.Context;
import android.os.Build;

import com.ixlara.reader.AppConfig;
import com.ixlara.reader.util.DeviceUtils;

import java.util.HashMap;

/**
 * Utility class for constructing the common HTTP request headers.
 */
public final class RequestHeaders {
    public static HashMap<String, String> buildHeaders(Context context) {

        // The map starts empty, so each containsKey guard below is false and all sixteen headers
        // are set. A HashMap has no fixed order, so the headers are added to the request in no
        // fixed order.
        HashMap<String, String> headers = new HashMap<String, String>();

        if (!headers.containsKey("User-Agent")) {
            // User-Agent and Info-Vcode carry the same version code.
            headers.put("User-Agent", "BookReader/" + DeviceUtils.getVersionCode(context));
        }
        if (!headers.containsKey("Referer")) {
            headers.put("Referer", "readapi.bookreader.example");
        }

        if (!headers.containsKey("Info-Imsi")) {
            headers.put("Info-Imsi", DeviceUtils.getSubscriberId2(context));
        }

        if (!headers.containsKey("Info-Imei")) {
            headers.put("Info-Imei", DeviceUtils.getDeviceId2(context));
        }
        if (!headers.containsKey("Info-Version")) {
            headers.put("Info-Version", "1");
        }
        if (!headers.containsKey("Info-Model")) {
            headers.put("Info-Model", DeviceUtils.getModel());
        }

        if (!headers.containsKey("Info-Channel")) {
            headers.put("Info-Channel", "bookreader");
        }
        if (!headers.containsKey("Info-Os")) {
            headers.put("Info-Os", DeviceUtils.getOsVersion());
        }

        if (!headers.containsKey("Info-Platform")) {
            headers.put("Info-Platform", "android");
        }
        if (!headers.containsKey("Info-Vcode")) {
            headers.put("Info-Vcode", DeviceUtils.getVersionCode(context));
        }

        if (!headers.containsKey("Info-Userid")) {
            headers.put("Info-Userid", "");
        }

        if (!headers.containsKey("Info-Uuid")) {
            headers.put("Info-Uuid", DeviceUtils.getDeviceUuid(context));
        }

        if (!headers.containsKey("WidthHeight")) {
            headers.put("WidthHeight", DeviceUtils.getScreenRatio(context));
        }

        if (!headers.containsKey("info-appid")) {
            // The app id comes from the app's configuration constant rather than from the device.
            headers.put("info-appid", AppConfig.APP_ID);
        }

        if (!headers.containsKey("info-brand")) {
            // Build.BRAND is the platform's device brand string.
            headers.put("info-brand", Build.BRAND);
        }
        // getTimestamp is called on each build, so each request carries its own time value.
        if (!headers.containsKey("Curtime")) {
            headers.put("Curtime", DeviceUtils.getTimestamp());
        }
        return headers;
    }
}
