/*
 * Base activity for the app's screens: it keeps a static list of live instances and adds shared
 * behaviour on top of AppCompatActivity. onCreate registers the activity, applies the theme and,
 * in night mode, lays a translucent black overlay over the window; onDestroy unregisters it. The
 * list drives finishAll, exit, getCurrentActivity and notifyThemeChange. notifyThemeChange
 * restyles the newest activity at once and the others on a later pass of the main loop. onStop and
 * onStart together decide whether to show a splash advert on return from background. Both
 * permission helpers report results through the single onPermissionsResult hook.
 */
package com.evvenix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvenix.AppGlobals;
import com.evvenix.base.ActivityHelper;
import com.evvenix.base.AdvertCallback;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.base.BaseAdHandler;
import com.evvenix.base.HomeWatcher;
import com.evvenix.base.StateHolder;
import com.evvenix.base.ThemeHelper;
import com.evvenix.res.R;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.Logger;
import com.evvenix.utils.StatusBarTint;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 1. 监听Home键
 */
public class BaseActivity extends AppCompatActivity
{

    /**
     * Fetched again from getSupportActionBar by each helper; null when the theme has no action
     * bar.
     */
    protected ActionBar mActionBar;

    /**
     * ARGB value: black with alpha 0x4D = 77 of 255, about 30% opacity, drawn over the content in
     * night mode.
     */
    public final static int NIGHT_BACKGROUND = 0x4D000000;

    /**
     * The overlay view, created once and reused when night mode toggles; it is found in the decor
     * view by NIGHT_VIEW_TAG.
     */
    private View mNightV;

    private static final String NIGHT_VIEW_TAG = "NIGHT_VIEW_TAG";

    /**
     * Night-mode state this activity was last drawn for; onThemeChange acts only when the global
     * setting differs from it.
     */
    private boolean mNightModle;

    private HomeWatcher mHomeWatcher;

    /**
     * Live activities in creation order, so getLast gives the most recently created one still
     * alive.
     */
    public static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();

    /**
     * Codes kept here so subclasses use distinct values; the base class reads none of them.
     */
    protected static final int CODE_SEND_TOPIC = 200;

    protected static final int CODE_TOPIC_DETAIL = 201;

    protected static final int CODE_SECOND_COMMENT_DETAIL = 202;

    protected static final int CODE_RESULT_DEL_TOPIC = 203;

    protected static final int REQUEST_CODE_ONE = 100;

    protected static final int REQUEST_CODE_TWO = 101;

    protected static final int REQUEST_CODE_THREE = 102;

    protected static final int REQUEST_CODE_FOUR = 103;

    protected static final int REQUEST_CODE_FIVE = 104;

    protected static final int REQUEST_CODE_SIX = 105;

    protected static final int REQUEST_CODE_SEVEN = 106;

    protected static final int REQUEST_CODE_EIGHT = 107;

    public static final int DIALOG_CODE_ONE = 1001;

    public static final int DIALOG_CODE_TWO = 1002;

    public static final int DIALOG_CODE_THREE = 1003;

    public static final int DIALOG_CODE_FOUR = 1004;

    protected static final int REQUEST_CODE_NIGHT = 108;

    protected static final int REQUEST_CODE_TEN = 109;

    protected static final int REQUEST_CODE_ELEVEN = 110;

    protected static final int REQUEST_CODE_TWELVE = 111;

    /**
     * Set in onStop when AppContext.isForeground() still reports true; onStart reads it to treat
     * the next start as a return from background.
     */
    private boolean isBacground = false;

    /**
     * Wall-clock milliseconds of that onStop; shouldShowAdvert measures the time away from here.
     */
    private long lastBacTime = 0;

    public static final String UCM_ADVERT_SPLASH_BACKGROUND_TIME = "f_advert_splash_background"; // 从后台返回后再次显示开屏广告的间隔（秒）

    /**
     * Static, so it is shared by every activity; the Home listener sets it back to true.
     */
    public static boolean mNeedShowWifiTip = true;

    /**
     * finish() only requests destruction, so the list is cleared here directly; the later
     * onDestroy calls find nothing left to remove.
     */
    public static void finishAll()
    {
        for (Activity act : sAllActivitys)
        {
            act.finish();
        }
        sAllActivitys.clear();
    }

