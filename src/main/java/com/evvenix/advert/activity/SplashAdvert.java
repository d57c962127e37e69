/*
 * Shows a full-screen splash advert as a window added through WindowManager over the activity,
 * with a circular skip button that counts down. The constructor takes the duration from the ad
 * handler. show calls prepareContent to pick the feed's title and cached image, then either adds
 * the view and starts the timer or reports finish at once. dismiss is the common exit for timeout,
 * skip and ad taps: it hides the view, stops the timer, clears the handler's pressed flag, calls
 * onFinish and removes the window.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.advert.R;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.advert.bean.FeedsDetailBean;
import com.evvenix.advert.bean.ImageDetailBean;
import com.evvenix.advert.bean.MaterialsDetailBean;
import com.evvenix.advert.bean.TxtDetailBean;
import com.evvenix.base.AdvertCallback;
import com.evvenix.base.AppManager;
import com.evvenix.base.BaseAdHandler;
import com.evvenix.custom.widget.CircleProgressBar;
import com.evvenix.utils.DensityUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAdvert {

    private Activity activity;
    private AdvertCallback callback;
    private WindowManager windowManager;
    private View splashView;
    private ImageView contentImage;
    private RelativeLayout rootView;
    private TextView titleView;
    /**
     * Created with the instance; dismiss cancels it and sets it to null.
     */
    private Timer timer = new Timer();
    private CircleProgressBar progressBar;
    private String imagePath;
    private String title;
    private int countdown;//剩余的倒计时步数，每步50ms
    private int splashTime = 3;//显示启动页的持续时间
    private boolean finished;
    /**
     * Guards the ad tap so bindAd runs at most once per show.
     */
    private boolean clickable;
    private BaseAdHandler tracker;

    public SplashAdvert(Activity activity, AdvertCallback callback) {
        this.activity = activity;
        this.callback = callback;
        tracker = AppManager.getInstance().getAdHandler();
        if (tracker != null) {
            // The duration in seconds comes from the ad handler when one exists, replacing the
            // default of 3.
            splashTime = tracker.findIndex("f_advert_splash_time");
            tracker.setAdIndex(splashTime);
        }
    }

    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // The timer thread only posts; the counter and progress bar are changed on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    progressBar.setProgress(countdown);
                    // Reaching zero ends the splash. For example, 3 seconds gives 60 steps, so it
                    // ends about 1.3 s + 60×50 ms = 4.3 s after show.
                    if (countdown == 0) {
                        if (!finished) {
                            dismiss();
                        }
                    }
                }
            });
        }
    };

    /**
     * Only feed materials are read: the title is the text named "标题", and the image is the local
     * path of the image named "图片" in the first feed. With no data or no cached image, the pressed
     * flag is cleared and onFinish is called here, before show continues.
     */
    public String prepareContent(AdvertDetailBean data) {
        try {
            List<MaterialsDetailBean> materialsList = data.getMaterials();
            MaterialsDetailBean materialsDetailBean = materialsList.get(0);
            if (materialsDetailBean != null) {
                String type = materialsDetailBean.getType();
                if (AdvertManager.MATERIAL_FEEDS.equals(type)) {
                    List<FeedsDetailBean> feed = materialsDetailBean.getFeeds();
                    List<TxtDetailBean> txtDetailBeen = feed.get(0).getTxts();
                    for (TxtDetailBean one : txtDetailBeen) {
                        if ("标题".equals(one.getName())) {
                            title = one.getContent();
                            break;
                        }
                    }
                    List<ImageDetailBean> imgDetailBeen = feed.get(0).getImgs();
                    for (ImageDetailBean onePic : imgDetailBeen) {
                        if ("图片".equals(onePic.getName())) {
                            imagePath = AdvertPicCache.getLocalPath(onePic.getUrl());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null || TextUtils.isEmpty(imagePath)) {//图片无法准备好，则不调用展示，直接回调结束
            tracker.setPressed(false);
            if (callback != null) {
                callback.onFinish();
            }
        }
        return title;
    }

    public void show(final AdvertDetailBean data) {
        this.clickable = true;
        this.finished = false;
        // Twenty 50 ms steps per second of splashTime.
        this.countdown = splashTime * 20;
        prepareContent(data);
        splashView = LayoutInflater.from(activity).inflate(R.layout.splash_advert_view, null);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        contentImage = (ImageView) splashView.findViewById(R.id.advert_content);
        rootView = (RelativeLayout) splashView.findViewById(R.id.advert_root_view);
        TextView gdtTag = (TextView) splashView.findViewById(R.id.gdt_tag);
        RelativeLayout contentDesc = (RelativeLayout) splashView.findViewById(R.id.content_desc);
        progressBar = (CircleProgressBar) splashView.findViewById(R.id.advert_jump);
        progressBar.setMax(splashTime * 20);
        progressBar.setText(activity.getResources().getString(R.string.jump));
        progressBar.setTextSize(DensityUtils.dip2px(activity, 10.0F));
        progressBar.setTextColor(Color.parseColor("#959595"));
        progressBar.setProgressColor(Color.parseColor("#ff3737"));
        progressBar.setCircleColor(Color.parseColor("#d1d1d1"));
        progressBar.setStrokeWidth(DensityUtils.dip2px(activity, 2.0F));
        titleView = (TextView) splashView.findViewById(R.id.advert_title);
        if (!TextUtils.isEmpty(title)) {
            contentDesc.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            contentDesc.setVisibility(View.GONE);
        }
        if (data != null && "gdt".equals(data.getProvider())) {
            gdtTag.setVisibility(View.VISIBLE);
        } else {
            gdtTag.setVisibility(View.GONE);
        }
        contentImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    AppManager.getInstance().getAdHandler().recordTouch(event);
                } catch (Exception e) {
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(imagePath);
            contentImage.setImageBitmap(bmp);
        } catch (OutOfMemoryError e) {
        }
        // A null timer means this instance was already dismissed, so it is not shown again. The
        // imagePath check avoids a second onFinish when prepareContent already reported a missing
        // image, while a cached file that fails to decode is reported here.
        if (timer == null || bmp == null) {//图片无法准备好，则不调用展示，直接回调结束
            if (callback != null && data != null && !TextUtils.isEmpty(imagePath)) {
                this.tracker.setPressed(false);
                callback.onFinish();
            }
        } else {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The pressed flag is set before the window is added and is cleared again in dismiss.
            this.tracker.setPressed(true);
            windowManager.addView(splashView, layoutParams);
            rootView.setVisibility(View.VISIBLE);
            // countdownTask is one TimerTask field, and a TimerTask can be scheduled only once, so
            // each instance runs one countdown.
            timer.schedule(countdownTask, 1300, 50);//延迟1300ms后每50ms倒计时一步
        }
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    clickable = false;
                    tracker.bindAd(activity, data);
                    String targetType = "";
                    if (data != null) {
                        targetType = data.getTarget_type();
                    }
                    // For the delayed target type, the window stays 500 ms after bindAd before
                    // dismissing; other types dismiss at once.
                    if (AdvertManager.DELAYED_TARGET_TYPE.equals(targetType)) {
                        contentImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                clickable = false;
                            }
                        }, 500);
                    } else {
                        dismiss();
                        clickable = false;
                    }
                }
            }
        });
    }

    public void dismiss() {
        try {
            if (rootView != null) {
                if (rootView.getVisibility() == View.VISIBLE) {
                    rootView.setVisibility(View.GONE);
                }
            }
            // finished is set before cancelling, so a step already posted to the UI thread skips
            // its own dismiss.
            if (timer != null) {
                finished = true;
                timer.cancel();
                timer.purge();
                timer = null;
            }
            this.tracker.setPressed(false);
            if (callback != null) {
                callback.onFinish();
            }
            // The window is removed last, and any exception thrown in this method is swallowed.
            if (windowManager != null && splashView != null) {
                windowManager.removeView(splashView);
            }
        } catch (Exception e) {
        }
    }
}
