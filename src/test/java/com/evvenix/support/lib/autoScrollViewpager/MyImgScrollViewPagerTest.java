/*
 * Exercises MyImgScrollViewPager's setup, timed page turns, indicator dots and tap reporting
 * inside a live activity. setUp attaches the pager to the activity's content view and creates a
 * detached LinearLayout. setup fills that layout with one dot per image, each inflated from
 * simple_list_item_1 and coloured through the background of its text1 view. The timer runs on
 * another thread and posts page changes to the main looper. The tests therefore sleep in small
 * steps and idle the looper until the item changes or a five-second deadline passes. Item numbers
 * grow without wrapping, and getCurrentIndex is the item modulo the image count.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvenix.bean.AdvertBean;
import com.evvenix.bean.AdvertListBean;
import com.evvenix.glide.wrapper.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyImgScrollViewPagerTest {

    /**
     * Colour resources for the selected dot and the other dots. dotColor is compared with their
     * resolved colours, not with the resource ids.
     */
    private static final int SELECTED = android.R.color.white;
    private static final int NORMAL = android.R.color.black;

    private Activity activity;
    private LinearLayout dots;
    private MyImgScrollViewPager pager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.getInstance().registerAppContext(activity.getApplicationContext());
        dots = new LinearLayout(activity);
        // The pager is built with a null AttributeSet, then placed in the activity's content so it
        // is attached to a window, which the detach test relies on.
        pager = new MyImgScrollViewPager(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager);
        activity.setContentView(root);
    }

    private static AdvertListBean adverts(int count) {
        List<AdvertBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AdvertBean advert = new AdvertBean();
            advert.setImage_url("http://127.0.0.1:9/banner" + i + ".png");
            list.add(advert);
        }
        AdvertListBean bean = new AdvertListBean();
        bean.setList(list);
        return bean;
    }

    private int dotColor(int index) {
        // Reads each dot's background as a ColorDrawable, so setup must colour the text1 view with
        // a plain colour or this cast fails.
        return ((ColorDrawable) dots.getChildAt(index).findViewById(android.R.id.text1).getBackground()).getColor();
    }

    @Test
    public void pagerTurnsItsPagesOnTheTimerAndMovesTheIndicator() throws Exception {
        // After the images come the turn interval, the dot container, the dot layout, the view
        // inside it that gets coloured, and the selected and normal colour resources.
        pager.setup(activity, adverts(3), 200, dots, android.R.layout.simple_list_item_1, android.R.id.text1, SELECTED, NORMAL);
        int start = pager.getCurrentItem();
        assertEquals(3, dots.getChildCount());
        // The first item is a multiple of the image count, so the first image shows with its dot
        // selected.
        assertEquals(0, start % 3);
        assertEquals(activity.getResources().getColor(SELECTED), dotColor(0));

        // The timer runs on its own thread and posts each turn to the main looper.
        long deadline = System.currentTimeMillis() + 5000;
        // Polls until the timer has turned the page; each idle runs the posts queued since the
        // previous pass.
        while (pager.getCurrentItem() == start && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped before the assertions, so no further turn can land between reading the item and
        // reading the dots.
        pager.stopAutoScroll();
        shadowOf(Looper.getMainLooper()).idle();

        int turned = pager.getCurrentItem() - start;
        assertTrue("turned " + turned, turned >= 1);
        // The index follows the item modulo 3, and only the dot at that index is selected.
        assertEquals(turned % 3, pager.getCurrentIndex());
        assertEquals(activity.getResources().getColor(SELECTED), dotColor(pager.getCurrentIndex()));
        assertEquals(activity.getResources().getColor(NORMAL), dotColor(0));

        // Off the screen the timer rests, and back on it the pages turn again.
        pager.startAutoScroll();
        FrameLayout root = (FrameLayout) pager.getParent();
        // Detaching the pager pauses the timer: after 500 ms with the looper idled, the item has
        // not moved.
        root.removeView(pager);
        int shown = pager.getCurrentItem();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, pager.getCurrentItem());
        // Reattaching resumes the timer that startAutoScroll started, with no second call needed.
        root.addView(pager);
        deadline = System.currentTimeMillis() + 5000;
        while (pager.getCurrentItem() == shown && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pager.stopAutoScroll();
        assertTrue(pager.getCurrentItem() > shown);
    }

    @Test
    public void aSecondSetupWithFewerImagesStopsTheFirstTimerAndStartsAtTheFirstDot() throws Exception {
        pager.setup(activity, adverts(3), 100, dots, android.R.layout.simple_list_item_1, android.R.id.text1, SELECTED, NORMAL);
        // Moves to the third image, so the second setup has a position other than the first to
        // reset.
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        // An interval of 0 starts no timer, and this setup also stops the first one. Nothing moves
        // in the following 400 ms, which would cover several turns at the first interval of 100.
        pager.setup(activity, adverts(2), 0, dots, android.R.layout.simple_list_item_1, android.R.id.text1, SELECTED, NORMAL);
        int shown = pager.getCurrentItem();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, pager.getCurrentItem());
        // The container is refilled rather than appended to, so it holds two dots, not five.
        assertEquals(2, dots.getChildCount());
        assertEquals(activity.getResources().getColor(SELECTED), dotColor(0));
    }

    @Test
    public void withTwoImagesEachNeighbourPageHasAViewOfItsOwn() {
        pager.setup(activity, adverts(2), 0, dots, android.R.layout.simple_list_item_1, android.R.id.text1, SELECTED, NORMAL);
        shadowOf(Looper.getMainLooper()).idle();
        // the page shown and the ones on both sides of it
        assertEquals(3, pager.getChildCount());
        // The start item is a multiple of 2, so three steps on lands on index 1 (3 % 2).
        pager.setCurrentItem(pager.getCurrentItem() + 3);
        assertEquals(1, pager.getCurrentIndex());
        assertEquals(activity.getResources().getColor(SELECTED), dotColor(1));
    }

    @Test
    public void aTapReportsTheCurrentImageAndASingleImageStaysPut() throws Exception {
        pager.setup(activity, adverts(1), 200, dots, android.R.layout.simple_list_item_1, android.R.id.text1, SELECTED, NORMAL);
        final List<Integer> clicks = new ArrayList<>();
        pager.setPageClickListener(new MyImgScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                clicks.add(position);
            }
        });
        // A single image gives a count of 1, with no endless range.
        assertEquals(1, pager.getAdapter().getCount());

        long now = SystemClock.uptimeMillis();
        // A down and up one pixel apart is a tap and reports index 0. The second pair moves 50
        // pixels, past the tap limit, and reports nothing.
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 11, 10, 0));
        // A drag of more than 3dp is not a tap.
        pager.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.onTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 60, 10, 0));
        assertEquals("[0]", clicks.toString());

        // With one image no timer runs, so the page never turns.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // With one image the start item is 0, and no timer moves it during the 300 ms wait.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void withoutIndicatorDotsATapStillReportsTheImageShown() {
        // A null dot container with layout and view ids of 0 means no indicator. Setup must accept
        // that, and taps still report the image.
        pager.setup(activity, adverts(3), 0, null, 0, 0, SELECTED, NORMAL);
        final List<Integer> clicks = new ArrayList<>();
        pager.setPageClickListener(new MyImgScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                clicks.add(position);
            }
        });
        pager.setCurrentItem(pager.getCurrentItem() + 2);

        long now = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 11, 10, 0));
        // Two pages on from the start is index 2, and that index is what the tap reports.
        assertEquals("[2]", clicks.toString());
    }
}
