/*
 * Implements FindDataSource on top of one FindDao and turns its callbacks into calls on the
 * caller's DataFetchedListener and BannerDataFetchListener. Find data is served from the cache
 * first when an entry exists, then reloaded from the bundled config in every case. Each load that
 * reaches a listener is written back to the cache. Banner requests use a fixed position and
 * request type, and only successful, non-null banner results reach the caller. Listeners should be
 * set before getFindData or getBanner, because results that arrive with no listener are dropped.
 */
package com.evvenix.evvenix_find_center.data.dao;

import com.evvenix.evvenix_find_center.data.bean.FindBannerBean;
import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.aldatro.bus.cache.CacheReadCallback;
import com.aldatro.bus.cache.CacheStore;
import com.aldatro.bus.cache.CacheWriteCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class FindDataManager implements FindDataSource {

    private FindDao findDao;
    private DataFetchedListener listener;
    private BannerDataFetchListener banerDataFetchListener;
    private String TAG = "FindDataManager.tag";
    /**
     * This field is static, so every instance reads and writes the same cache entry.
     */
    private static String KEY = "FindDataManager.key";

    public FindDataManager() {
        findDao = new FindDao();
        // Start and error are ignored here, so a failed banner request gives the caller no
        // callback at all.
        findDao.setListener(new AdvertDataListener() {
            @Override
            public void onStart(int requestType) {

            }

            @Override
            public void onSuccess(int requestType, BaseBean bean) {
                // Class.cast lets null through, which the next check filters; a bean of another
                // type would throw ClassCastException.
                FindBannerBean advertBaseBeen = FindBannerBean.class.cast(bean);
                if (advertBaseBeen != null) {
                    if (banerDataFetchListener != null) {
                        banerDataFetchListener.onBannerFetched(advertBaseBeen);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, int requestType) {
            }
        });
        findDao.setFindDaoListener(new FindDao.FindDaoListener() {
            @Override
            public void onFindData(List<FindBean> findData) {
                if (listener != null) {
                    listener.onFindDataFetched(findData);
                    // The list is saved only when a listener is present and after that listener
                    // has been notified; both cache callbacks are empty, so a failed save is
                    // silent.
                    CacheStore.save(KEY, findData, new CacheWriteCallback() {
                        @Override
                        public void onCacheWritten() {

                        }

                        @Override
                        public void onCacheError(Exception e) {

                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    @Override
    public void setBanerDataFetchListener(BannerDataFetchListener banerDataFetchListener) {
        this.banerDataFetchListener = banerDataFetchListener;
    }

    @Override
    public void getBanner() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("params[position]", "discovery");
        // 103 is the request type echoed back in the banner callbacks, and false is passed through
        // as isLocal.
        findDao.getBannerList(map, 103, false, TAG);
    }

    public interface BannerDataFetchListener {
        void onBannerFetched(FindBannerBean findBannerBean);
    }


    public interface DataFetchedListener {
        void onFindDataFetched(List<FindBean> findDataFetched);

        void onError(VolleyError error);
    }

    @Override
    public void setDataFetchedListener(DataFetchedListener listener) {
        this.listener = listener;
    }

    @Override
    public void getFindData() {
        // With a cached list, the listener first gets the cached list and then, from getData, the
        // bundled list, so it is called twice. On a cache read error or with no entry, it is
        // called once.
        if (CacheStore.contains(KEY)) {
            // The anonymous TypeToken subclass keeps the generic List<FindBean> type so the cache
            // can rebuild a typed list.
            Type type = new com.google.gson.reflect.TypeToken<List<FindBean>>() {
            }.getType();
            CacheStore.load(KEY, type, new CacheReadCallback<List<FindBean>>() {
                @Override
                public void onCacheRead(List<FindBean> contents) {
                    //cache read succeeded, still reload the bundled config
                    if (listener != null) {
                        listener.onFindDataFetched(contents);
                    }
                    findDao.getData();
                }

                @Override
                public void onCacheError(Exception exception) {
                    findDao.getData();
                }
            });
        } else {
            findDao.getData();
        }

    }

    @Override
    public void onDetach() {
        // The DAO's pending network requests are cancelled; the listeners stay set.
        findDao.onDestroy("");
    }
}
