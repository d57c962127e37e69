/*
 * Defines the view and presenter interfaces for the find screen. The presenter starts and repeats
 * loading, and the view receives the list, a banner, a retry prompt or a loading state.
 */
package com.evvenix.evvenix_find_center.mvp;

import com.evvenix.evvenix_find_center.data.bean.FindBannerBean;
import com.evvenix.evvenix_find_center.data.bean.FindBean;

import java.util.List;

public class FindContract {

    public interface FindView {

        void ShowUI(List<FindBean> data);

        void showBanner(FindBannerBean findBannerBean);

        void showRetry();

        void showLoad();
    }

    public interface FindPresenterContract {
        void onCreate();

        void getData();

        void onDetach();
    }
}
