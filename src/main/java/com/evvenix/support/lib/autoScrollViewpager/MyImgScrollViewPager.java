/*
 * Shows an advert list as an endlessly swipeable pager of ImageViews with optional indicator dots,
 * timed auto-scroll and tap detection. setup drives it in order: loadAdverts builds the views,
 * setupIndicators inflates a dot per advert and tracks the selected index, then the inner adapter
 * is attached and the timer started. The adapter reports a near-infinite count and maps each
 * position onto the view list by modulo, reusing the same view objects. The pager intercepts all
 * touches; onTouchEvent decides whether a drag belongs to it or to the parent and turns short taps
 * into OnPageClickListener calls with the current index.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvenix.bean.AdvertListBean;
import com.evvenix.glide.wrapper.core.ImageOptions;
import com.evvenix.glide.wrapper.core.ImageCallbacks;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.glide.wrapper.core.assist.ImageLoadException;
import com.evvenix.utils.DensityUtils;
import com.resource.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyImgScrollViewPager extends ViewPager {
    /**
     * The page views; the adapter reuses these same objects for every position mapped onto them,
     * so their count decides paging and looping.
     */
    List<View> imageViews = new ArrayList<>();
    Activity activity;
    /**
     * Non-null only while a timer is running; stopAutoScroll cancels it and sets it back to null.
     */
    Timer autoScrollTimer;
    /**
     * Milliseconds between automatic page turns; 0 turns auto-scroll off.
     */
    int autoScrollInterval = 0;
    /**
     * Dot index highlighted last, so the next selection can reset it.
     */
    int previousIndex = 0;
    int currentIndex = 0;
    /**
     * Number of adverts, which can be less than the number of views; indicator indices are taken
     * modulo this.
     */
    int advertCount = 0;
    /**
     * Down point and latest point of the current gesture, compared in onTouchEvent to tell taps,
     * horizontal drags and vertical drags apart.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();
    private int actionCount = 0;
    /**
     * Move events since the last down, and move events that stayed on the down point, with
     * stillCount starting at 1 on down; see onTouchEvent.
     */
    private int moveCount = 0;
    private int stillCount = 0;
    private MyImgScrollViewPager.ImagePagerAdapter pagerAdapter;
    private OnPageClickListener pageClickListener;
    private ViewPager.OnPageChangeListener indicatorListener;

    public MyImgScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when activity is null. The timer of an earlier setup is stopped. The activity is
     * stored first because setupIndicators inflates with it, and adverts are loaded before the
     * indicators so one dot is made per image.
     * Auto-scroll, its 700 ms scroller and the touch listener that pauses it are only installed
     * for a non-zero interval and more than one image.
     */
    public void setup(Activity activity, AdvertListBean advertListBean, int autoScrollInterval, final LinearLayout layout, final int selectedLayout, final int indicatorId, int selectedIconRes, int defaultIconRes) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        stopAutoScroll();
        loadAdverts(advertListBean, activity);
        this.autoScrollInterval = autoScrollInterval;
        setupIndicators(layout, selectedLayout, indicatorId, selectedIconRes, defaultIconRes);
        // A new adapter per setup; it reads imageViews directly, so it sees the views loadAdverts
        // just built.
        this.pagerAdapter = new MyImgScrollViewPager.ImagePagerAdapter();
        notifyAdapterChanged();
        this.setAdapter(this.pagerAdapter);
        if (autoScrollInterval != 0 && this.imageViews.size() > 1) {
            ViewPagerScroller viewPagerScroller = new ViewPagerScroller(this.activity);
            viewPagerScroller.installOn(this, 700);
            this.startAutoScroll();
            this.setOnTouchListener(new MyImgScrollViewPager.ImageOnTouchListener());
        }

        // Example: with 4 views the start item is 1073741823 - 3 = 1073741820, which is view 0;
        // starting far from both ends leaves room to swipe back as well as forward.
        if (this.imageViews.size() > 1) {
            // start near the middle of the virtual range, aligned to the first image
            this.setCurrentItem(1073741823 - 1073741823 % imageViews.size());
        }

    }

    /** The timer stopped when the pager left the screen starts again when it comes back. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollInterval != 0 && this.imageViews.size() > 1) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the timer from posting page changes for a pager that is no
        // longer shown.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void notifyAdapterChanged() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces all pages with one ImageView per advert, so advertListBean and its list must be
     * non-null. Two adverts get two views each, as the pages on both sides of the one shown need
     * views of their own. When loading completes, the bitmap becomes the view's background. On
     * failure, the loader's error drawable is used.
     */
    public void loadAdverts(AdvertListBean advertListBean, Activity activity) {
        this.imageViews.clear();
        advertCount = advertListBean.getList().size();
        final ImageOptions options = new ImageOptions.Builder().setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setErrorResId(R.drawable.max_global_default_failed)
                .build();

        // Example: 3 adverts give 3 views; 2 adverts give views 0 to 3 showing adverts 0, 1, 0, 1,
        // because the URL below is chosen by i % advertCount.
        for (int i = 0; i < (advertCount == 2 ? 4 : advertCount); i++) {
            final ImageView imageView = new ImageView(activity);
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                }
            });
            ImageLoader.getInstance().displayImageWithOptions(advertListBean.getList().get(i % advertCount).getImage_url(), imageView, options, new ImageCallbacks.ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view) {
                }

                public void onLoadingFailed(String imageUri, View view, ImageLoadException failReason) {
                }

                @SuppressWarnings("deprecation")

                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setBackgroundDrawable(new BitmapDrawable(MyImgScrollViewPager.this.getResources(), loadedImage));
                }

                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // FIT_XY applies only to an image source; the loaded bitmap is set as the background,
            // which is stretched to the view's bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.imageViews.add(imageView);
        }

    }

    private void setupIndicators(final LinearLayout layout, final int selectedLayout, final int indicatorId, final int selectedIconRes, final int defaultIconRes) {
        if (layout != null) {
            layout.removeAllViewsInLayout();
            LayoutInflater inflater = LayoutInflater.from(activity);

            // One dot per advert, not per view, so two adverts show two dots even though four
            // views exist.
            for (int i = 0; i < advertCount; ++i) {
                final View iconView = inflater.inflate(selectedLayout, null);
                layout.addView(iconView);
            }

            // Child 0 starts highlighted to match previousIndex, which starts again at 0 with the
            // first image.
            if (imageViews.size() > 0) {
                layout.getChildAt(0).findViewById(indicatorId).setBackgroundResource(selectedIconRes);
            }
        }

        previousIndex = 0;
        currentIndex = 0;
        // The current image is tracked with or without indicator dots. A later setup replaces the
        // listener of the one before.
        removeOnPageChangeListener(indicatorListener);
        indicatorListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // A non-empty view list implies advertCount is above 0, so the modulo below cannot
                // divide by zero.
                if (imageViews.size() > 0) {
                    // Folds the virtual position onto the dots, e.g. with 2 adverts, position
                    // 1073741821 gives index 1.
                    currentIndex = position % advertCount;
                    if (layout != null) {
                        // The old dot is reset before the new one is set, so when both are the
                        // same index it ends up selected.
                        layout.getChildAt(previousIndex).findViewById(indicatorId).setBackgroundResource(defaultIconRes);
                        layout.getChildAt(currentIndex).findViewById(indicatorId).setBackgroundResource(selectedIconRes);
                    }
                    previousIndex = currentIndex;
                }

            }

            public void onPageScrollStateChanged(int state) {
            }
        };
        addOnPageChangeListener(indicatorListener);
    }

    /**
     * Index into the advert list, 0 to advertCount - 1, as last set by onPageSelected; it is what
     * taps report.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            // A cancelled Timer cannot schedule again, so startAutoScroll creates a new one each
            // time.
            autoScrollTimer = null;
        }

    }

    /**
     * The task runs on the Timer's own thread, so the page change is posted to the UI thread.
     * autoScrollInterval is both the first delay and the period, in milliseconds. Timer rejects a
     * period of zero or less. A timer already running is stopped first, so only one turns pages.
     */
    public void startAutoScroll() {
        stopAutoScroll();
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Moves one page forward in the virtual range; the modulo mapping makes
                        // this wrap from the last image to the first.
                        setCurrentItem(getCurrentItem() + 1);
                    }
                });
            }
        }, autoScrollInterval, autoScrollInterval);
    }

    /**
     * Serves the shared imageViews list instead of creating pages; destroyItem keeps views
     * attached and instantiateItem moves each to the front when its position is needed again.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ImagePagerAdapter() {
        }

        public void finishUpdate(View container) {
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public int getCount() {
            // A single image gives one page and no looping; any other size, including zero,
            // reports Integer.MAX_VALUE.
            return imageViews.size() == 1 ? imageViews.size() : 2147483647;
        }

        public Object instantiateItem(View container, int position) {
            if (((ViewPager) container).getChildCount() == imageViews.size()) {
            }

            if (imageViews.size() == 0) {
                return null;
            } else {
                ((ViewPager) container).removeView(imageViews.get(position % imageViews.size()));
                ((ViewPager) container).addView(imageViews.get(position % imageViews.size()), 0);
                // The view itself is the key object, compared by identity in isViewFromObject.
                return imageViews.get(position % imageViews.size());
            }
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }

        /**
         * Views stay in the container; the next instantiateItem for a position on the same view
         * detaches and re-adds it.
         */
        public void destroyItem(View container, int position, Object object) {
        }

        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the pager rebuilds
            // every page rather than keeping the old ones.
            return -2;
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claims every touch, even over child ImageViews, so all gestures reach onTouchEvent below
        // and child click listeners do not get them.
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        this.currentPoint.x = event.getX();
        this.currentPoint.y = event.getY();
        // 0 is ACTION_DOWN: the gesture starts owned by this pager, with the counters reset.
        if (event.getAction() == 0) {
            this.downPoint.x = event.getX();
            this.downPoint.y = event.getY();
            this.moveCount = 0;
            this.stillCount = 1;
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        // 2 is ACTION_MOVE. After a down, moveCount is 0 and stillCount 1, so the counts first
        // match on the first move away from the down point when every earlier move stayed on it;
        // e.g. a still move then a real one gives 1/2 then 2/2.
        if (event.getAction() == 2) {
            ++this.moveCount;
            if (this.currentPoint.x - this.downPoint.x == 0.0F && this.currentPoint.y - this.downPoint.y == 0.0F) {
                ++this.stillCount;
            }

            if (this.moveCount == this.stillCount) {
                // At that point a drag at least as vertical as it is horizontal is handed back to
                // the parent, while a mostly horizontal one stays with the pager.
                if (Math.abs(this.currentPoint.x - this.downPoint.x) <= Math.abs(this.currentPoint.y - this.downPoint.y)) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }

        // 1 is ACTION_UP. Moving less than 3 dp on both axes counts as a tap: the listener gets
        // the current advert index and the event is consumed without ViewPager handling it.
        if (event.getAction() == 1) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
            if (Math.abs(this.currentPoint.x - this.downPoint.x) < (float) DensityUtils.dip2px(this.activity, 3.0F) && Math.abs(this.currentPoint.y - this.downPoint.y) < (float) DensityUtils.dip2px(this.activity, 3.0F)) {
                this.notifyPageClick(this.getCurrentIndex());
                return ret;
            }
        }

        ret = super.onTouchEvent(event);
        return ret;
    }

    /**
     * Set only when auto-scroll is on. A touch listener runs before onTouchEvent, so it pauses the
     * timer on down and move and restarts it, with a full first delay, on up or cancel (action 3).
     */
    private class ImageOnTouchListener implements OnTouchListener {
        private ImageOnTouchListener() {
        }

        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != 1 && event.getAction() != 3) {
                MyImgScrollViewPager.this.stopAutoScroll();
            } else {
                MyImgScrollViewPager.this.startAutoScroll();
            }

            // Returning false lets the pager's own onTouchEvent still handle each event.
            return false;
        }
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    public void notifyPageClick(int currentIndex) {
        // Taps are dropped until a listener is set.
        if (pageClickListener != null) {
            pageClickListener.onPageClick(currentIndex);
        }
    }

    public void setPageClickListener(MyImgScrollViewPager.OnPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }
}
