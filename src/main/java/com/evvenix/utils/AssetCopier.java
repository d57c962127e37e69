package com.evvenix.utils;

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

    private static byte[] readAll(InputStream in) throws IOException {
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
}
