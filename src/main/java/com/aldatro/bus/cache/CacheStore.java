/*
 * Stores values on disk as Gson JSON, one file per key in a cache_store folder of the app cache
 * directory, each named by the MD5 hex of its key. init must run before put, get or remove, which
 * otherwise throw IOException; contains just answers false until then. The synchronous methods
 * share the static directory and size limit under the class lock. save and load hand put and get
 * to one background thread, so queued calls run in the order given, and post their outcome to the
 * main looper. After each write the folder is trimmed to maxSize by deleting the files with the
 * oldest modification time, which get refreshes on every read.
 */
package com.aldatro.bus.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Key-value store on disk: each value is written as Gson JSON to one file under the app's cache
 * directory. When the files together pass the size given to init, the least recently used ones are
 * deleted. save and load run on a background thread and answer on the main thread.
 */
public class CacheStore {
    private static final String DIR_NAME = "cache_store";
    private static final Gson gson = new Gson();
    /**
     * One worker thread, so saves and loads run one at a time in submission order; a load queued
     * after a save of the same key sees the saved value.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static File cacheDir;
    private static long maxSize;

    /**
     * @param maxSize total bytes the stored values may take
     */
    public static synchronized void init(Context context, long maxSize) throws IOException {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        // An existing directory is accepted as it is; mkdirs is tried only when it is missing.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create cache directory " + dir);
        }
        cacheDir = dir;
        CacheStore.maxSize = maxSize;
    }

    public static synchronized boolean isInitialized() {
        return cacheDir != null;
    }

    public static synchronized boolean contains(String key) {
        return cacheDir != null && fileOf(key).isFile();
    }

    public static synchronized void put(String key, Object object) throws IOException {
        checkInit();
        byte[] data = gson.toJson(object).getBytes("UTF-8");
        File file = fileOf(key);
        // The value is written to a .tmp file and then renamed over the entry, so a reader never
        // sees a half-written entry; if the rename fails, the temp file is removed and the call
        // throws.
        File temp = new File(cacheDir, file.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot write cache entry " + key);
        }
        // The new file is the one kept, so even a single value larger than maxSize stays stored
        // while older entries are deleted.
        trimToSize(file);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static synchronized <T> T get(String key, Type type) throws IOException {
        checkInit();
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        String json = read(file);
        // Touching the file on each read is what makes trimming drop the least recently used
        // entries rather than the oldest written.
        file.setLastModified(System.currentTimeMillis());
        try {
            // JSON that Gson cannot map to the type is rethrown as IOException naming the key, so
            // callers handle one exception type.
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new IOException("unreadable cache entry " + key, e);
        }
    }

    public static synchronized void remove(String key) throws IOException {
        checkInit();
        File file = fileOf(key);
        // A key with no file is not an error; only a failed delete throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot remove cache entry " + key);
        }
    }

    /**
     * callback may be null, in which case the outcome is dropped after the write.
     */
    public static void save(final String key, final Object object, final CacheWriteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    put(key, object);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCacheWritten();
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCacheError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * callback must not be null; it is called on the main thread with null contents when nothing
     * is stored under the key.
     */
    public static <T> void load(final String key, final Type type, final CacheReadCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every exception here, including the one from a store whose init was never
                    // called, reaches the callback instead of the worker thread.
                    final T contents = get(key, type);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCacheRead(contents);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCacheError(e);
                        }
                    });
                }
            }
        });
    }

    private static void checkInit() throws IOException {
        if (cacheDir == null) {
            throw new IOException("CacheStore.init has not been called");
        }
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length; if the stream ends early, only the bytes
            // actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            return new String(data, 0, offset, "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the least recently used entries, other than the one just written, until the total
     * size fits maxSize.
     */
    private static void trimToSize(File keep) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        // Oldest modification time first. The long difference is turned into a sign so it is never
        // cast to int, which could overflow. Example: maxSize 100, with files of 60 (oldest), 30
        // and 40 (just written) totalling 130: the 60-byte file is deleted, leaving 70, and the
        // loop stops.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = a.lastModified() - b.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            if (file.equals(keep)) {
                continue;
            }
            long length = file.length();
            // A file that cannot be deleted is not subtracted, so the loop goes on to newer files.
            if (file.delete()) {
                total -= length;
            }
        }
    }

    private static File fileOf(String key) {
        return new File(cacheDir, hash(key));
    }

    private static String hash(String key) {
        try {
            // The digest gives the same file name for the same key whatever characters the key
            // holds; b & 0xff keeps negative bytes from sign-extending, so each byte becomes
            // exactly two hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, the decimal String hashCode of the key becomes the file name.
            return String.valueOf(key.hashCode());
        }
    }
}
