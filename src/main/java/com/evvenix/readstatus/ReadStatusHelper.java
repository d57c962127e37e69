/*
 * Records read flags per id in the "status" table of StatusDatabase, with each row keyed by _id
 * and status_type. Each public method fixes the type. Ids marked by markRead use
 * STATUS_TYPE_PRIMARY and are looked up with queryReadFlags. File paths use STATUS_TYPE_SECONDARY
 * through markReadSecondary, clearSecondary and queryAllStatus. Every database call catches and
 * prints its exception, so a failure shows only as a missing row or an empty or partial map.
 */
package com.evvenix.readstatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;

/**
 * 已读状态的操作类
 */
public class ReadStatusHelper {

    /**
     * Values stored in status_type, which every query and delete below filters on.
     */
    public static final int STATUS_TYPE_PRIMARY = 0;

    public static final int STATUS_TYPE_SECONDARY = 1;

    /**
     * 查询主类型的已读状态
     *
     * @param readIds 需要查询的id
     */
    public static HashMap<String, Boolean> queryReadFlags(Context context, List<String> readIds) {
        return queryReadFlagsByType(context, readIds, STATUS_TYPE_PRIMARY);
    }

    /**
     * 插入主类型的已读状态，已存在时不再插入
     */
    public static void markRead(Context context, String localId) {
        // Looks for an existing row first, so once a primary row exists, repeated calls add no
        // further row.
        ReadStatusHelper.insertIfAbsent(context, localId, STATUS_TYPE_PRIMARY);
    }

    /**
     * 插入次类型的已读状态
     */
    public static void markReadSecondary(Context context, String filePath) {
        // Inserts without the existence check that markRead uses.
        insertRead(context, filePath, STATUS_TYPE_SECONDARY);
    }

    /**
     * 删除次类型的状态
     */
    public static void clearSecondary(Context context, String filePath) {
        deleteRead(context, filePath, STATUS_TYPE_SECONDARY);
    }

    /**
     * 获取次类型的全部状态
     */
    public static HashMap<String, Integer> queryAllStatus(Context context) {
        // Despite the name, returns only secondary-type rows, mapping each _id to its read value.
        return queryStatusByType(context, STATUS_TYPE_SECONDARY);
    }

    /**
     * 按照状态类型获取已读状态
     */
    private static HashMap<String, Boolean> queryReadFlagsByType(Context context, List<String> readIds, int statusType) {
        Cursor cursor = null;
        HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

        // Null or empty input returns an empty map before the database is touched, which also
        // keeps the IN list below from being "()".
        if (readIds == null || readIds.size() <= 0) {
            return flags;
        }

        // Builds a quoted IN list with single quotes doubled: ["a", "b'c"] gives ('a','b''c'). A
        // null id becomes 'null' through String.valueOf.
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (String id : readIds) {
            // 转义单引号，防止拼接SQL时被注入
            builder.append("'" + String.valueOf(id).replace("'", "''") + "',");
        }
        // Drops the trailing comma left by the loop; this relies on the non-empty check above.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        String querystr = " WHERE _id IN " + builder.toString();
        querystr += " AND status_type=" + statusType;
        try {
            StatusDatabase statusdb = StatusDatabase.getInstance(context);
            SQLiteDatabase db = statusdb.getDatabase();
            cursor = db.rawQuery("SELECT * FROM status" + querystr, null);
            // Ids with no matching row are left out of the map instead of being mapped to false.
            while (cursor.moveToNext()) {
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                // Any non-zero read value counts as read.
                flags.put(id, read != 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close cursor
            if (cursor != null) {
                cursor.close();
            }
        }
        return flags;
    }

    /**
     * 为数据不存在的主键插入一条状态数据
     */
    private static void insertIfAbsent(Context context, String localId, int statusType) {
        Cursor cursor = null;
        // The id is bound as a ? argument, while status_type, an int, is concatenated into the
        // SQL.
        String querystr = " WHERE _id=? AND status_type=" + statusType;
        try {
            StatusDatabase statusdb = StatusDatabase.getInstance(context);
            SQLiteDatabase db = statusdb.getDatabase();
            cursor = db.rawQuery("SELECT * FROM status" + querystr, new String[]{String.valueOf(localId)});
            // If no row matches, a row with read = 1 is inserted.
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("_id", localId);
                values.put("status_type", statusType);
                values.put("read", 1);
                db.insert("status", "", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 按照状态类型查询状态
     */
    private static HashMap<String, Integer> queryStatusByType(Context context, int statusType) {
        Cursor cursor = null;
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        try {
            StatusDatabase statusdb = StatusDatabase.getInstance(context);
            SQLiteDatabase db = statusdb.getDatabase();
            // Selects only _id and read, filtered by status_type.
            cursor = db.query("status", new String[]{"_id", "read"}, "status_type=" + statusType, null, null,
                    null, null);
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex("read"));
                String filepath = cursor.getString(cursor.getColumnIndex("_id"));
                map.put(filepath, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 插入一条已读状态数据
     */
    private static void insertRead(Context context, String objectId, int statusType) {
        try {
            StatusDatabase statusdb = StatusDatabase.getInstance(context);
            SQLiteDatabase db = statusdb.getDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", objectId);
            values.put("status_type", statusType);
            values.put("read", 1);
            db.insert("status", "", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库中删除一条数据
     */
    private static void deleteRead(Context context, String objectId, int statusType) {
        try {
            StatusDatabase statusdb = StatusDatabase.getInstance(context);
            SQLiteDatabase db = statusdb.getDatabase();
            // Removes only the row of this type; a row with the same _id under the other type
            // stays.
            db.delete("status", "_id=? and status_type=?", new String[]{objectId, String.valueOf(statusType)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openDatabase(Context context, String objectId, int statusType) {
        try {
            StatusDatabase statusdb = StatusDatabase.getInstance(context);
            statusdb.getDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
