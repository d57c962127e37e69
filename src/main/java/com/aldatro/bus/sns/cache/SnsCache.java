/*
 * Holds assorted disk-cached app state: a launch counter, one-shot guide flags, read-id lists,
 * per-key feed lists, the logged-in user's focus list, plain strings, home tags and album lists.
 * Each method builds a DiskCache key, sometimes adding a caller key or the user id, and swallows
 * storage exceptions so that reads fall back to a default. Home tags and the tag config share the
 * "tag_list_home" key; when the cache lacks usable data, they fall back to the bundled
 * config/localTagConfig.json asset.
 */
package com.aldatro.bus.sns.cache;

import android.text.TextUtils;

import com.evvenix.base.AppManager;
import com.evvenix.utils.AssetCopier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.HomeTagListBean;
import com.aldatro.bus.sns.bean.TagListBean;
import com.aldatro.bus.storage.DiskCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SnsCache {
    public SnsCache() {
    }

    public int getAppRunTime() {
        int runTime = 0;
        try {
            // get returns an Integer; a null result throws a NullPointerException when unboxed,
            // and the catch turns that into 0.
            runTime = DiskCache.get("AppRunTime", Integer.class);
        } catch (Exception e) {

        }
        return runTime;
    }

    public void incrementAppRunTime() {

        try {
            // A stored 4 becomes 5, and a missing value becomes 1.
            DiskCache.put("AppRunTime", getAppRunTime() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean needShowFocusRemind() {

        // Defaults to false, so with nothing stored the remind is not shown; a stored true is
        // returned once and then replaced by false.
        boolean isFirst = false;
        try {
            isFirst = DiskCache.get("isFirstFocusRemind", Boolean.class);
        } catch (Exception e) {

        }
        if (isFirst) {
            try {

                DiskCache.put("isFirstFocusRemind", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return isFirst;
    }


    public boolean needShowUnlikeGuide() {
        // Defaults to true, so the first call with nothing stored returns true and writes false,
        // which makes the guide show once.
        boolean isFirst = true;
        try {

            isFirst = DiskCache.get("isFirstUnlikeGuide", Boolean.class);
        } catch (Exception e) {

        }
        if (isFirst) {

            try {


                DiskCache.put("isFirstUnlikeGuide", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isFirst;
    }

    /**
     * Same one-shot pattern as needShowUnlikeGuide, under its own key.
     */
    public boolean consumeFirstFollowAlbum() {
        boolean isFirst = true;
        try {

            isFirst = DiskCache.get("isFirstFollowAlbum", Boolean.class);
        } catch (Exception e) {

        }
        if (isFirst) {

            try {


                DiskCache.put("isFirstFollowAlbum", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isFirst;
    }

    public List<String> getReadIds(String key) {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> infos;
        try {
            // Only an exception is replaced by an empty list; a null from getByType is returned as
            // it is.
            infos = (List<String>) DiskCache.getByType("id_list_" + key, type);
        } catch (Exception e) {
            infos = new ArrayList<>();
        }

        return infos;
    }

    public void saveReadIds(List<String> strs, String key) {
        // Null or empty lists are not written, so saving an empty list cannot clear ids saved
        // earlier.
        if (strs == null || strs.size() == 0) {
            return;
        }
        try {
            DiskCache.put("id_list_" + key, strs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<DynamicListBean.DataBean> getList(String key) {
        Type type = new TypeToken<List<DynamicListBean.DataBean>>() {
        }.getType();
        List<DynamicListBean.DataBean> beanList = null;
        try {
            // Returns null on a miss or on any read failure; the "dynamic_list_" prefix matches
            // saveDynamicList.
            beanList = (List<DynamicListBean.DataBean>) DiskCache.getByType("dynamic_list_" + key, type);

        } catch (Exception e) {

        }
        return beanList;
    }

    public void saveDynamicList(String key, List<DynamicListBean.DataBean> beans) {
        try {
            DiskCache.put("dynamic_list_" + key, beans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DynamicListBean getFocusList() {
        DynamicListBean listBean = null;
        // A logged-out user gets null without a disk read; user id "42" reads the key
        // "user_focus42".
        if (!AppManager.getInstance().getUserProvider().isLoggedIn()) {
            return listBean;
        }
        try {
            listBean = DiskCache.get("user_focus" + AppManager.getInstance().getUserProvider().getValidUserId(), DynamicListBean.class);
        } catch (Exception e) {

        }
        return listBean;
    }

    public void clearFocusList() {
        try {
            // Unlike getFocusList and saveFocusList, there is no login check here; the key uses
            // whatever getValidUserId returns at this moment.
            DiskCache.remove("user_focus" + AppManager.getInstance().getUserProvider().getValidUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveFocusList(DynamicListBean userFocusDatas) {
        if (!AppManager.getInstance().getUserProvider().isLoggedIn()) {
            return;
        }
        try {
            DiskCache.put("user_focus" + AppManager.getInstance().getUserProvider().getValidUserId(), userFocusDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain string entries use the caller's key with no prefix, so they share one key space with
     * every other entry in this class.
     */
    public void put(String key, String value) {
        try {
            DiskCache.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        // Only an exception keeps the "" default; otherwise whatever DiskCache.get returns is
        // passed back.
        String value = "";
        try {
            value = DiskCache.get(key, String.class);
        }catch (Exception e){

        }
        return value;
    }

    public void setHomeTagList(HomeTagListBean homeTagListBean) {
        try {
            DiskCache.put("tag_list_home", homeTagListBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public HomeTagListBean getHomeTagList() {
        Type type = new TypeToken<HomeTagListBean>() {
        }.getType();
        HomeTagListBean homeTagListBean = null;
        try {
            homeTagListBean = (HomeTagListBean) DiskCache.getByType("tag_list_home", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result or a missing data list triggers the asset fallback, which is built again
        // on each call and never written back to disk.
        if (homeTagListBean == null || homeTagListBean.getData() == null) {
            String fileName = "config/localTagConfig.json";
            String jsonStr = AssetCopier.readAssetFile(AppManager.getInstance().getContext(),
                    fileName);
            if (!TextUtils.isEmpty(jsonStr)) {
                // The bundled file is the tag config that getTagBean reads (TagListBean); its
                // device tags are the home channels.
                TagListBean.DataBean config = gson.fromJson(jsonStr, TagListBean.class).getData();
                List<HomeTagListBean.DataBean> channels = new ArrayList<>();
                // A null config or null device tags give an empty channel list, not the single
                // placeholder below.
                if (config != null && config.getDevice_tags() != null) {
                    for (TagListBean.DataBean.TagsBean tag : config.getDevice_tags()) {
                        HomeTagListBean.DataBean channel = new HomeTagListBean.DataBean();
                        channel.setId(tag.getId());
                        channel.setName(tag.getName());
                        channels.add(channel);
                    }
                }
                homeTagListBean = new HomeTagListBean();
                homeTagListBean.setData(channels);
            } else {
                // Without asset text, one placeholder channel with id 0 and an empty name is
                // returned, so this branch always yields exactly one channel.
                List<HomeTagListBean.DataBean> dataBeanList = new ArrayList<>();
                HomeTagListBean.DataBean dataBean = new HomeTagListBean.DataBean();
                dataBean.setId(0);
                dataBean.setName("");
                dataBeanList.add(dataBean);
                homeTagListBean = new HomeTagListBean();
                homeTagListBean.setData(dataBeanList);
            }
        }
        return homeTagListBean;
    }

    /**
     * Uses the same "tag_list_home" key as setHomeTagList, so the two overwrite each other.
     */
    public void saveTagBean(TagListBean.DataBean tagListBeen) {
        try {
            DiskCache.put("tag_list_home", tagListBeen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TagListBean.DataBean getTagBean() {
        Type type = new TypeToken<TagListBean.DataBean>() {
        }.getType();
        TagListBean.DataBean dataBeen = null;
        try {
            dataBeen = (TagListBean.DataBean) DiskCache.getByType("tag_list_home", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the bundled asset when the cache holds no device tags; the parsed result
        // is not saved back.
        if (dataBeen == null || dataBeen.getDevice_tags() == null) {
            String fileName = "config/localTagConfig.json";
            String jsonStr = AssetCopier.readAssetFile(AppManager.getInstance().getContext(),
                    fileName);
            dataBeen = gson.fromJson(jsonStr, TagListBean.class).getData();
        }
        return dataBeen;
    }

    /**
     * Field initializers run at construction, so this parser is ready before any method that uses
     * it.
     */
    private Gson gson = new Gson();

    public void writeAlbums(String id, List<AlbumBean> albums) {
        try {
            // There is no separator between prefix and id: id "7" is stored under "album_list7".
            DiskCache.put("album_list" + id, albums);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<AlbumBean> readAlbums(String id) {
        List<AlbumBean> albums = new ArrayList<>();
        Type type = new TypeToken<List<AlbumBean>>() {
        }.getType();
        try {
            albums = (List<AlbumBean>) DiskCache.getByType("album_list" + id, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list and a missing list both come back as null, so callers check for null
        // rather than for emptiness.
        if (albums == null || albums.size() <= 0) {
            return null;
        }
        return albums;
    }

}
