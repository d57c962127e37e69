package com.aldatro.bus.sns.ui.view.pullToRefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A list screen built on AbstractRecyclerViewFragment: pulled down by touch it refreshes and
 * closes again once the load completes; scrolled to its end it asks for the next page, until a
 * page comes back empty.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractRecyclerViewFragmentTest {

    /** A list of 30 rows 60 px high that counts the loads, refresh and load-more requests it gets. */
    public static class ListFragment extends AbstractRecyclerViewFragment {
        int loads;
        int refreshes;
        int loadMores;

        @Override
        protected void loadData() {
            loads++;
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    TextView row = new TextView(parent.getContext());
                    row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                    return new RecyclerView.ViewHolder(row) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText("row " + position);
                }

                @Override
                public int getItemCount() {
                    return 30;
                }
            });
        }

        @Override
        protected void setupCallback() {
            callback = new PageCallback() {
                @Override
                public void onRefresh() {
                    refreshes++;
                }

                @Override
                public void onLoadMore() {
                    loadMores++;
                }

                @Override
                public void onRetry() {
                }
            };
        }
    }

    private ListFragment fragment;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onLoadComplete(true, true);
        idle(Duration.ofMillis(100));
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The first page is asked for once, and once it is in the loading view is gone. */
    @Test
    public void theFirstPageLoadsOnceAndEndsTheLoadingView() {
        assertEquals(1, fragment.loads);
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
    }

    @Test
    public void pullDownRefreshesAndCompleteClosesTheHeader() {
        PtrFrameLayout ptr = fragment.getView().findViewById(R.id.ptrframe_layout);
        View content = ptr.getContentView();
        int restTop = content.getTop();
        PtrCustomHeader header = (PtrCustomHeader) ptr.getHeaderView();

        // A short pull, released above the refresh line, springs back without refreshing.
        touch(ptr, MotionEvent.ACTION_DOWN, 100);
        touch(ptr, MotionEvent.ACTION_MOVE, 110);
        touch(ptr, MotionEvent.ACTION_MOVE, 125);
        assertTrue(content.getTop() > restTop);
        touch(ptr, MotionEvent.ACTION_UP, 125);
        idle(Duration.ofSeconds(1));
        assertEquals(0, fragment.refreshes);
        assertEquals(restTop, content.getTop());

        // A long pull moves the content by the travel over the resistance and says "release".
        touch(ptr, MotionEvent.ACTION_DOWN, 100);
        for (int y = 110; y <= 400; y += 10) {
            touch(ptr, MotionEvent.ACTION_MOVE, y);
        }
        int pulled = content.getTop() - restTop;
        assertTrue("moved " + pulled, pulled > 150 && pulled < 300 / 1.7f + 2);
        assertEquals("松开刷新", header.getText());
        touch(ptr, MotionEvent.ACTION_UP, 400);
        idle(Duration.ofMillis(500));

        assertEquals(1, fragment.refreshes);
        assertTrue(ptr.isRefreshing());
        assertEquals("正在刷新…", header.getText());
        // The header stays open, at its own height, while refreshing.
        assertEquals(header.getHeight(), content.getTop() - restTop);

        fragment.onLoadComplete(true, true);
        idle(Duration.ofSeconds(2));
        assertEquals(restTop, content.getTop());
        assertEquals("下拉刷新", header.getText());
        assertEquals(1, fragment.refreshes);
    }

    @Test
    public void endOfListLoadsMoreUntilAPageComesBackEmpty() {
        HeaderViewRecyclerView list = fragment.getRecyclerView();
        idle(Duration.ofSeconds(2));
        assertEquals(0, fragment.loadMores);

        list.scrollToPosition(29);
        idle(Duration.ofMillis(100));
        // The footer row says it is loading, and the request follows a second later.
        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals(0, fragment.loadMores);
        idle(Duration.ofSeconds(1));
        assertEquals(1, fragment.loadMores);

        // An empty next page: the footer says there is no more, and the end no longer pages.
        fragment.onLoadComplete(false, false);
        idle(Duration.ofMillis(100));
        list.scrollToPosition(29);
        list.scrollBy(0, 200);
        idle(Duration.ofSeconds(2));
        assertEquals(1, fragment.loadMores);
        TextView footerText = fragment.footerView.findViewById(R.id.laoding);
        assertEquals("没有更多了", footerText.getText().toString());
    }
}
