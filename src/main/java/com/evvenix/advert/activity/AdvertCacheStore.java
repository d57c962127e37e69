/*
 * Keeps, for each prefsName, a history of advert JSON responses in SharedPreferences and picks the
 * one to show. saveCache appends each response as an entry tagged with its sha1. It replaces a
 * matching entry, or evicts the oldest once fifteen are stored, and schedules deletion of images
 * that only the evicted entry used. loadValidAdvert walks the list newest-first and returns the
 * first advert that is unexpired and whose images all resolve to readable local files through
 * AdvertPicCache. getImages decides which images an advert needs, for that check and for cleanup.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evvenix.advert.bean.AdvertCacheBean;
import com.evvenix.advert.bean.AdvertCacheListBean;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.advert.bean.AdvertListBean;
import com.evvenix.advert.bean.FeedsDetailBean;
import com.evvenix.advert.bean.ImageDetailBean;
import com.evvenix.advert.bean.MaterialsDetailBean;
import com.evvenix.advert.bean.MultiImageDetailBean;
import com.evvenix.base.AppManager;
import com.evvenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存广告相关信息
 */
public class AdvertCacheStore {

    /**
     * One preference key holds the whole serialized AdvertCacheListBean; entries are never stored
     * under separate keys.
     */
    private static final String DATA_KEY = "data";

    private static final int MAX_CACHE_COUNT = 15;//缓存的广告信息最多条数

    /**
     * Read once when the class loads; if it is null then, saveCacheAsync does nothing and
     * loadValidAdvert returns null.
     */
    private static Context appContext = AppManager.getInstance().getContext();

