/*
 * Turns response headers into a ResponseCallback cache entry whose expiry comes from
 * Cache-Control, or failing that from Expires minus Date, and reads the charset of Content-Type.
 * Dates use the RFC 1123 pattern in GMT both ways: parsing the Date and Expires headers here and
 * formatting If-Modified-Since for BasicNetwork. Every header lookup is case-insensitive.
 */
package com.evvenix.support.component.volley.toolbox;

import com.evvenix.support.component.volley.NetworkResponse;
import com.evvenix.support.component.volley.callback.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the cache and charset headers of a response.
 */
public class HeaderParser {

    private static final String RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * Builds the cache entry of a response from its Date, Cache-Control, Expires and ETag
     * headers; null when the response must not be cached (no-cache/no-store or no cache headers).
     */
    public static ResponseCallback parseCacheHeaders(NetworkResponse response) {
        // Expiry is measured from the local clock at parse time, not from the server's Date.
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        if (headers == null) {
            return null;
        }
        // 0 stands for an absent or unparsable date in the checks below.
        long serverDate = parseDateAsEpoch(header(headers, "Date"));
        long serverExpires = parseDateAsEpoch(header(headers, "Expires"));
        String etag = header(headers, "ETag");
        String cacheControl = header(headers, "Cache-Control");

        long maxAge = 0;
        boolean hasCacheControl = false;
        if (cacheControl != null) {
            hasCacheControl = true;
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    // no-cache or no-store anywhere in the list returns null at once, even after a
                    // max-age.
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // Skips the 8 characters of "max-age="; a value that does not parse leaves
                        // maxAge as it was.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    // Order matters: "must-revalidate, max-age=60" ends with maxAge 60, while
                    // "max-age=60, must-revalidate" ends with 0.
                    maxAge = 0;
                }
            }
        }
        // An ETag alone is enough to keep an entry, whose ETag BasicNetwork then sends as
        // If-None-Match.
        if (!hasCacheControl && serverExpires <= 0 && etag == null) {
            return null;
        }

        long softExpire = 0;
        if (hasCacheControl) {
            // Cache-Control wins even without max-age, giving softExpire equal to now. Example:
            // max-age=60 gives now + 60000 ms.
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Example: Date 10:00:00 and Expires 10:05:00 give now + 300000 ms. Expires before
            // Date, or a missing Date, leaves 0, so the entry is already expired and only its ETag
            // is of use.
            softExpire = now + (serverExpires - serverDate);
        }

        ResponseCallback entry = new ResponseCallback();
        entry.data = response.data;
        entry.etag = etag;
        entry.softTtl = softExpire;
        // ttl equals softTtl, so isExpired and refreshNeeded turn true at the same moment.
        entry.ttl = softExpire;
        entry.serverDate = serverDate;
        // The response's own map is stored, not a copy.
        entry.responseHeaders = headers;
        return entry;
    }

    /** The charset of the Content-Type header, or ISO-8859-1 as HTTP says. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : header(headers, "Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Index 0 is the media type itself, so only the parameters after it are checked.
            // Example: "text/html; charset=UTF-8" yields "UTF-8".
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        // Also the result when headers are null or have no Content-Type.
        return "ISO-8859-1";
    }

    static String formatDate(long epochMillis) {
        // Locale.US keeps day and month names in English as the header format needs, and a new
        // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe, between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(RFC1123, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(epochMillis));
    }

    private static long parseDateAsEpoch(String dateStr) {
        if (dateStr == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(RFC1123, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Linear scan; when keys differ only in case, the first met in the map's iteration order wins.
     */
    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
