package com.evvenix.base;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

/**
 * Bitmaps from base64 text, and file paths from image uris.
 */
public class BitmapCodec {
    private static final String TAG = "BitmapCodec";

    private BitmapCodec() {
    }

    /**
     * Decodes base64 image data, bare or as a data uri ("data:image/png;base64,..."). Returns null
     * when the text is not base64 or not an image.
     */
    public static Bitmap base64ToBitmap(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String payload = data;
        if (data.startsWith("data:")) {
            int comma = data.indexOf(',');
            if (comma < 0) {
                return null;
            }
            payload = data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(payload, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not base64 image data");
            return null;
        }
    }

    /**
     * The file path behind a file uri, or the media store's file path of a content uri; null when
     * there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "no path for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
