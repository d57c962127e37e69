/*
 * Hosts VideoDetailFragment, building its arguments from the intent and forwarding orientation
 * changes, activity results and back presses to it. The loading view is shown only when a new
 * fragment is added, and showLoading is public so it can be hidden from outside.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.evvenix.player.BusVideoPlayer;
import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.fragment.VideoDetailFragment;

/**
 * A video post's page (route 15): the player, the post's text and its comments, in
 * VideoDetailFragment. Opened with content_info (the post) or content_id and media_type.
 */
public class VideoDetailActivity extends BaseActivity {

    private VideoDetailFragment detailFragment;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        loadingView = findViewById(R.id.video_detail_loading);

        Bundle extras = getIntent().getExtras();
        // Without extras no fragment is added and the page keeps only its layout.
        if (extras == null) {
            return;
        }
        DynamicListBean.DataBean contentInfo = (DynamicListBean.DataBean) extras.getSerializable("content_info");
        // Without a whole post, a bare one is built from "content_id" and "media_type", which
        // defaults to 2 when absent.
        if (contentInfo == null) {
            contentInfo = new DynamicListBean.DataBean();
            contentInfo.setId(extras.getString("content_id"));
            contentInfo.setMedia_type(extras.getInt("media_type", 2));
        }
        // The post is written back so the fragment always finds "content_info" in its arguments,
        // whichever way the page was opened.
        extras.putSerializable("content_info", contentInfo);
        // After recreation the fragment manager has already restored the fragment; it is reused so
        // it is not added twice and the loading view is not shown again.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.video_detail_container);
        if (restored instanceof VideoDetailFragment) {
            detailFragment = (VideoDetailFragment) restored;
            return;
        }
        showLoading(true);
        detailFragment = new VideoDetailFragment();
        detailFragment.setArguments(extras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.video_detail_container, detailFragment);
        // commitAllowingStateLoss does not throw if the activity's state was already saved.
        transaction.commitAllowingStateLoss();
    }

    /** The page's loading indicator, until the post's detail has come. */
    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Turned to landscape the video takes the whole screen, back in portrait its strip. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before the fragment is attached, or when none was added, there is nothing to resize.
        if (detailFragment == null || !detailFragment.isAdded()) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            detailFragment.expandVideo();
        } else {
            detailFragment.collapseVideo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (detailFragment != null && detailFragment.isAdded()) {
            // Results of requests sent through the activity are passed on to the fragment while it
            // is attached.
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back leaves a full-screen video first; else the video is paused and the page closes. */
    @Override
    public void onBackPressed() {
        // The player handles back first, leaving full screen, and when it consumes the press the
        // page stays open.
        if (BusVideoPlayer.handleBackPressed(this)) {
            return;
        }
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.handleBackPressed();
            // The caller gets RESULT_OK with this page's own intent as its data.
            setResult(RESULT_OK, getIntent());
        }
        super.onBackPressed();
    }
}
