/*
 * Feeds synthetic touch streams to a 200 by 400 PullBackLayout that holds one child view, and
 * records the listener's callbacks and last progress. dragDown builds each gesture. The tests
 * check that a long pull ends in finish, a short pull in cancel, and that a disabled layout
 * ignores the drag.
 */
package com.evvenix.custom.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullBackLayoutTest {
    private PullBackLayout layout;
    private View content;
    /**
     * Start, cancel and finish in order; onPull is left out, since only its last value is checked.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last value from onPull; the tests compare it with the child's offset divided by the
     * layout's height.
     */
    private float lastProgress;

    @Before
    public void setUp() {
        layout = new PullBackLayout(RuntimeEnvironment.getApplication());
        content = new View(RuntimeEnvironment.getApplication());
        layout.addView(content);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 400);
        layout.setPullBackListener(new PullBackLayout.PullBackListener() {
            @Override
            public void onPullStart() {
                events.add("start");
            }

            @Override
            public void onPull(float progress) {
                lastProgress = progress;
            }

            @Override
            public void onPullCancel() {
                events.add("cancel");
            }

            @Override
            public void onPullFinish() {
                events.add("finish");
            }
        });
    }

    /** A drag straight down from y 100 through the given points, held still, then released. */
    private void dragDown(int... ys) {
        long down = SystemClock.uptimeMillis();
        long time = down;
        send(down, time, MotionEvent.ACTION_DOWN, 100);
        int last = 100;
        for (int y : ys) {
            time += 50;
            send(down, time, MotionEvent.ACTION_MOVE, y);
            last = y;
        }
        // Held still long enough that the release carries no fling.
        for (int i = 0; i < 4; i++) {
            time += 200;
            send(down, time, MotionEvent.ACTION_MOVE, last);
        }
        // The release comes 10 ms after the last still move, at the same y, so the gesture ends
        // where the drag stopped.
        send(down, time + 10, MotionEvent.ACTION_UP, last);
    }

    private void send(long downTime, long time, int action, int y) {
        // Every event is at x 100, so the drag is purely vertical.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullPastAQuarterFinishes() {
        // From y 100 to 260 is a 160 px pull, more than a quarter of the 400 px height (100 px),
        // so the pull finishes.
        dragDown(120, 200, 260);

        assertEquals("start", events.get(0));
        assertEquals("finish", events.get(events.size() - 1));
        // After finish the child stays offset: its top is still below 100.
        assertTrue(content.getTop() > 100);
        // Progress is the child's top over the 400 px height; for example, a top of 160 gives 0.4.
        assertEquals((float) content.getTop() / 400, lastProgress, 0.001f);
    }

    @Test
    public void shortPullCancels() {
        // The pull goes only 50 px down, an eighth of the height, short of the quarter, so it
        // cancels with progress between 0 and 0.25.
        dragDown(120, 140, 150);

        assertEquals("start", events.get(0));
        assertEquals("cancel", events.get(events.size() - 1));
        assertTrue(lastProgress > 0 && lastProgress < 0.25f);
    }

    @Test
    public void disabledLayoutDoesNotPull() {
        // With the layout disabled, the same long drag must fire no callbacks and must leave the
        // child at top 0.
        layout.setEnabled(false);
        dragDown(120, 200, 260);

        assertTrue(events.isEmpty());
        assertEquals(0, content.getTop());
    }
}
