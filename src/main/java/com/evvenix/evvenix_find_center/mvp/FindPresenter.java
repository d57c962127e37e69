/*
 * Connects a FindDataSource to the find view. onCreate installs a listener and fetches once,
 * getData fetches again for retries, and onDetach passes teardown to the source. Every successful
 * result goes to ShowUI, while errors reach showRetry only until the first success.
 */
package com.evvenix.evvenix_find_center.mvp;

import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.evvenix_find_center.data.dao.FindDataManager;
import com.evvenix.evvenix_find_center.data.dao.FindDataSource;
import com.evvenix.support.component.volley.VolleyError;

import java.util.List;

public class FindPresenter implements FindContract.FindPresenterContract {

    private FindDataSource findDataManager;
    private FindContract.FindView view;
    /**
     * Stays true until a fetch succeeds; after that, errors are ignored so a failed refresh does
     * not bring up the retry view over a list already shown.
     */
    private boolean isFirst = true;

    public FindPresenter(FindDataSource dataManager, FindContract.FindView view) {
        this.findDataManager = dataManager;
        this.view = view;
    }

    @Override
    public void onCreate() {
        findDataManager.setDataFetchedListener(new FindDataManager.DataFetchedListener() {

            @Override
            public void onFindDataFetched(List<FindBean> data) {
                view.ShowUI(data);
                isFirst = false;
            }

            /**
             * 加载失败
             */
            @Override
            public void onError(VolleyError error) {
                if (isFirst) {
                    view.showRetry();
                }
            }
        });
        findDataManager.getFindData();
    }

    @Override
    public void getData() {
        findDataManager.getFindData();
    }

    @Override
    public void onDetach() {
        findDataManager.onDetach();
    }
}
