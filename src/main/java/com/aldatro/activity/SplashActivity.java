/*
 * Shows the splash layout, registers an AdvertManager as the app-wide ad handler and starts
 * loading the splash and news adverts. After a delay it opens MainActivity and finishes itself.
 * The delay is zero if a splash advert is already present; otherwise it is read from the UCM
 * config, with a default. onDestroy clears the handler queue, so a splash closed early does not
 * launch the main screen.
 */
package com.aldatro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.base.AppManager;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.R;

/**
 * 启动页面
 *
 */
public class SplashActivity extends Activity {

    Handler handler = new Handler();

    public static final long SPLASH_DELAY = 500L;

    private AdvertManager advertManager;
    private boolean advertLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        advertManager = new AdvertManager(getApplicationContext());
        AppManager.getInstance().setAdHandler(advertManager);
        // getSplashDelay runs right after these load calls, so it only sees whatever splash advert
        // is available at that moment.
        advertManager.preloadAdvert("SPLASH_MODE");
        advertManager.loadAdverts("NEWS_MODE", 20);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.startActivity(SplashActivity.this, MainActivity.class);
                SplashActivity.this.finish();

            }
        }, getSplashDelay());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the delayed jump to
        // MainActivity.
        handler.removeCallbacksAndMessages(null);
    }


    public int getSplashDelay() {
        int delay = 0;
        // 有开屏广告时直接跳转，否则按ucm配置的秒数等待
        if (advertManager.getAdvert("SPLASH_MODE", 0) == null) {
            // Default of 1000 ms, kept when the config value fails to parse. The cast applies to
            // value before the multiply, so "3" gives 3000 and "2.5" gives 2000.
            delay = 1 * 1000;
            try {
                String delayTime = UcmManager.getInstance().getConfig("f_config_flash_jump_time");
                float value = Float.valueOf(delayTime);
                delay = (int) value * 1000;
            } catch (Exception e) {
            }
        }
        return delay;
    }

}
