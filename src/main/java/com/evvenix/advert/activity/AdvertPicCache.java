/*
 * Maps remote image URLs to downloaded files under PIC_DIR, recording each mapping in the
 * "advert_pic" preferences with the URL as key. cacheImagesAsync downloads missing images on a
 * background thread and keeps only files that decode as bitmaps. Only if every URL ends up cached
 * does it hand the response to AdvertCacheStore.saveCacheAsync. getLocalPath is the lookup used
 * elsewhere, and it treats a mapping whose file is gone or unreadable as absent.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.utils.Logger;
import com.evvenix.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片的本地缓存工具类
 */
public class AdvertPicCache {

    private static Context appContext = AppManager.getInstance().getContext();

    public static final String PIC_PREFS_NAME = "advert_pic";

    public static final String PIC_DIR = AppConstants.rootPath + "advert/pic/";

    /**
     * 是否已存放过本地的图片,规则是用网络地址作关键字,图片不存在或不可读时返回空串
     */
    public static String getLocalPath(String url) {
        SharedPreferences palValues = appContext.getSharedPreferences(PIC_PREFS_NAME, Activity.MODE_PRIVATE);
        // An unknown URL yields "", and a File for "" does not exist, so the result is also "".
        String localPath = palValues.getString(url, "");
        File localPic = new File(localPath);
        if (localPic == null || !localPic.exists() || !localPic.canRead()) {
            return "";
        }
        return localPath;
    }

    public static void removeLocalPath(String url) {
        SharedPreferences palValues = appContext.getSharedPreferences(PIC_PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = palValues.edit();
        String localPath = palValues.getString(url, "");
        File localPic = new File(localPath);
        if (localPic == null || !localPic.exists() || !localPic.canRead()) {
        } else {
            localPic.delete();
        }
        // The key is set to "" rather than removed, which getLocalPath already reads as not
        // cached.
        editor.putString(url, "");
        editor.apply();
    }

    /**
     * 加上file://头
     */
    @Nullable
    public static String toLocalUrl(String url) {
        String local = url;
        if (url != null && url.startsWith("file://")) {
            Logger.error("This url is already starts with local path!");
        } else {
            String localPath = getLocalPath(url);
            if (TextUtils.isEmpty(localPath)) {
                local = null;
            } else {
                local = "file://" + localPath;
            }
        }
        return local;
    }

    /**
     * 下载并缓存所有图片,全部成功后保存广告缓存信息
     */
    public static void cacheImagesAsync(final List<String> list, final String prefsName, final String dataJson, final String sha1) {
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                int succeed = 0;
                Map<String, String> count = new HashMap<String, String>();
                for (String oneUrl : list) {
                    String oldLocalPath = AdvertPicCache.getLocalPath(oneUrl);
                    // Images already cached are counted without being downloaded again.
                    if (!TextUtils.isEmpty(oldLocalPath) && new File(oldLocalPath).exists()) {
                        count.put(succeed + "", oneUrl);
                        succeed++;
                        continue;
                    }
                    String localPath = PIC_DIR + AdvertManager.getFileName(oneUrl);
                    if (NetworkUtils.downloadFile(oneUrl, new File(localPath))) {
                        // A download that does not decode stays on disk but is never mapped, so it
                        // counts as a failure and getLocalPath will not return it.
                        if (isDecodable(localPath)) {
                            count.put(succeed + "", oneUrl);
                            succeed++;
                            SharedPreferences palValues = appContext.getSharedPreferences(PIC_PREFS_NAME, Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = palValues.edit();
                            editor.putString(oneUrl, localPath);
                            editor.apply();
                        }
                    }
                }
                // Succeeds only when every URL is cached; an empty list also counts as success, as
                // 0 of 0.
                if (succeed == list.size()) {//全部成功则保存本地缓存相关信息
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, so the Handler in saveCacheAsync is bound
                // to the main Looper.
                onCacheDone(result);
            }

            protected void onCacheDone(Boolean result) {
                if (result) {
                    AdvertCacheStore.saveCacheAsync(prefsName, dataJson, sha1);//缓存图片全部下载成功才能保存缓存相关信息
                }
            }
        }.execute();
    }

    /**
     * Decodes the full bitmap just to test it; an out-of-memory error is treated as not decodable.
     */
    public static boolean isDecodable(String localPath) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(localPath);
        } catch (OutOfMemoryError e) {
        }
        return (bmp != null);
    }
}
