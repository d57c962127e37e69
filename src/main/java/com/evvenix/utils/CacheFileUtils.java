package com.evvenix.utils;

import android.content.Context;

import java.io.File;

/**
 * Files in the app's cache directory.
 */
public class CacheFileUtils {

    /**
     * A File named name in the external cache directory (the internal one when there is no
     * external storage); the directory is created if missing, the file itself is not.
     */
    public static File createCacheFile(Context context, String name) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