    /**
     * Finishes every tracked activity, then kills this process; System.exit follows as a second
     * way of ending the VM.
     */
    public static void exit()
    {
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to false; any
     * failure, such as the field not existing, is only logged.
     */
    private void setOverflowShowingAlways()
    {
        try
        {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        // Registered before the rest of setup, so getCurrentActivity and notifyThemeChange already
        // see this activity.
        sAllActivitys.add(this);
        setOverflowShowingAlways();// 强制显示溢出菜单
        ActivityHelper.init(this);
        setTheme(ThemeHelper.currentColor());
        mNightModle = ThemeHelper.isNightMode();
        // The overlay is added as the decor view's last child so it covers the content; the cast
        // requires the decor view to be a FrameLayout.
        if (ThemeHelper.isNightMode())
        {
            mNightV = new View(this);
            mNightV.setBackgroundColor(NIGHT_BACKGROUND);
            mNightV.setTag(NIGHT_VIEW_TAG);
            ((FrameLayout) getWindow().getDecorView()).addView(mNightV);
        }
        initHomeWatcher();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
        case android.R.id.home:
            // The action bar's up button closes this screen through ActivityLauncher instead of
            // moving to a parent screen.
            ActivityLauncher.finishActivity(BaseActivity.this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    protected void setTitle(String text)
    {
        // A local variable, so unlike the other action bar helpers this one leaves the mActionBar
        // field unchanged.
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null)
        {
            mActionBar.setTitle(text);
        }
    }

    @Override
    public void onDestroy()
    {
        // Removed before super so the static list does not keep a destroyed activity.
        sAllActivitys.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        // Hides the keyboard when the screen goes to the background; the Home watcher runs only
        // between onResume and onPause.
        hideSoftInput();
        if (mHomeWatcher != null)
        {
            mHomeWatcher.stop();
        }
    }

    public static Activity getCurrentActivity()
    {
        if (sAllActivitys == null || sAllActivitys.size() == 0)
        {
            return null;
        }
        return sAllActivitys.getLast();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // Failures in the user cache refresh or global init are ignored, but the Home watcher is
        // then not started for this resume.
        try
        {
            AppManager.getInstance().getUserCache().refresh();
            AppGlobals.init(getApplication());
            if (mHomeWatcher != null)
                mHomeWatcher.start();
        }
        catch (Exception e)
        {
        }
    }

    public void hideSoftInput()
    {
        // Nothing to hide when no view has focus or the focused view is not attached to a window.
        if (getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null)
        {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // A second call with flags 0 also hides a keyboard shown with SHOW_FORCED, which
        // HIDE_NOT_ALWAYS leaves open.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    public void hiddenAcitonBar()
    {
        mActionBar = getSupportActionBar();
        if (mActionBar != null)
        {
            mActionBar.hide();
        }
    }

    /**
     * Keeps the bar's current visibility and only turns off its title and home icon.
     */
    public void enableAcitonBar()
    {
        mActionBar = getSupportActionBar();
        if (mActionBar != null)
        {
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    public void showAcitonBar()
    {
        mActionBar = getSupportActionBar();
        if (mActionBar != null)
        {
            mActionBar.show();
        }
    }

    /*
     * 设置ActionBar
     */
    protected void setActionBar()
    {
        try
        {
            // getSupportActionBar can return null when the theme has no action bar; the resulting
            // exception is caught and logged.
            mActionBar = getSupportActionBar();
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 动态设置状态栏
     */
    protected void initSystemBarTint()
    {
        // Translucent status bars need API 19; older versions leave the status bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTint tintManager = new StatusBarTint(this);
            tintManager.setEnabled(true);
            tintManager.setTintColor(R.color.system_bar_tint);
        }
    }

    /**
     * Re-applies the theme style, then adds or removes the overlay only if night mode changed
     * since this activity last checked, so repeated calls do nothing extra.
     */
    public void onThemeChange()
    {
        setTheme(ThemeHelper.currentColor());
        if (mNightModle != ThemeHelper.isNightMode())
        {
            mNightModle = ThemeHelper.isNightMode();
            if (ThemeHelper.isNightMode())
            {
                if (mNightV == null)
                {
                    mNightV = new View(this);
                    mNightV.setBackgroundColor(NIGHT_BACKGROUND);
                    mNightV.setTag(NIGHT_VIEW_TAG);
                }
                // Checks the decor view by tag so that an overlay already present, for example
                // from onCreate, is not added twice.
                if (getWindow().getDecorView().findViewWithTag(NIGHT_VIEW_TAG) == null)
                {
                    ((FrameLayout) getWindow().getDecorView()).addView(mNightV);
                }
            } else
            {
                ((FrameLayout) getWindow().getDecorView()).removeView(mNightV);
            }
        }
    }

    private Handler mThemeHandler = new Handler();

    public void notifyThemeChange()
    {
        setTheme(ThemeHelper.currentColor());
        // The newest entry is restyled right away, and the rest wait for the handler pass below.
        BaseActivity currentActivity = (BaseActivity) sAllActivitys.getLast();
        currentActivity.onThemeChange();
        // Dropping pending callbacks turns several quick calls on this activity into one deferred
        // pass.
        mThemeHandler.removeCallbacksAndMessages(null);
        mThemeHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // Size minus one skips the last entry, which was handled above; with 4 activities,
                // indices 0 to 2 are updated.
                int count = sAllActivitys.size() - 1;
                if (count > 0)
                {
                    for (int i = 0; i < count; i++)
                    {
                        try
                        {
                            BaseActivity activity = (BaseActivity) sAllActivitys.get(i);
                            activity.onThemeChange();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after all activities, including when only one activity exists.
                AppManager.getInstance().getPageHandler().refreshTheme();
            }
        });
    }

    public void setStateTranslucent(int res_id)
    {
    }

    /**
     * On API 19 and above, makes the status bar translucent, adds a black view of status-bar
     * height to the decor view and pads the given container down by that height. Its other padding
     * is set to zero.
     */
    public void paddingStateBar(int res_id)
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = createAndAddStatusView(this);
            ViewGroup content = (ViewGroup) findViewById(res_id);
            content.setPadding(0, statusHeight, 0, 0);
        }
    }

    public int createAndAddStatusView(Activity act)
    {
        // Looks up the platform dimension status_bar_height by name; for example, 24dp at density
        // 3 gives 72 pixels.
        int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = act.getResources().getDimensionPixelSize(resourceId);
        Logger.error("createStatusView", "statusBarHeight:" + statusBarHeight);
        View statusView = new View(act);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(Color.BLACK);
        ((ViewGroup) act.getWindow().getDecorView()).addView(statusView);
        return statusBarHeight;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        BaseAdHandler handler = AppManager.getInstance().getAdHandler();
        // On a start that follows a background stop, the global state holder gets its resume
        // callback before any advert logic runs.
        if (isBacground)
        {
            if (StateHolder.state != null)
            {
                StateHolder.state.onResumeFromBackground();
            }
        }
        if (handler != null)
        {
            // Read before the checks, because an advert still marked visible is re-shown or closed
            // below whatever the elapsed time.
            boolean isShowing = handler.isVisible();
            if (handler != null && handler.isReady() && handler.isEnabled())
            {
                try
                {
                    // Minimum time away, in seconds, before the splash advert is shown again.
                    int second = handler.findIndex(UCM_ADVERT_SPLASH_BACKGROUND_TIME);
                    // Shows after enough time away, or when an advert is still marked visible; in
                    // landscape nothing is shown.
                    if ((isBacground && shouldShowAdvert(second)) || isShowing)
                    {
                        if (isPortrait())
                        {
                            Logger.debug("current", "切到前台");
                            // A visible advert is reset and given a listener that calls
                            // advertShowFinsh when it ends.
                            if (isShowing)
                            {
                                handler.setVisible(false);
                                handler.setListener(new AdvertCallback()
                                {

                                    @Override
                                    public void onFinish()
                                    {
                                        advertShowFinsh();
                                    }
                                });
                            }
                            handler.showAd(this, isShowing);
                        }
                    }
                }
                catch (Exception e)
                {
                    // On any failure the handler's pressed flag is cleared and advertShowFinsh
                    // runs, so subclasses continue as if the advert had ended.
                    if (handler != null)
                    {
                        handler.setPressed(false);
                    }
                    advertShowFinsh();
                }
            } else
            {
                // Handler not ready or disabled: an advert still marked visible is treated as
                // finished.
                if (isShowing)
                {
                    if (handler != null)
                    {
                        handler.setPressed(false);
                    }
                    advertShowFinsh();
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // Any exception here leaves both isBacground and lastBacTime unchanged.
            if (AppContext.isForeground())
            {
                isBacground = true;
                lastBacTime = System.currentTimeMillis();
                Logger.debug("current", "切到后台");
            }
            else
            {
                isBacground = false;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * True when a process with this app's process name runs at IMPORTANCE_FOREGROUND.
     */
    public boolean isRunningForeground()
    {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                if (appProcess.processName.equals(getApplicationInfo().processName))
                {
                    Log.d("current", "EntryActivity isRunningForeGround");
                    return true;
                }
            }
        }
        Log.d("current", "EntryActivity isRunningBackGround");
        return false;
    }

    public boolean shouldShowAdvert(int second)
    {
        try
        {
            // Compared in milliseconds: a value of 30 needs at least 30000 ms since lastBacTime;
            // while lastBacTime is still 0 the difference is the full current time, so the check
            // passes.
            if ((second * 1000) <= (System.currentTimeMillis() - lastBacTime))
            {
                if (topActivityIsThis())
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public boolean topActivityIsThis()
    {
        try
        {
            ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            // Asks for only the top task; the activity at the top of that task must be this
            // component.
            List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
            if (!task.isEmpty())
            {
                ComponentName componentInfo = task.get(0).topActivity;
                if (componentInfo.equals(this.getComponentName()))
                {

                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public boolean isPortrait()
    {
        // 1 is Configuration.ORIENTATION_PORTRAIT.
        return 1 == getResources().getConfiguration().orientation;
    }

    /**
     * Empty hook for subclasses; called when the splash advert ends or fails to show.
     */
    public void advertShowFinsh()
    {

    }

    /**
     * 6.0运行时权限检测
     */
    public boolean checkPermissions(String[] permissions)
    {
        // Stops at the first permission not granted; an empty array gives true.
        boolean hasPermission = true;
        for (String permission : permissions)
        {
            hasPermission = ContextCompat.checkSelfPermission(BaseActivity.this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission)
            {
                return hasPermission;
            }
        }
        return hasPermission;
    }

    /******************************
     * 6.0运行时权限
     *************************************/
    public void checkPermissions(String[] unCheckedPermissions, int Code)
    {
        // hasPermissions collects the granted entries, and mPermissionsList the ones still
        // missing.
        List<String> hasPermissions = new ArrayList<String>();
        List<String> mPermissionsList = new ArrayList<String>();
        boolean hasPermission = true;
        for (String permission : unCheckedPermissions)
        {
            hasPermission = ContextCompat.checkSelfPermission(
                BaseActivity.this, permission) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission)
            {
                hasPermissions.add(permission);
            } else
            {
                mPermissionsList.add(permission);
            }
        }

        if (mPermissionsList.isEmpty())// 未授予的权限为空，表示都授予了
        {
            // Everything is already granted: the hook runs at once with an empty unauthorized
            // list, and no system dialog appears.
            onPermissionsResult(Code, hasPermissions,mPermissionsList);
        } else
        {// 请求权限方法
            String[] permissions = mPermissionsList.toArray(new String[mPermissionsList.size()]);// 将List转为数组
            // Only the missing permissions are requested, so the later callback lists only those,
            // not the ones already granted.
            ActivityCompat.requestPermissions(BaseActivity.this, permissions,Code);
        }

    }

    public void onPermissionsResult(int requestCode, List<String> authorized, List<String> unauthorized)
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt)
    {
        List<String> authorized = new ArrayList<String>();
        List<String> unauthorized = new ArrayList<String>();
        // The result array matches permissions index by index; an empty array from an interrupted
        // request gives two empty lists.
        for (int i = 0; i < permissions.length; i++)
        {
            String permission = permissions[i];
            if (paramArrayOfInt[i] == PackageManager.PERMISSION_GRANTED)
            {
                authorized.add(permission);
            }
            else
            {
                unauthorized.add(permission);
            }
        }

        // 回调至处理函数
        onPermissionsResult(requestCode, authorized, unauthorized);
    }

    /**
     * 个推跳转
     */
    public void getuiJump(boolean isjump)
    {
        if (!isjump)
        {
            return;
        }
        // Opens page 9 with close_advert set only when at most one activity is tracked.
        if (sAllActivitys != null && sAllActivitys.size() <= 1)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("close_advert", true);
            AppManager.getInstance().getUserCache().openPage(this, 9, bundle);
        }
    }

    private void initHomeWatcher()
    {
        // A new watcher for each activity; onResume starts it and onPause stops it.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomeListener(new HomeWatcher.OnHomeListener()
        {

            @Override
            public void onHomePressed()
            {
                // A Home press sets the shared mNeedShowWifiTip flag back to true for all
                // activities.
                mNeedShowWifiTip = true;
            }

            @Override
            public void onHomeLongPressed()
            {

            }
        });
    }
}
