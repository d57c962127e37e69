/*
 * Colours or pads the status bar according to the Android version. Lollipop and later use the
 * window's status bar colour. KitKat gets a coloured view of status-bar height added to the
 * content root, and so does anything older than Lollipop for setTranslucentStatusBar.
 * statusBarView holds the last placeholder so setupKitKatCollapsingToolbar can fade it with the
 * app bar's scroll offset, which requires adding the placeholder before binding the fade.
 */
package com.aldatro.bus.sns.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldatro.bus.sns.R;

public class StatusBarUtil {

    /**
     * Placeholder from the most recent addStatusBarPlaceholder call, shared by every activity that
     * calls these methods; bindStatusBarOffset fades whichever one is stored here.
     */
    private static View statusBarView;

    public static void tintStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            addStatusBarPlaceholder(activity, R.color.colorPrimaryDark);
        }
    }

    public static void enableFullscreenLayout(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw behind the status bar; the colour is left unchanged.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.statusBar));
        } else {
            // Every version below Lollipop, not only KitKat, receives the placeholder view.
            addStatusBarPlaceholder(activity, R.color.statusBar);
        }
    }

    public static void tintStatusBarLollipop(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    public static void setupKitKatCoordinator(Activity activity, CoordinatorLayout coordinatorLayout) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(false);
            coordinatorLayout.setFitsSystemWindows(true);

            // Add a placeholder
            addStatusBarPlaceholder(activity, R.color.statusBar);
        }
    }

    public static void setupKitKatStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).
                    setFitsSystemWindows(false);

            addStatusBarPlaceholder(activity, R.color.statusBar);
        }
    }

    public static void setupKitKatCollapsingToolbar(Activity activity, CoordinatorLayout coordinatorLayout,
                                                    AppBarLayout appBarLayout, View toolbarPlaceholder, Toolbar toolbar) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            coordinatorLayout.setFitsSystemWindows(false);
            appBarLayout.setFitsSystemWindows(false);
            toolbarPlaceholder.setFitsSystemWindows(false);

            // Toolbar height: status bar + default action bar height
            // Force the toolbar to fits system bar to shifts toolbar items appropriately
            toolbar.setFitsSystemWindows(true);

            // The cast requires the toolbar to sit directly in a CollapsingToolbarLayout; for
            // example a 24 px status bar plus a 56 px action bar dimension gives a toolbar 80 px
            // tall.
            CollapsingToolbarLayout.LayoutParams params =
                    (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.height = (int) (getStatusBarHeight(activity) + activity.getResources().
                    getDimension(R.dimen.abc_action_bar_default_height_material));
            toolbar.setLayoutParams(params);

            // Add a placeholder
            addStatusBarPlaceholder(activity, R.color.statusBar);

            // Called after the placeholder is added so that statusBarView refers to it.
            bindStatusBarOffset(appBarLayout);
        }
    }

    private static void bindStatusBarOffset(AppBarLayout appBarLayout) {

        // Starts fully opaque until the first offset callback arrives.
        ViewCompat.setAlpha(StatusBarUtil.statusBarView, 1f);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                   @Override
                   public void onOffsetChanged(AppBarLayout appBarLayout,
                                               int verticalOffset) {
                       int maxOffset = appBarLayout.getTotalScrollRange();
                       // Alpha follows how far the app bar has collapsed: offset 0 gives 0, and
                       // with a 300 px scroll range an offset of -150 gives 0.5 and -300 gives 1.
                       float factor = (float) Math.abs(verticalOffset) / (float) maxOffset;
                       ViewCompat.setAlpha(statusBarView, factor);
                   }
               }
        );
    }

    private static void addStatusBarPlaceholder(Activity activity, int colorId) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        statusBarView = rootView.getChildAt(0);
        // An existing first child that already measures exactly status-bar height is reused and
        // recoloured; measured height is 0 before the first layout pass, so a call made in
        // onCreate adds a new view.
        if (statusBarView != null && statusBarView.getMeasuredHeight() == getStatusBarHeight(activity)) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(activity, colorId));
        } else {
            statusBarView = new View(activity);
            ViewGroup.LayoutParams lparms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(ContextCompat.getColor(activity, colorId));
            // addView without an index appends the placeholder after the existing children.
            rootView.addView(statusBarView, lparms);
        }
    }

    private static int getStatusBarHeight(Context context) {
        // Reads the platform's own status_bar_height dimension, in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static void setupKitKatToolbarMargin(Activity activity, View spaceView, Toolbar toolbar) {
        // Runs on KitKat and every later version, unlike the KitKat-only setups above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight(activity);
            // The space view must sit in a RelativeLayout and the toolbar in a
            // CollapsingToolbarLayout, or these casts throw ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            spaceView.setLayoutParams(layoutParams);
            if (toolbar != null) {
                CollapsingToolbarLayout.LayoutParams toolbarLayoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                toolbarLayoutParams.height = statusBarHeight + (int) activity.getResources().getDimension(R.dimen.actionbar_compat_height);
                toolbar.setLayoutParams(toolbarLayoutParams);
            }
        }
    }

    public static void setupKitKatAppBarPlaceholder(Activity activity, AppBarLayout appBarLayout, View toolbarPlaceholder,
                                                    Toolbar toolbar) {
    }
}