    public static void saveCacheAsync(final String prefsName, final String dataJson, final String sha1) {
        if (appContext == null || TextUtils.isEmpty(prefsName) || TextUtils.isEmpty(dataJson)) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so the save runs later on that same
        // thread rather than in the background, and the caller must be on a Looper thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    saveCache(prefsName, dataJson, sha1);
                } catch (Exception e) {
                    Logger.debug("");
                }
            }
        });
    }

    /**
     * 广告信息最多存在15条
     */
    public static void saveCache(String prefsName, String dataJson, String sha1) {
        SharedPreferences perfs = appContext.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        String json = perfs.getString(DATA_KEY, "");
        AdvertCacheListBean cacheList = null;
        List<AdvertCacheBean> cacheBeanList = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The stored list keeps insertion order: index 0 is the oldest entry and the end
                // is the newest. Unparsable data is dropped and replaced by an empty list.
                cacheList = JSON.parseObject(json, AdvertCacheListBean.class);
                cacheBeanList = cacheList.getData();
            } catch (Exception e) {
                cacheList = new AdvertCacheListBean();
                cacheBeanList = new ArrayList<AdvertCacheBean>();
                cacheList.setData(cacheBeanList);
            }

        } else {
            cacheList = new AdvertCacheListBean();
            cacheBeanList = new ArrayList<AdvertCacheBean>();
            cacheList.setData(cacheBeanList);
        }
        AdvertCacheBean newCache = new AdvertCacheBean();
        newCache.setDataJson(dataJson);
        newCache.setSha1(sha1);
        if (cacheBeanList.size() == 0) {//无缓存信息，直接加入
            cacheBeanList.add(newCache);
        } else {
            AdvertCacheBean sameBean = null;
            for (AdvertCacheBean oneBean : cacheBeanList) {
                // An empty sha1 ends the search at once, so such responses never replace an entry
                // and are always added as new ones.
                if (TextUtils.isEmpty(sha1)) {
                    break;
                }
                String oldSha1 = oneBean.getSha1();
                if (sha1.equals(oldSha1)) {
                    sameBean = oneBean;
                    break;
                }
            }
            // Removing and re-appending moves the refreshed response to the newest end, so
            // loadValidAdvert tries it first and it is evicted last.
            if (sameBean != null) {//找到之前的配置信息，做覆盖处理
                cacheBeanList.remove(sameBean);
                cacheBeanList.add(newCache);
            } else {
                if (cacheBeanList.size() < 15) {//不超过15个，则全部加入，超过了则删除最老那个
                    cacheBeanList.add(newCache);
                } else {//超过15个，则无论如何都清理缓存中最老的信息项，并加入一条最新的
                    // With fifteen or more entries, the oldest at index 0 is evicted; for example,
                    // 15 stored plus one new gives 15 again, with the first one gone.
                    AdvertCacheBean one = cacheBeanList.get(0);
                    cacheBeanList.remove(one);
                    cacheBeanList.add(newCache);
                    // Called after the new entry is in the list, so images shared between the
                    // evicted response and any kept one, including the new one, survive.
                    deleteUnusedImages(one, cacheBeanList);
                }
            }
        }
        if (cacheBeanList == null || cacheBeanList.size() <= 0) {
            return;
        }
        try {
            SharedPreferences.Editor editor = perfs.edit();
            // The whole list is rewritten each time. apply() updates memory now and disk
            // asynchronously, and an out-of-memory error during serialization just skips the save.
            String saveStr = JSON.toJSONString(cacheList);
            editor.putString(DATA_KEY, saveStr);
            editor.apply();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    public static AdvertDetailBean loadValidAdvert(String prefsName) {
        if (appContext == null) {
            return null;
        }
        try {
            SharedPreferences perfs = appContext.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            String json = perfs.getString(DATA_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                AdvertCacheListBean cacheListBean = JSON.parseObject(json, AdvertCacheListBean.class);
                List<AdvertCacheBean> cacheBeanList = cacheListBean.getData();
                AdvertCacheBean oneCacheBean = null;
                if (cacheBeanList == null || cacheBeanList.size() == 0) {
                    return null;
                }
                // Newest first: the first entry that passes both checks wins, so an older entry is
                // used only when every newer one has expired or lacks cached images.
                for (int i = cacheBeanList.size() - 1; i >= 0; i--) {
                    oneCacheBean = cacheBeanList.get(i);
                    AdvertListBean listBean = JSON.parseObject(oneCacheBean.getDataJson(), AdvertListBean.class);
                    AdvertDetailBean adDetailBean = listBean.getData().get(0);
                    if (!isExpired(adDetailBean) && isImageCached(adDetailBean)) {
                        return adDetailBean;//历史缓存信息中最新的，并且没有过期的才能被使用
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("");
        }
        return null;
    }

    /**
     * Times are in seconds. A valid_period of 0 means no expiry; otherwise the advert expires once
     * now passes start+period. For example, start 1000 with period 600 is valid through second
     * 1600 and expired at 1601. A null advert counts as expired.
     */
    public static boolean isExpired(AdvertDetailBean adDetailBean) {
        if (adDetailBean != null) {
            long valid_period = adDetailBean.getValid_period();
            if (0 == valid_period) {
                return false; //长期有效
            }
            long startTime = adDetailBean.getAdvertStartTime();
            long timeNow = System.currentTimeMillis() / 1000;

            if (timeNow <= (startTime + valid_period)) {//后面一段为过期时间点
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns false as soon as one required image has an empty URL or no readable local file; an
     * advert whose image list is empty passes.
     */
    public static boolean isImageCached(AdvertDetailBean data) {
        try {
            List<ImageDetailBean> imgsList = getImages(data);
            for (ImageDetailBean img : imgsList) {
                if (TextUtils.isEmpty(img.getUrl())) { //图片地址为空也不能使用
                    return false;
                }
                String localPath = AdvertPicCache.getLocalPath(img.getUrl());
                if (TextUtils.isEmpty(localPath)) {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Collects images from the first material only: the img list for single-image, or the first
     * group's imgs for multi-image and feeds. Any other type yields an empty list, and a null
     * advert yields null.
     */
    public static List<ImageDetailBean> getImages(AdvertDetailBean adDetailBean) {
        if (adDetailBean != null) {
            List<ImageDetailBean> imgsList = null;
            List<MaterialsDetailBean> materialsList;

            materialsList = adDetailBean.getMaterials();
            MaterialsDetailBean matter = materialsList.get(0);
            String type = matter.getType();
            imgsList = new ArrayList<>();
            if (AdvertManager.MATERIAL_IMG.equals(type)) {
                List<ImageDetailBean> singlList = matter.getImg();
                imgsList.addAll(singlList);
            } else if (AdvertManager.MATERIAL_MULTI_IMG.equals(type)) {
                List<MultiImageDetailBean> multiImgsList = matter.getMulti_img();
                imgsList.addAll(multiImgsList.get(0).getImgs());
            } else if (AdvertManager.MATERIAL_FEEDS.equals(type)) {
                List<FeedsDetailBean> feedImgsList = matter.getFeeds();
                imgsList.addAll(feedImgsList.get(0).getImgs());
            }
            return imgsList;
        }
        return null;
    }

    /**
     * Runs later on the calling thread's Looper; for each image of the evicted advert, it searches
     * the remaining entries' raw JSON text.
     */
    public static void deleteUnusedImages(final AdvertDetailBean cacheBean, final List<AdvertCacheBean> cacheBeanList) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ImageDetailBean> imgsList = getImages(cacheBean);
                    for (ImageDetailBean img : imgsList) {
                        String imgUrl = img.getUrl();
                        boolean inUse = false;
                        for (AdvertCacheBean other : cacheBeanList) {
                            if (other == null) {
                                continue;
                            }
                            String otherJson = other.getDataJson();
                            if (TextUtils.isEmpty(otherJson)) {
                                continue;
                            }
                            // This is a plain substring test on the stored JSON, so a URL
                            // appearing anywhere in another response keeps the file.
                            if (otherJson.contains(imgUrl)) {
                                inUse = true;
                                break;
                            }
                        }
                        // 其余缓存仍引用的图片不删除
                        if (!inUse) {
                            AdvertPicCache.removeLocalPath(imgUrl);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Parses the evicted entry's response and hands its first advert to the AdvertDetailBean
     * overload, so cleanup happens two posts later. Parse failures are ignored and leave the files
     * in place.
     */
    public static void deleteUnusedImages(final AdvertCacheBean cacheBean, final List<AdvertCacheBean> cacheBeanList) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertListBean listBean = JSON.parseObject(cacheBean.getDataJson(), AdvertListBean.class);
                    AdvertDetailBean adDetailBean = listBean.getData().get(0);
                    deleteUnusedImages(adDetailBean, cacheBeanList);
                } catch (Exception e) {
                }
            }
        });
    }

}
