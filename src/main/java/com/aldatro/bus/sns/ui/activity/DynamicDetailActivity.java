/*
 * Shows one piece of content in detail. It reads a content id, a media type and optional
 * serialized content info from the launching intent, then picks one of three detail fragments and
 * adds it to a container, or shows a network error view instead. When the activity is re-created,
 * it reuses the fragment already in the container rather than adding another. Share, home and back
 * actions go to the current fragment, and activity results reach it while it is attached. The
 * share menu depends on a remote config flag.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.custom.widget.slidr.SwipeBackHelper;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.base.transition.SharedElementHelper;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.fragment.DynamicBaseFragment;
import com.aldatro.bus.sns.ui.fragment.DynamicDetailFragment;
import com.aldatro.bus.sns.ui.fragment.ImageTextMixDetailFragment;
import com.aldatro.bus.sns.ui.fragment.NewsDetailFragment;
import com.umeng.analytics.MobclickAgent;

public class DynamicDetailActivity extends BaseActivity {

    private DynamicBaseFragment detailFragment = null;
    private Intent               intent;
    private Bundle               extras;
    private String               contentId;
    /**
     * Defaults to 1, which selects the image-text fragment when the intent carries no media type.
     */
    private int                  mediaType = 1;

    private View loadingView; // loading 页面
    private View emptyView;   // 加载异常页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_dynamic_detail);
        setActionBar();
        setTitle("详情");
        SharedElementHelper.setExitCallback(this);
        SwipeBackHelper.attach(this);
        initViews();

        intent = getIntent();
        if (intent != null) extras = intent.getExtras();
        if (extras != null) {
            contentId = extras.getString("content_id");
            // The fragment choice uses this intent value, not the media type inside any serialized
            // content info.
            mediaType = getIntent().getIntExtra("media_type", 1);
            DynamicListBean.DataBean contentInfo = (DynamicListBean.DataBean) extras.getSerializable("content_info");
            // A serialized bean's id overrides content_id. Without one, a minimal bean is built
            // from the id and media type, so the fragment always receives content_info.
            if (contentInfo != null) contentId = contentInfo.getId();
            else {
                contentInfo = new DynamicListBean.DataBean();
                contentInfo.setId(contentId);
                contentInfo.setMedia_type(mediaType);
            }

            // After re-creation the fragment manager has already restored the fragment, so adding
            // again would stack a second copy. If extras are null, no fragment is set and
            // detailFragment stays null.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.dynamic_detail_container);
            if (restored instanceof DynamicBaseFragment) detailFragment = (DynamicBaseFragment) restored;
            else showDetail(contentInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        loadingView = findViewById(R.id.global_loading);
        emptyView = findViewById(R.id.global_empty_view);
    }

    private void showNetworkError() {
        emptyView.setVisibility(View.VISIBLE);
        ImageView image = (ImageView) emptyView.findViewById(R.id.empty_image);
        image.setVisibility(View.VISIBLE);
        image.setImageResource(R.drawable.empty_icon_6);
        TextView textview = (TextView) emptyView.findViewById(R.id.empty_text);
        textview.setText("网络异常，暂时找不到网络");
    }

    /**
     * 显示详情数据
     */
    private void showDetail(DynamicListBean.DataBean contentInfo) {
        // Offline, only the error view appears and detailFragment stays null, so later menu and
        // back handling fall through to the base class.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
        } else {
            // Nothing in this class hides the loading view again; setLoadingVisible is public for
            // that.
            setLoadingVisible(true);
            if (contentInfo != null) {
                if (!TextUtils.isEmpty(contentInfo.getTitle())) {
                    // 友盟统计 dynamic detail Activity
                    MobclickAgent.onEvent(this, "user_like_dynamic", contentInfo.getId() + "-" + contentInfo.getTitle());
                }

                // The original-URL flag wins over media type. For example, media type 1 with the
                // flag set gives NewsDetailFragment instead of the image-text fragment.
                if (contentInfo.isOriginUrlShow()) { // 如果优先显示原文，则显示新闻文章
                    detailFragment = new NewsDetailFragment();
                } else {
                    // 0 maps to news, 1 to image-text, and any other value, such as 2, to
                    // DynamicDetailFragment.
                    switch (mediaType) {
                        case 0:
                            detailFragment = new NewsDetailFragment();
                            break;
                        case 1:
                            detailFragment = new ImageTextMixDetailFragment();
                            break;
                        default:
                            detailFragment = new DynamicDetailFragment();
                            break;
                    }
                }
                // These writes go into the launching intent's extras bundle, and that same bundle
                // becomes the fragment's arguments.
                extras.putSerializable("content_info", contentInfo);
                extras.putBoolean("isCacheData", false);
                detailFragment.setArguments(extras);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.dynamic_detail_container, detailFragment);
                // Allows the add even after state has been saved, but the add is then not part of
                // the saved state.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        String value = RemoteConfig.getInstance().getConfig2("f_verify_thirdShare");
        // A missing or empty config value counts as "1", so share is shown by default. Any other
        // value leaves the menu empty, though true is still returned.
        String version = TextUtils.isEmpty(value) ? "1" : value;
        if ("1".equals(version)) {
            inflater.inflate(R.menu.menu_dynamic_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isOptionSelected;
        if (id == R.id.menu_share) {
            // With no fragment, share falls back to base handling.
            if (detailFragment == null) isOptionSelected = super.onOptionsItemSelected(item);
            else {
                detailFragment.openShare();
                isOptionSelected = true;
            }
        } else {
            if (id == android.R.id.home) {
                // Without a fragment or content info, home goes to the base class with no result
                // set. Otherwise it returns RESULT_OK with the launching intent, finishes, and
                // still calls the base class below.
                if (detailFragment == null || detailFragment.getContentInfo() == null) return super.onOptionsItemSelected(item);

                setResult(RESULT_OK, intent);
                finish();
            }
            isOptionSelected = super.onOptionsItemSelected(item);
        }

        return isOptionSelected;
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);
        SharedElementHelper.saveExtras(this, requestCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while attached, so a detached fragment gets no callback.
        if (detailFragment != null && detailFragment.isAdded()) detailFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back order: no fragment means default behaviour. If the video player consumes the key,
        // the page stays open. Otherwise the result is set and the fragment finishes before the
        // default back.
        if (detailFragment == null) super.onBackPressed();
        else if (BusVideoPlayer.handleBackPressed(this)) {
            // 播放器已处理返回键时，不关闭页面
        } else {
            setResult(RESULT_OK, intent);
            detailFragment.finishIfAdded();
            super.onBackPressed();
        }
    }

    public void setLoadingVisible(boolean isvisible) {
        if (isvisible) {
            // The background is set again on every show, before the view is made visible.
            loadingView.setBackgroundResource(R.drawable.wljx_detail_empty_load);
            loadingView.setVisibility(View.VISIBLE);
        } else loadingView.setVisibility(View.GONE);
    }
}
