package com.evvenix.readstatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evvenix.utils.NumberUtils;

/**
 * API replies stored by request URL, so a request can be answered without the network. Each
 * reply also keeps the type the api method is registered with (NumberUtils), and a lookup with a
 * type only matches replies of that type.
 */
public class ResponseCache {

    private static final String TABLE = "response_cache";

    /** The stored reply for the URL, or null. */
    public static String getCachedResponse(String url, Context context) {
        return query(context, "url=?", new String[]{url});
    }

    /** The stored reply for the URL if it was stored with this type, or null. */
    public static String getCachedResponse(String url, int type, Context context) {
        return getCache(url, type, context);
    }

    public static String getCache(String url, int type, Context context) {
        return query(context, "url=? AND type=?", new String[]{url, String.valueOf(type)});
    }

    /** Stores the reply, replacing an earlier one; the type comes from the URL's api param. */
    public static void saveCache(String url, String response, Context context) {
        try {
            SQLiteDatabase db = StatusDatabase.getInstance(context).getDatabase();
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("type", NumberUtils.parseInt(apiOf(url)));
            values.put("response", response);
            values.put("time", System.currentTimeMillis());
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear(Context context) {
        try {
            StatusDatabase.getInstance(context).getDatabase().delete(TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String query(Context context, String selection, String[] args) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = StatusDatabase.getInstance(context).getDatabase();
            cursor = db.query(TABLE, new String[]{"response"}, selection, args, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String apiOf(String url) {
        try {
            return Uri.parse(url).getQueryParameter("api");
        } catch (Exception e) {
            return null;
        }
    }
}
