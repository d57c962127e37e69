/*
 * Lazily creates one shared tracker with double-checked locking on the class. Its constructor
 * takes the context from AppManager and creates a ReportDao that the instance keeps.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;

import com.evvenix.base.AppManager;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.ReportDao;

/**
 * 分享统计
 */

public class ShareTracker {

    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";
    public static final String VALUE_THREE = "3";
    private Context context;
    private ReportDao shareDao;
    private static ShareTracker instance;

    public static ShareTracker getInstance() {
        // The outer null check skips locking once the instance exists, and the inner one stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ShareTracker.class) {
                if (instance == null) {
                    instance = new ShareTracker();
                }
            }
        }
        return instance;
    }

    private ShareTracker() {
        this.context = AppManager.getInstance().getContext();
        shareDao = new ReportDao();
    }

    public void recordVideoShare(final DynamicListBean.DataBean.VideoInfoBean info, String source, String refer, String supplement, String action) {

    }
}
