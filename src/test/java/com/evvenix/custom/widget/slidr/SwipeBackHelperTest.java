/*
 * Attaches SwipeBackHelper to a Robolectric activity, drives touch gestures through the view it
 * places in front of the content, and checks whether the activity finishes. setUp takes the
 * decor's first child before attaching, so the first test can confirm the new panel holds that
 * same page. swipeFromLeftEdgeTo sends a down at x 5, then moves, a still hold and an up through
 * send, then pumps the looper and computeScroll so any settling runs out.
 */
package com.evvenix.custom.widget.slidr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackHelperTest {
    private Activity activity;
    private ViewGroup panel;
    private View page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new TextView(activity));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        page = decor.getChildAt(0);

        SwipeBackHelper.attach(activity);
        // Runs anything attach posted to the main looper before the decor's first child is read as
        // the panel.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        panel = (ViewGroup) decor.getChildAt(0);
    }

    /** Drags from the left edge to x, holds still, lets go, and lets the page settle. */
    private void swipeFromLeftEdgeTo(int x) {
        long down = SystemClock.uptimeMillis();
        long time = down;
        send(down, time, MotionEvent.ACTION_DOWN, 5);
        for (int step = 5; step <= x; step += 20) {
            time += 20;
            send(down, time, MotionEvent.ACTION_MOVE, step);
        }
        // Four moves at the same x, 200 ms apart, end the drag with no motion just before the up
        // event.
        for (int i = 0; i < 4; i++) {
            time += 200;
            send(down, time, MotionEvent.ACTION_MOVE, x);
        }
        send(down, time + 10, MotionEvent.ACTION_UP, x);
        // 200 frames of 16 ms give about 3.2 seconds of looper time, and computeScroll is called
        // each frame as a draw pass would call it.
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    private void send(long downTime, long time, int action, int x) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 200, 0);
        panel.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipePastAThirdClosesThePage() {
        assertSame(page, panel.getChildAt(0));
        assertTrue(panel.getWidth() > 0);

        swipeFromLeftEdgeTo(panel.getWidth() / 2);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortSwipeSlidesBack() {
        swipeFromLeftEdgeTo(panel.getWidth() / 5);

        assertFalse(activity.isFinishing());
        assertEquals(0, page.getLeft());
    }
}
