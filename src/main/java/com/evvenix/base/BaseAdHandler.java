/*
 * Base for advert handlers. Subclasses supply loading, readiness, view creation, binding, showing,
 * release and id lookup. This class keeps visibility, enabled and pressed flags, the current ad
 * index, a finish listener and a map of the latest touch coordinates. checkAdvert wires the
 * current activity to the listener and either shows a ready ad or finishes at once. recordTouch
 * writes into the map of whichever handler AppManager holds, which need not be this instance.
 */
package com.evvenix.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.evvenix.bean.BaseBean;
import com.evvenix.ui.BaseActivity;

import java.util.HashMap;

public abstract class BaseAdHandler {

    public static final String APK_SUFFIX = ".apk";

    /**
     * Keys for the touch map: the first four hold raw screen coordinates, the AD_ ones hold
     * coordinates relative to the view that received the event.
     */
    public static final String DOWN_X = "down_x";
    public static final String DOWN_Y = "down_y";
    public static final String UP_X = "up_x";
    public static final String UP_Y = "up_y";
    public static final String AD_DOWN_X = "ad_down_x";
    public static final String AD_DOWN_Y = "ad_down_y";
    public static final String AD_UP_X = "ad_up_x";
    public static final String AD_UP_Y = "ad_up_y";

    private boolean pressed;
    private int adIndex;
    private boolean visible = true;
    private boolean enabled = true;

    /**
     * Raw map from the key constants to integer coordinates stored as strings.
     */
    private HashMap touchPositions;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Creates the map lazily and fills each of the eight keys still absent with "-999", so a
     * reader gets a string even before any touch. Entries are only overwritten, never cleared, so
     * the values reflect the most recent down and up recorded.
     */
    public HashMap getTouchPositions() {
        if (touchPositions == null) {
            touchPositions = new HashMap();
        }

        if (touchPositions.get(DOWN_X) == null) {
            touchPositions.put(DOWN_X, "-999");
        }

        if (touchPositions.get(DOWN_Y) == null) {
            touchPositions.put(DOWN_Y, "-999");
        }

        if (touchPositions.get(UP_X) == null) {
            touchPositions.put(UP_X, "-999");
        }

        if (touchPositions.get(UP_Y) == null) {
            touchPositions.put(UP_Y, "-999");
        }

        if (touchPositions.get(AD_DOWN_X) == null) {
            touchPositions.put(AD_DOWN_X, "-999");
        }

        if (touchPositions.get(AD_DOWN_Y) == null) {
            touchPositions.put(AD_DOWN_Y, "-999");
        }

        if (touchPositions.get(AD_UP_X) == null) {
            touchPositions.put(AD_UP_X, "-999");
        }

        if (touchPositions.get(AD_UP_Y) == null) {
            touchPositions.put(AD_UP_Y, "-999");
        }

        return touchPositions;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Public, and replaced by every checkAdvert call.
     */
    public AdvertCallback listener;

    public void setListener(AdvertCallback listener) {
        this.listener = listener;
    }

    /**
     * The main screen's check once it is laid out: a ready splash advert shows over the current
     * activity, which hears advertShowFinsh when it has gone; with none it hears it at once.
     */
    public void checkAdvert() {
        final Activity activity = BaseActivity.getCurrentActivity();
        // Any other activity, including null, ends here without setting the listener or showing
        // anything.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        setListener(new AdvertCallback() {
            @Override
            public void onFinish() {
                ((BaseActivity) activity).advertShowFinsh();
            }
        });
        // Both readiness and the enabled flag are required; otherwise the listener set just above
        // fires at once.
        if (isReady() && isEnabled()) {
            showAd(activity, false);
        } else {
            listener.onFinish();
        }
    }

    /**
     * Finds the last ".apk" in the trimmed URL and checks that it ends exactly at the string's
     * end. For "a/b.apk " the trimmed length is 7 and the suffix sits at 3, so 3 + 4 = 7 gives
     * true. For "a.apk?x=1" the sum is 1 + 4 = 5, not 9, so the result is false. The match is
     * case-sensitive.
     */
    public static boolean isApkUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            String temp = url.trim();
            if (!TextUtils.isEmpty(temp)) {
                int index = temp.lastIndexOf(APK_SUFFIX);
                int pos = index + APK_SUFFIX.length();
                if (pos == temp.length()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void recordTouch(MotionEvent event) {
        try {
            // Only ACTION_DOWN and ACTION_UP are recorded; moves and other actions are ignored.
            // Any exception, including a missing handler in AppManager, is swallowed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Coordinates are floored before the cast, so 123.7 becomes "123" and -0.5
                    // becomes "-1".
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(DOWN_X, (int) Math.floor(event.getRawX()) + "");
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(DOWN_Y, (int) Math.floor(event.getRawY()) + "");
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(AD_DOWN_X, (int) Math.floor(event.getX()) + "");
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(AD_DOWN_Y, (int) Math.floor(event.getY()) + "");
                    break;
                case MotionEvent.ACTION_UP:
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(UP_X, (int) Math.floor(event.getRawX()) + "");
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(UP_Y, (int) Math.floor(event.getRawY()) + "");
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(AD_UP_X, (int) Math.floor(event.getX()) + "");
                    AppManager.getInstance().getAdHandler().getTouchPositions().put(AD_UP_Y, (int) Math.floor(event.getY()) + "");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    public abstract View createAdView(Activity activity, View.OnClickListener l);

    public abstract void bindAd(Activity activity, BaseBean view);

    /**
     * Checked together with isEnabled by checkAdvert to choose between showing the ad and
     * finishing at once.
     */
    public abstract boolean isReady();

    public abstract void load();

    public abstract void release();

    public abstract void showAd(Activity activity, boolean show);

    public abstract int findIndex(String id);

}
