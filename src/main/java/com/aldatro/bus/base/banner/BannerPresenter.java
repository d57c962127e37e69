/*
 * Requests banners by alias and hands the result to a registered BannerCallback. The constructor
 * creates a BannerDao and registers this presenter as its listener, so loadBanner results come
 * back through onSuccess. Only a success tagged with request type 103, the type loadBanner sends,
 * is cast to BannerListBean and forwarded; start, finish and error notifications are ignored.
 */
package com.aldatro.bus.base.banner;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.aldatro.bus.base.a.BannerDao;
import com.aldatro.bus.base.bean.BannerListBean;

import java.util.HashMap;

public class BannerPresenter implements AdvertDataListener , LoadCallback {

    private static final String TAG = BannerPresenter.class.getSimpleName();

    private BannerDao dataLoader;

    /**
     * Optional; while it is null, loaded banners are dropped.
     */
    private BannerCallback callback;


    public BannerPresenter() {
        dataLoader = new BannerDao();
        dataLoader.setListener(this);
    }

    public void setCallback(BannerCallback callback) {
        this.callback = callback;
    }

    public void loadBanner(String alias, boolean ignoreCache) {
        HashMap<String , String> params = new HashMap<>();
        params.put("alias" , alias);
        // 103 is the request type of the banner request
        dataLoader.loadBanners(params , 103 , ignoreCache , TAG);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(int requestType, BaseBean data) {
        switch (requestType) {
            case 103:
                // The cast relies on type 103 responses carrying a BannerListBean; any other bean
                // type would throw ClassCastException here.
                BannerListBean banner = (BannerListBean)data;
                if(callback != null) {
                    callback.onBannerLoaded(banner);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onStart(int responseCode) {

    }

    @Override
    public void onError(VolleyError error, int status) {

    }
}
