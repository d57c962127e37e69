/*
 * Opens the screen for a tapped item according to its media type. Type 2 opens
 * VideoDetailActivity, type 3 hands the redirect url to the user cache's openPage with page 2, and
 * any other type opens DynamicDetailActivity. Screens opened through ActivityLauncher use request
 * code 201, and no report record is logged. Other taps, comment taps included, fall through to the
 * parent.
 */
package com.aldatro.bus.sns.ui.listener;

import android.app.Activity;
import android.os.Bundle;

import com.evvenix.base.AppManager;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.VideoDetailActivity;

public class DynamicOpenListener extends DynamicActionListener {

    public DynamicOpenListener(Activity activity) {
        super(activity);
    }

    @Override
    public void onItemClick(int position, DynamicListBean.DataBean dataBean) {
        openDynamicDetail(dataBean, position, false);
    }

    private void openDynamicDetail(DynamicListBean.DataBean dataBean, int position, boolean scrollToComment) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_position", position);
        bundle.putSerializable("content_info", dataBean);
        bundle.putBoolean("from_comment", scrollToComment);
        // The media type goes into the bundle for each branch, so the opened screen can read it.
        bundle.putInt("media_type", dataBean.getMedia_type());
        if (2 == dataBean.getMedia_type()) {
            ActivityLauncher.startActivityForResult(activity, VideoDetailActivity.class, bundle,
                    201);
        } else if (3 == dataBean.getMedia_type()) {
            bundle.putString("url", dataBean.getRedirect_url());
            AppManager.getInstance().getUserCache().openPage(activity, 2, bundle);
        } else {
            ActivityLauncher.startActivityForResult(activity, DynamicDetailActivity.class, bundle,
                    201);
        }
    }
}
