/*
 * Defines the view and presenter interfaces for the detail screen. The view receives the list, a
 * retry prompt or a loading state, and has no banner callback.
 */
package com.evvenix.evvenix_find_center.mvp;

import com.evvenix.evvenix_find_center.data.bean.FindBean;

import java.util.List;

public class FindDetailContract {

    public interface FindDetailView {

        void ShowUI(List<FindBean> data);

        void showRetry();

        void showLoad();
    }

    public interface FindDetailPresenterContract {
        void onCreate();

        void getData();

        void onDetach();
    }
}
