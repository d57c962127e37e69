package com.aldatro.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.base.AppManager;
import com.evvenix.push.PushCommon;
import com.evvenix.report.ReportManager;
import com.evvenix.share.ShareManager;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.BroadcastActions;
import com.aldatro.R;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.base.ui.activity.WebViewBusActivity;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置更多界面
 *
 * @ClassName: SettingMoreActivity
 * @Description: 设置更多界面
 */
public class SettingMoreActivity extends BaseActivity implements OnClickListener {
    /**
     * 版权声明
     */
    private View copyrightLayout;

    /**
     * 关于我们
     */
    private View aboutLayout;

    /**
     * 联系我们
     */
    private View contactLayout;

    /**
     * 程序版本号
     */
    private TextView appVersionText;

    /**
     * 退出登录
     */
    private TextView loginOutText;

    /**
     * 关闭
     */
    private ImageView finishImage;
    /**
     * Time of the last accepted about report; 0 lets the first tap through.
     */
    private long lastReportTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_setting);

        // API level 19 is the first where the translucent status and navigation window flags
        // exist, so older devices keep opaque bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        hiddenAcitonBar();

        finishImage = (ImageView) findViewById(R.id.finishImage);
        copyrightLayout = findViewById(R.id.copyright_layout);
        aboutLayout = findViewById(R.id.about_layout);
        contactLayout = findViewById(R.id.contact_layout);
        appVersionText = (TextView) findViewById(R.id.app_version);
        loginOutText = (TextView) findViewById(R.id.login_out);

        // Every clickable entry uses this activity as its listener, so adding a row means adding a
        // branch in onClick.
        copyrightLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        loginOutText.setOnClickListener(this);
        finishImage.setOnClickListener(this);

        appVersionText.setText(BroadcastActions.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copyright_layout) {
            // 版权声明
            Intent intent = new Intent(SettingMoreActivity.this, WebViewBusActivity.class);
            // This intent and the contact one carry the same URL extra; only the title extra
            // differs.
            intent.putExtra("VIEWTEMPLET_PARAM_WEBURL", "http://m.sample-app.example/agreement");
            intent.putExtra("VIEWTEMPLET_PARAM_TITLE", "版权声明");
            startActivity(intent);
        } else if (id == R.id.about_layout) {
            // 关于我们
            reportAbout();
        } else if (id == R.id.contact_layout) {
            // 联系我们
            Intent intent = new Intent(SettingMoreActivity.this, WebViewBusActivity.class);
            intent.putExtra("VIEWTEMPLET_PARAM_WEBURL", "http://m.sample-app.example/agreement");
            intent.putExtra("VIEWTEMPLET_PARAM_TITLE", "联系我们");
            startActivity(intent);
        } else if (id == R.id.login_out) {
            // 退出登录
            showLogoutDialog();
        } else if (id == R.id.finishImage) {
            // 关闭
            finish();
        }
    }

    private void reportAbout() {
        // Taps less than 1000 ms after the last accepted report are dropped; for example, t=2000
        // followed by t=2999 reports once.
        if (System.currentTimeMillis() - lastReportTime < 1000) {
            return;
        }
        lastReportTime = System.currentTimeMillis();
        // The empty callback ignores the outcome of the report.
        ReportManager.getInstance().report(this, new ReportManager.Callback() {

            @Override
            public void onResult(boolean success) {

            }
        }, true);

    }

    /**
     * 退出登录
     */
    public void logoutUser() {
        // Same order as SettingActivity.logoutUser: the push alias is unbound before
        // clearUserSession, and then share auth is cleared and a logged-out LoginEvent is posted.
        // Unlike that method, this one leaves AlbumSubscriptionCache untouched and closes with
        // finish().
        PushCommon.unbindAlias(this, AppManager.getInstance().getUserProvider().getValidUserId());
        AppManager.getInstance().getUserProvider().clearUserSession();
        ShareManager mgr = new ShareManager(this);
        mgr.clearAuth();
        LoginEvent event = new LoginEvent();
        event.setLogined(false);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * 显示退出登录窗
     */
    private void showLogoutDialog() {
        DeleteDialog deleteDialog = new DeleteDialog();
        deleteDialog.setTitleText("确定要退出登录吗？");
        deleteDialog.setLeftText("取消");
        deleteDialog.setRightText("确定退出");
        deleteDialog.setCancelable(true);
        deleteDialog.setShowDescription(false);
        deleteDialog.setShowCloseButton(false);
        // Only the right button signs out; the left button or a back press just dismisses the
        // dialog.
        deleteDialog.setRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });
        deleteDialog.show(SettingMoreActivity.this);
    }
}
