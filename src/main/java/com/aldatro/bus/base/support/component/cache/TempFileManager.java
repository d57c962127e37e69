package com.aldatro.bus.base.support.component.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Hands out files in the app's temporary folder (the cache folder's "temp"), such as cropped
 * images waiting to be uploaded.
 */
public class TempFileManager {
    private static final String TAG = "TempFileManager";
    private static final String DIRECTORY_NAME = "temp";

    private static volatile TempFileManager instance;

    private final File directory;

    private TempFileManager(Context context) {
        directory = new File(context.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
    }

    public static TempFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TempFileManager.class) {
                if (instance == null) {
                    instance = new TempFileManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the named file in the temporary folder. With replace, a file already there under
     * that name is deleted first and an empty one made; without, an existing file is returned as
     * it is. Returns null when the file cannot be made.
     */
    public File createFile(String name, boolean replace) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.e(TAG, "cannot make " + directory);
            return null;
        }
        File file = new File(directory, name);
        try {
            if (file.exists()) {
                if (!replace) {
                    return file;
                }
                if (!file.delete()) {
                    return null;
                }
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + file, e);
            return null;
        }
    }
}
