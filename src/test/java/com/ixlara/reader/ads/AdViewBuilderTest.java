package com.ixlara.reader.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.evvenix.support.component.volley.ApiTestSupport;
import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.http.HttpLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * The reader's book slot (AdViewBuilder): its own host is fixed in the reader and can't be reached
 * here, so the slot first clears; filled from the position's list as the stand-in serves it, it
 * shows six books and hands the tapped one to the host's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewBuilderTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookSlotFillsFromItsPositionListAndOpensTheTappedBook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<ADModel> opened = new ArrayList<>();
        AdViewBuilder slot = new AdViewBuilder(activity, container, "7", opened::add);

        // the reader's own host does not answer: the slot is told to clear
        awaitClear(slot);
        assertEquals(0, container.getChildCount());

        JSONObject position = new JSONObject(HttpLoader.fetchJson(activity, server.baseUrl() + "api/v2/postion/content?post_id=7"));
        assertEquals(200, position.getInt("code"));
        slot.parseAds(6, position, position.getJSONArray("content"));
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(1, container.getChildCount());
        assertEquals("Popular books", slot.headerTitle.getText().toString());
        assertEquals("Sword of Dawn", slot.itemTitle1.getText().toString());
        assertEquals("Lin Feng", slot.itemAuthor1.getText().toString());
        assertEquals("Cloud Gate", slot.bottomTitle3.getText().toString());
        assertEquals("Zhao Ming", slot.bottomAuthor3.getText().toString());
        // covers come from the list's picture addresses
        assertNotNull(slot.itemImage1.getDrawable());

        slot.itemImage2.performClick();
        slot.bottomImage3.performClick();
        assertEquals(2, opened.size());
        assertEquals("1002", opened.get(0).getTitle());
        assertEquals("River Town", opened.get(0).getSubtitle());
        assertEquals("1006", opened.get(1).getTitle());
    }

    @Test
    public void threeBookSlotShowsTheTopRowOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdViewBuilder slot = new AdViewBuilder(activity, container, "7", model -> { });
        awaitClear(slot);

        JSONObject position = new JSONObject(HttpLoader.fetchJson(activity, server.baseUrl() + "api/v2/postion/content?post_id=7"));
        slot.parseAds(3, position, position.getJSONArray("content"));
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("Star Road", slot.itemTitle3.getText().toString());
        assertNull(slot.bottomImage1.getParent().getParent().getParent());
    }

    /** Waits for the slot's loader to give up on the reader's host (its "clear" message), then runs it. */
    private static void awaitClear(AdViewBuilder slot) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!slot.handler.hasMessages(1) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("no answer from the reader's host", slot.handler.hasMessages(1));
        shadowOf(slot.handler.getLooper()).idle();
    }
}
