/*
 * Checks that HeaderViewRecyclerView wraps a plain adapter between header and footer rows. A
 * three-row adapter over rows is placed between one header and one footer. After each change the
 * list is laid out at a fixed size and read back as the texts of its children, in order. The same
 * test then inserts into the adapter, removes the header and footer, and shows the footer again.
 */
package com.aldatro.bus.sns.ui.view.pullToRefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Header rows come before the adapter's rows and footer rows after them; the adapter's own
 * changes land after the headers.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderViewRecyclerViewTest {

    /**
     * Backing data the adapter reads on every bind and count, so changing it and notifying the
     * adapter is how the test alters the list.
     */
    private final List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c"));

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are bare TextViews, so shown can read each child's text directly.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };

    /**
     * Idles the main looper first so posted adapter updates are applied, then measures and lays
     * out at 480 by 2000 px, which is tall enough for every row here to become a child; children
     * are read in layout order.
     */
    private static List<String> shown(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void headersAndFootersWrapTheAdaptersRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderViewRecyclerView list = new HeaderViewRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, removed rows are not kept as animating children when shown
        // reads the layout.
        list.setItemAnimator(null);
        TextView header = new TextView(activity);
        header.setText("header");
        TextView footer = new TextView(activity);
        footer.setText("footer");
        // The header is added before the adapter and the footer after it; both orders end with the
        // rows wrapped.
        list.addHeaderView(header);
        list.setAdapter(adapter);
        list.addFooterView(footer);

        assertEquals(Arrays.asList("header", "a", "b", "c", "footer"), shown(list));
        assertEquals(1, ((DataAdapter) list.getAdapter()).getCount());
        // getDataAdapter hands back the adapter exactly as it was given, not the wrapper that
        // getAdapter returns.
        assertSame(adapter, list.getDataAdapter());

        rows.add(0, "z");
        adapter.notifyItemInserted(0);
        // Inserted at the adapter's position 0, z appears directly after the header.
        assertEquals(Arrays.asList("header", "z", "a", "b", "c", "footer"), shown(list));

        // A view that was never added is not removed and gives false.
        assertFalse(list.removeFooterView(new TextView(activity)));
        list.removeHeaderView(header);
        list.removeFooterView(footer);
        assertEquals(Arrays.asList("z", "a", "b", "c"), shown(list));
        assertEquals(0, ((DataAdapter) list.getAdapter()).getCount());

        // A footer shown again comes back as the last row.
        list.showFooterView(footer);
        assertEquals(Arrays.asList("z", "a", "b", "c", "footer"), shown(list));
    }
}
