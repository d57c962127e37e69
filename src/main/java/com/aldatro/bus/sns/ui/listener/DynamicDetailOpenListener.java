/*
 * Changes two feed-item taps from DynamicActionListener. An item tap and an image tap both open
 * the detail screen instead of the image pager, and they log report record (3, 2, id) where the
 * parent logs (3, 1, id). All other taps, comment taps included, keep the parent's handling
 * through its own private openDynamicDetail.
 */
package com.aldatro.bus.sns.ui.listener;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dynamic.ReportManager;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.evvenix.utils.ActivityLauncher;

public class DynamicDetailOpenListener extends DynamicActionListener {
    public DynamicDetailOpenListener(Activity activity) {
        super(activity);
    }

    @Override
    public void onItemClick(int position, DynamicListBean.DataBean dataBean) {
        openDynamicDetail(dataBean, position, false);
    }

    @Override
    public void onImageClick(DynamicListBean.DataBean dataBean, RecyclerView recyclerView, View item, int innerPosition, int position) {
        // Ignores the image index and the RecyclerView and opens the whole item at its list
        // position.
        openDynamicDetail(dataBean, position, false);
    }

    /**
     * Same bundle and request code 201 as the parent's version. Only the second report argument
     * differs, and dataBean must be non-null for the id read.
     */
    private void openDynamicDetail(DynamicListBean.DataBean dataBean, int position, boolean scrollToComment) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_position", position);
        bundle.putSerializable("content_info", dataBean);
        bundle.putBoolean("from_comment", scrollToComment);
        ActivityLauncher.startActivityForResult(activity, DynamicDetailActivity.class, bundle,
                201);

        ReportManager.getInstance().addRecord(3, 2, dataBean.getId());
    }
}
