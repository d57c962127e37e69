package com.evvenix.utils;

import com.evvenix.AppConstants;

import android.graphics.Bitmap;
import android.content.Context;
import android.os.Environment;

import com.evvenix.emoji.EmojiCategory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading bundled assets and small keyed files in shared storage.
 */
public class AssetCopier {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The text of the asset at the path, or "" if it cannot be read. */
    public static String readAsset(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return new String(readAll(in), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static String readAssetFile(Context context, String path) {
        return readAsset(context, path);
    }

    /**
     * The text stored under the key by {@link #writeToFile} (the key is the app key followed by
     * the file key), or "" if there is none.
     */
    public static String hashString(String key) {
        File file = keyedFile(key);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(readAll(in), UTF8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /** Stores the text under appKey + fileKey in shared storage, where it outlives a reinstall. */
    public static void writeToFile(String content, String appKey, String fileKey) {
        File file = keyedFile(appKey + fileKey);
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(content.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    private static File keyedFile(String key) {
        return new File(Environment.getExternalStorageDirectory(), "." + Md5Utils.md5(key));
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The lines of each category's emoji list (assets emoji/<dirname>/emoji.txt, one "file,code" a
     * line), in the order of the categories; a list that cannot be read gives no lines.
     */
    public static List<List<String>> readEmojiLists(Context context, List<EmojiCategory> categories) {
        List<List<String>> lists = new ArrayList<>();
        for (EmojiCategory category : categories) {
            List<String> lines = new ArrayList<>();
            for (String line : readAsset(context, "emoji/" + category.getDirname() + "/emoji.txt").split("\n")) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
            lists.add(lines);
        }
        return lists;
    }

    /** Saves the bitmap as a JPEG named name in the folder dir (made if absent); false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes an ffconcat index of the segments (one "file" line and its "duration" a segment) to
     * files/parent/fileName/indexName and returns the index path; "" when it cannot be written.
     */
    public static String buildConcatIndex(List<com.evvenix.bean.MultiVideoBean> segments, String parent, String fileName, String indexName) {
        File dir = new File(com.evvenix.base.AppManager.getInstance().getContext().getFilesDir(), parent + "/" + fileName);
        dir.mkdirs();
        File index = new File(dir, indexName);
        StringBuilder text = new StringBuilder("ffconcat version 1.0\n");
        for (com.evvenix.bean.MultiVideoBean segment : segments) {
            text.append("file '").append(segment.getUrl()).append("'\n");
            if (segment.getSeconds() != null && !segment.getSeconds().isEmpty()) {
                text.append("duration ").append(segment.getSeconds()).append("\n");
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(index);
            out.write(text.toString().getBytes(UTF8));
            return index.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(out);
        }
    }

    /** Copies the asset at assetPath to the file path (its folder made if absent); false on failure. */
    public static boolean copy(Context context, String assetPath, String path) {
        try {
            return writeTo(context.getAssets().open(assetPath), new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the stream into target (its folder made if absent) and closes it; false on failure. */
    private static boolean writeTo(InputStream in, File target) {
        FileOutputStream out = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies every asset of the app afresh into its files folder, over the copies already there. */
    public static void copyAssets(Context context) {
        copyAssetDir(context, "", context.getFilesDir());
    }

    private static void copyAssetDir(Context context, String assetDir, File dir) {
        try {
            for (String name : context.getAssets().list(assetDir)) {
                String path = assetDir.length() == 0 ? name : assetDir + "/" + name;
                String[] children = context.getAssets().list(path);
                if (children != null && children.length > 0) {
                    copyAssetDir(context, path, new File(dir, name));
                } else {
                    copy(context, path, new File(dir, name).getPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A size in bytes as text: "0" for none, else B, K, M or G with one decimal. */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0";
        }
        String[] units = {"B", "K", "M", "G"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + units[0] : String.format(java.util.Locale.US, "%.1f%s", value, units[unit]);
    }

    /** Bytes of all files under the folder (0 if it is absent or the path is null). */
    public static long getDirSize(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    /** Bytes of the file (0 if it is absent or the path is null). */
    public static long getFileSize(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * A cache file name for the url: the md5 of the url plus the extension of its last path
     * segment, e.g. ".../a/b.gif?x=1" gives "<md5>.gif"; ".img" when the url has none.
     */
    public static String urlToFileName(String url) {
        String path = url == null ? "" : url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 && name.length() - dot <= 5 ? name.substring(dot) : ".img";
        return TextUtil.md5(url == null ? "" : url) + ext;
    }

    /**
     * Copies source to target (its folder made if absent), replacing target; with deleteSource the
     * source is removed once copied. False when the source cannot be read or target written.
     */
    public static boolean copyFile(File source, File target, boolean deleteSource) {
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        try {
            if (!writeTo(new FileInputStream(source), target)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (deleteSource) {
            source.delete();
        }
        return true;
    }

    /**
     * Copies an image (or a gif) into the phone's public pictures folder under a new name and asks
     * the media scanner to add it, so it shows in the gallery. Throws when it cannot be written.
     */
    public static File copyToAlbum(Context context, File source, boolean isGif) throws IOException {
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(album, "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg"));
        if (!copyFile(source, target, false)) {
            throw new IOException("cannot save " + source + " to " + target);
        }
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                android.net.Uri.fromFile(target)));
        return target;
    }

    /** Deletes the files of the app's cache folders (internal and external), keeping the folders. */
    public static void clearAppCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        deleteContents(AppConstants.imagePath == null ? null : new File(AppConstants.imagePath));
        deleteContents(AppConstants.cachePath == null ? null : new File(AppConstants.cachePath));
        deleteContents(AppConstants.jsonPath == null ? null : new File(AppConstants.jsonPath));
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
