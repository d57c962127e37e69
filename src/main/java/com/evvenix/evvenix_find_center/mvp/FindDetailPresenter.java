/*
 * Connects a FindDao to a detail view. onCreate registers a listener that forwards fetched lists
 * to ShowUI and errors to showRetry, then starts the first fetch. getData repeats that fetch
 * through the same listener, and onDetach passes teardown to the dao.
 */
package com.evvenix.evvenix_find_center.mvp;

import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.evvenix_find_center.data.dao.FindDao;
import com.evvenix.support.component.volley.VolleyError;

import java.util.List;

public class FindDetailPresenter implements FindDetailContract.FindDetailPresenterContract {

    private FindDao findDao;
    private FindDetailContract.FindDetailView view;

    public FindDetailPresenter(FindDao findDao, FindDetailContract.FindDetailView view) {
        this.findDao = findDao;
        this.view = view;
    }

    @Override
    public void onCreate() {
        // The listener is registered before the first getData call so that its result is routed to
        // the view.
        findDao.setFindDaoListener(new FindDao.FindDaoListener() {
            @Override
            public void onFindData(List<FindBean> findBeanList) {
                view.ShowUI(findBeanList);
            }

            @Override
            public void onError(VolleyError error) {
                view.showRetry();
            }
        });
        getData();
    }

    @Override
    public void getData() {
        findDao.getDetail();
    }

    @Override
    public void onDetach() {
        // Lets the dao release its work once the view is gone.
        findDao.onDestroy("");
    }
}
