/*
 * Keeps two disk-cached lists: followed albums under ALBUM_SUBSCRIPTION_KEY, and tip records (an
 * album id plus a create time) under TIP_SUBSCRIPTION_KEY. getAlbumList and getTipList turn a
 * missing or unreadable entry into an empty list, and each update method reads a list, edits it in
 * memory by matching ids, then writes it back. addAlbum and removeAlbum change both lists for one
 * album, while the update methods only change time fields of entries that are already present.
 * Write failures are caught and printed, so callers get no signal when a save fails.
 */
package com.aldatro.bus.sns.cache;

import com.google.gson.reflect.TypeToken;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumTipsBean;
import com.aldatro.bus.sns.bean.AlbumTipsListBean;
import com.aldatro.bus.storage.DiskCache;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AlbumSubscriptionCache extends CacheStore {
    /**
     * 关注专辑相关
     */
    public static String TIP_SUBSCRIPTION_KEY = "tip_attion_list";
    public static String ALBUM_SUBSCRIPTION_KEY = "album_attion_list";

    public void saveAlbumList(String key, List<AlbumBean> beans) {
        try {
            // Writes the list as given, including null or empty; unlike CacheStore.put, there is
            // no null guard.
            DiskCache.put(key, beans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除关注缓存
     */
    public static void clearAll() {
        try {
            // An IOException on the first remove skips the second, leaving the album list in
            // place.
            DiskCache.remove(TIP_SUBSCRIPTION_KEY);
            DiskCache.remove(ALBUM_SUBSCRIPTION_KEY);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<AlbumBean> getAlbumList(String key) {
        List<AlbumBean> beanList = new ArrayList<>();
        Type type = new TypeToken<List<AlbumBean>>() {
        }.getType();
        try {
            // A stored null is replaced by an empty list, and an exception keeps the empty list
            // created above, so this method never returns null.
            beanList = (List<AlbumBean>) DiskCache.getByType(key, type);
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (beanList != null && beanList.size() > 0) {
        }
        return beanList;
    }

    //获取关注更新红点
    public List<AlbumTipsBean> getTipList(String key) {
        List<AlbumTipsBean> beanList = new ArrayList<>();
        Type type = new TypeToken<List<AlbumTipsBean>>() {
        }.getType();
        try {
            beanList = (List<AlbumTipsBean>) DiskCache.getByType(key, type);
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (beanList != null && beanList.size() > 0) {
        }
        return beanList;
    }

    /**
     * 更新专辑更新时间
     *
     * @param albumBean
     */
    public void updateAlbumUpdateTime(String key, AlbumBean albumBean) {
        // Reads from ALBUM_SUBSCRIPTION_KEY whatever key is, but writes back under key. Every
        // entry with a matching id gets the new time.
        List<AlbumBean> albumBeen = getAlbumList(ALBUM_SUBSCRIPTION_KEY);
        // An empty list writes nothing, so an album that is not yet followed is not added here.
        if (!albumBeen.isEmpty()) {
            for (int i = 0; i < albumBeen.size(); i++) {
                if (albumBean.getId().equals(albumBeen.get(i).getId())) {
                    albumBeen.get(i).setUpdate_time(albumBean.getUpdate_time());
                }
            }
            saveAlbumList(key, albumBeen);
        }
    }

    /**
     * 刷新新的引导专辑更新时间
     *
     * @param tipsList
     */
    public void updateTipCreateTime(String key, AlbumTipsListBean tipsList) {
        List<AlbumTipsBean> tipsBeanList = getTipList(key);
        if (!tipsBeanList.isEmpty()) {
            for (int i = 0; i < tipsBeanList.size(); i++) {
                // For each cached tip, every incoming tip with the same album id overwrites its
                // create time, so the last match wins; incoming tips with no cached entry are
                // dropped.
                for (int j = 0; j < tipsList.getData().size(); j++) {
                    if (tipsList.getData().get(j).getAlbum_id().equals(tipsBeanList.get(i).getAlbum_id())) {
                        tipsBeanList.get(i).setCreate_time(tipsList.getData().get(j).getCreate_time());
                    }
                }
            }
            put(key, tipsBeanList);
        }
    }

    //取消关注某专辑
    public void removeAlbum(AlbumBean albumBean) {
        List<AlbumBean> infoList = getAlbumList(ALBUM_SUBSCRIPTION_KEY);
        if (!infoList.isEmpty()) {
            // Matches are collected first and removed after the loop, because removing inside the
            // index loop would shift the indices and skip entries.
            List<AlbumBean> removeBeans = new ArrayList<>();
            for (int i = 0; i < infoList.size(); i++) {
                if (albumBean.getId().equals(infoList.get(i).getId())) {
                    removeBeans.add(infoList.get(i));
                }
            }
            infoList.removeAll(removeBeans);
            saveAlbumList(ALBUM_SUBSCRIPTION_KEY, infoList);

        }

        // The album's tip entries are removed as well, matched by album id, so following the album
        // again creates a new tip.
        List<AlbumTipsBean> tipList = getTipList(TIP_SUBSCRIPTION_KEY);
        if (!tipList.isEmpty()) {
            List<AlbumTipsBean> removeBeans = new ArrayList<>();
            for (int j = 0; j < tipList.size(); j++) {
                if (albumBean.getId().equals(tipList.get(j).getAlbum_id())) {
                    removeBeans.add(tipList.get(j));
                }
            }

            tipList.removeAll(removeBeans);
            put(TIP_SUBSCRIPTION_KEY, tipList);
        }
    }

    //关注某专辑一条数据
    public void addAlbum(AlbumBean albumBean) {
        List<AlbumBean> infoList = getAlbumList(ALBUM_SUBSCRIPTION_KEY);
        //            关注列表
        if (infoList != null) {
            boolean isZhuan = false;
            for (int i = 0; i < infoList.size(); i++) {
                if (albumBean.getId().equals(infoList.get(i).getId())) {
                    // A duplicate id leaves the list unchanged, but the list is still written back
                    // below.
                    isZhuan = true;
                }
            }
            if (!isZhuan) {
                // Only a newly added album is marked "1", and the caller's bean object is changed
                // in place; an album that is already followed keeps its stored flag.
                albumBean.setIs_subscribed("1");
                infoList.add(albumBean);
            }
            saveAlbumList(ALBUM_SUBSCRIPTION_KEY, infoList);
        }

        //关注引导
        List<AlbumTipsBean> tipList = getTipList(TIP_SUBSCRIPTION_KEY);
        if (tipList != null) {
            boolean isTip = false;
            for (int j = 0; j < tipList.size(); j++) {
                if (albumBean.getId().equals(tipList.get(j).getAlbum_id())) {
                    isTip = true;
                }
            }
            if (!isTip) {
                AlbumTipsBean tipsBean = new AlbumTipsBean();
                tipsBean.setAlbum_id(albumBean.getId());
                // A new tip takes the album's update time as its create time, so the two values
                // start out equal.
                tipsBean.setCreate_time(albumBean.getUpdate_time());
                tipList.add(tipsBean);
            }
            put(TIP_SUBSCRIPTION_KEY, tipList);

        }

    }

    /**
     * Batch form of updateAlbumUpdateTime: each cached album takes the update time of every
     * matching entry in info, with the last match winning. Albums missing from the cache are not
     * added, and an empty cache writes nothing.
     */
    public void refreshAlbumUpdateTimes(String key, List<AlbumBean> info) {
        List<AlbumBean> beans = getAlbumList(key);
        if (!beans.isEmpty()) {
            for (int i = 0; i < beans.size(); i++) {
                for (int j = 0; j < info.size(); j++) {
                    if (beans.get(i).getId().equals(info.get(j).getId())) {
                        beans.get(i).setUpdate_time(info.get(j).getUpdate_time());
                    }
                }
            }
            saveAlbumList(key, beans);
        }
    }
}
