/*
 * Entry activity for the advert flow. On create it starts the analytics library with the app key
 * and the channel read from the installed package, and runs a clock check. It also makes sure one
 * AdvertManager is registered with AppManager and requests the splash, news list, flash box and
 * banner adverts. getSplashJumpTime depends on whether a splash advert is available, and onDestroy
 * cancels the clock check.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.dao.CheckClockManager;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.utils.AppInfo;
import com.evvenix.utils.Logger;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

public class BaseAdvertActivity extends Activity {

    private CheckClockManager clockManager;
    private AdvertManager advertManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If analytics setup fails, an error is logged and creation continues.
        try {
            MobclickAgent.startWithConfigure(
                    new MobclickAgent.UMAnalyticsConfig(AppContext.context, AppInfo.getAppKey(),
                            WalleChannelReader.getChannel(AppContext.context),
                            MobclickAgent.EScenarioType.E_UM_NORMAL));
            Logger.error("MobclickAgent_succes", "succes");
        } catch (Exception e) {
            Logger.error("MobclickAgent_error", "error");
        }

        // 检测时间
        initCheckClock();

        // Reuses the ad handler already registered with AppManager. A new one is created and
        // registered only if none exists, so later screens share the same manager.
        advertManager = (AdvertManager) AppManager.getInstance().getAdHandler();
        if (advertManager == null) {
            advertManager = new AdvertManager(getApplicationContext());
            AppManager.getInstance().setAdHandler(advertManager);
        }

        advertManager.requestAdvert("SPLASH_MODE");
        // The news slot is requested as a list of 20 adverts rather than a single advert.
        advertManager.requestAdvertList("NEWS_MODE", 20);
        advertManager.requestAdvert("FLASH_BOX_MODE");
        advertManager.requestAdvert("BANNER_FAXIAN_MODE");
    }


    private void initCheckClock() {
        clockManager = new CheckClockManager(getApplicationContext());
        clockManager.init();
        clockManager.checkClock();
    }

    /**
     * 获取开屏页面可跳过时间
     *
     * @return 可跳过时间
     */
    public int getSplashJumpTime() {
        // Returns 0 when a splash advert is present. Otherwise the remote config value is read as
        // seconds, so "1.5" gives 1500. A missing or unparsable value keeps the 1000 default.
        // advertManager must already be set by onCreate.
        int jumpTime = 1000;
        if (advertManager.getAdvert("SPLASH_MODE", 0) == null) {
            try {
                String cindex = UcmManager.getInstance().getConfig("f_config_flash_jump_time");
                Float c = Float.valueOf(cindex);
                jumpTime = (int) (c * 1000);
            } catch (Exception e) {
            }
        } else {
            jumpTime = 0;
        }
        return jumpTime;
    }


    @Override
    protected void onDestroy() {
        // clockManager is assigned in onCreate, so this guards only against onDestroy running
        // without it.
        if (clockManager != null) {
            clockManager.cancel();
        }

        super.onDestroy();
    }

}
