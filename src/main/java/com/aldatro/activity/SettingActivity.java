/*
 * Builds the settings screen: it shows the summed cache size and the version name, and sends each
 * row's clicks through one shared listener that dispatches by view id. Guests lose the logout row,
 * and debug mode reveals three extra rows. initListeners must run before initViews, because
 * initViews hands the clickListener field to every row and would otherwise register null. Cache
 * clearing, the about report, customer-service launch and sign-out all start from that listener.
 * logoutUser is static so other screens can run the same sign-out sequence on any Activity.
 */
package com.aldatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.push.PushCommon;
import com.evvenix.readstatus.ResponseCache;
import com.evvenix.report.ReportManager;
import com.evvenix.share.ShareManager;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.ToastUtils;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.aldatro.R;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.sns.cache.AlbumSubscriptionCache;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {

    /**
     * Filled in initViews with the formatted cache total, and overwritten with "0M" after every
     * accepted clear tap.
     */
    private TextView cacheSizeText;
    private TextView versionText;
    private OnClickListener clickListener;
    /**
     * Time of the last accepted about report, used to drop taps that come within one second of it.
     */
    private long lastReportTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBar();
        super.onCreate(savedInstanceState);
        setTitle("设置");
        setContentView(R.layout.activity_all_setting);
        initListeners();
        initViews();
    }

    private void initViews() {
        cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
        versionText = (TextView) findViewById(R.id.setting_version_number);
        TextView loginOut = (TextView) findViewById(R.id.setting_logout);

        // When the total is zero the label keeps whatever text the layout gives it, rather than
        // showing a formatted zero.
        if (getCacheSize() != 0) {
            cacheSizeText.setText(AssetCopier.formatSize(getCacheSize()));
        }

        // Only a logged-in user gets a clickable logout row; for a guest the row is set to GONE,
        // so it also takes no space in the layout.
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            loginOut.setOnClickListener(clickListener);
        } else {
            // 未登录不显示该项目
            loginOut.setVisibility(View.GONE);
        }
        versionText.setText(BroadcastActions.getVersionName(this));

        // Every row shares the one listener built in initListeners, which picks the action from
        // the clicked view's id.
        findViewById(R.id.setting_cache_layout).setOnClickListener(clickListener);
        findViewById(R.id.about_layout).setOnClickListener(clickListener);
        findViewById(R.id.mq_layout).setOnClickListener(clickListener);
        View changeEvn = findViewById(R.id.changeEnvir);
        changeEvn.setOnClickListener(clickListener);
        View showUcmCofing = findViewById(R.id.showUcmConfig);
        showUcmCofing.setOnClickListener(clickListener);
        View otherCofing = findViewById(R.id.showOtherConfig);
        otherCofing.setOnClickListener(clickListener);
        // The environment and config rows get listeners unconditionally, but they are only forced
        // VISIBLE in debug mode; otherwise they keep the visibility set in the layout.
        if (AppManager.getInstance().getUserProvider().isDebugMode()) {
            changeEvn.setVisibility(View.VISIBLE);
            showUcmCofing.setVisibility(View.VISIBLE);
            otherCofing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Time of the last accepted clear; it starts at 0, so the first tap always passes the check
     * below.
     */
    private long lastClearTime;

    public void clearCache() {
        // Debounce with <=: a tap at most 1000 ms after the last accepted one is ignored. For
        // example, taps at t=5000 and t=5800 clear once, while one at exactly t=6000 is still
        // dropped.
        if (System.currentTimeMillis() - lastClearTime <= 1000) {
            return;
        }
        lastClearTime = System.currentTimeMillis();
        // Emptiness is judged on the formatted string, so any total that formats as "0" counts as
        // already clean.
        if (!AssetCopier.formatSize(getCacheSize()).equals("0")) {
            ToastUtils.showShortToast(this, "正在清理...");
            // The deletions run on a new background thread so file I/O stays off the UI thread.
            // The image disk cache, the app cache and the response cache are cleared in that
            // order, and an exception in one step skips the later ones.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ImageLoader.getInstance().clearDiskCache();
                        AssetCopier.clearAppCache(SettingActivity.this);
                        ResponseCache.clear(SettingActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            ToastUtils.showShortToast(this, "清理完毕");
        } else {
            ToastUtils.showShortToast(this, "已经干干净净了");
        }
        // Runs on both branches, so the label reads "0M" after every tap that passes the debounce.
        cacheSizeText.setText("0M");
    }

    /**
     * Walks the directories again on every call, summing bytes from the image, cache and json
     * directories plus the netcache.db file in the user directory.
     */
    private long getCacheSize() {
        long size = 0;
        size += AssetCopier.getDirSize(AppConstants.imagePath);
        size += AssetCopier.getDirSize(AppConstants.cachePath);
        size += AssetCopier.getDirSize(AppConstants.jsonPath);
        size += AssetCopier.getFileSize(AppConstants.userDirectory + "netcache.db");
        return size;
    }

    /**
     * The right button runs the full static sign-out. The left button, or a back press since the
     * dialog is cancelable, only dismisses it.
     */
    private void showLogoutDialog() {
        DeleteDialog deleteDialog = new DeleteDialog();
        deleteDialog.setTitleText("确定要退出登录吗？");
        deleteDialog.setLeftText("取消");
        deleteDialog.setRightText("确定退出");
        deleteDialog.setCancelable(true);
        deleteDialog.setShowDescription(false);
        deleteDialog.setShowCloseButton(false);
        deleteDialog.setRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                logoutUser(SettingActivity.this);
            }
        });
        deleteDialog.show(SettingActivity.this);
    }

    private void reportAbout() {
        // Same one-second guard as clearCache, but with a strict <, so a tap exactly 1000 ms later
        // is accepted.
        if (System.currentTimeMillis() - lastReportTime < 1000) {
            return;
        }
        lastReportTime = System.currentTimeMillis();
        // The result callback is empty, so success and failure look the same on this screen.
        ReportManager.getInstance().report(this, new ReportManager.Callback() {

            @Override
            public void onResult(boolean success) {

            }
        }, true);

    }


    private void initListeners() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.setting_logout) {
                    showLogoutDialog();
                } else if (id == R.id.setting_cache_layout) {
                    clearCache();
                } else if (id == R.id.about_layout) {
                    reportAbout();
                } else if (id == R.id.mq_layout) {
                    openCustomerService();
                } else if (id == R.id.changeEnvir) {
                    // Page code 4 serves both config views; they differ only by
                    // "extra_config_type", which UserLocalConfigActivity reads in onCreate.
                    AppManager.getInstance().getUserProvider().openPage(SettingActivity.this, 2, null);
                } else if (id == R.id.showUcmConfig) {
                    Bundle showUcmConfig = new Bundle();
                    // TYPE_UCM_CONFIG is 0, which is also the value UserLocalConfigActivity falls
                    // back to when the extra is missing.
                    showUcmConfig.putInt("extra_config_type", UserLocalConfigActivity.TYPE_UCM_CONFIG);
                    AppManager.getInstance().getUserProvider().openPage(SettingActivity.this, 4, showUcmConfig);
                } else if (id == R.id.showOtherConfig) {
                    Bundle showOtherConfig = new Bundle();
                    showOtherConfig.putInt("extra_config_type", UserLocalConfigActivity.TYPE_GETUI);
                    AppManager.getInstance().getUserProvider().openPage(SettingActivity.this, 4, showOtherConfig);
                }
            }
        };

    }

    public static void logoutUser(Activity context) {
        // The push alias is unbound first, while getValidUserId still reads from the session that
        // clearUserSession wipes on the next line.
        PushCommon.unbindAlias(context, AppManager.getInstance().getUserProvider().getValidUserId());
        AppManager.getInstance().getUserProvider().clearUserSession();
        ShareManager mgr = new ShareManager(context);
        mgr.clearAuth();
        // Subscribers on the default EventBus receive this logged-out event before the album
        // subscription cache is cleared and the given activity is finished.
        LoginEvent event = new LoginEvent();
        event.setLogined(false);
        EventBus.getDefault().post(event);
        AlbumSubscriptionCache.clearAll();
        ActivityLauncher.finishActivity(context);
    }

    // 通过下面方式启动客服。
    private void openCustomerService() {
        MQIntentBuilder intent = new MQIntentBuilder(this);
        // Logged-in users are sent with their profile fields and their user id as the customized
        // id. Guests are sent with the name 游客 (visitor) and the device id instead.
        if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
            //已登录用户自定义用户属性
            HashMap<String, String> clientInfo = new HashMap<String, String>();
            clientInfo.put("name", AppManager.getInstance().getUserProvider().getNickname2());
            clientInfo.put("avatar", AppManager.getInstance().getUserProvider().getAvatar2());
            clientInfo.put("source", "快上车Android");
            String sex = AppManager.getInstance().getUserProvider().getSex2();
            // Sex codes map as "1" to 男, "2" to 女, and any other string to 未知.
            if (sex.equals("1")) {
                clientInfo.put("gender", "男");
            } else if (sex.equals("2")) {
                clientInfo.put("gender", "女");
            } else {
                clientInfo.put("gender", "未知");
            }
            intent.setClientInfo(clientInfo);
            intent.setCustomizedId(AppManager.getInstance().getUserProvider().getValidUserId());
        } else {
            //未登录用户自定义用户属性
            HashMap<String, String> clientInfo = new HashMap<String, String>();
            clientInfo.put("name", "游客");
            clientInfo.put("source", "快上车Android");
            intent.setClientInfo(clientInfo);
            // The device id gives repeated guest sessions from one device the same customized id.
            intent.setCustomizedId(BroadcastActions.getDeviceId(this));
        }
        Intent meiqia = intent.build();
        startActivity(meiqia);
    }

}
