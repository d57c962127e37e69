/*
 * Runs the find centre fragment and its detail activity against a local ApiServer, checking what
 * they show and which activity each click starts. setUp starts the server, initialises AppManager
 * and the cache, and registers the routes that map link types to activity classes. showFindCentre
 * adds the fragment to a fresh FragmentActivity with commitNow, then waits until the list holds
 * three rows: the banner and two sections. tile() finds a tool by its shown name in a section's
 * grid, and nextStarted() reads the started intent from the application's shadow.
 */
package com.evvenix.evvenix_find_center.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.bus.base.ui.activity.BusWebViewActivity;
import com.aldatro.bus.cache.CacheStore;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.evvenix.base.AppManager;
import com.evvenix.evvenix_find_center.R;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apistub.ApiServer;

/**
 * The find centre as MainActivity's "album" tab shows it: the list of tool sections by type with the
 * banner on top, the detail page with a tab per type, and tools whose links open pages or posts.
 */
@RunWith(RobolectricTestRunner.class)
public class FindCenterFragmentTest {

    private ApiServer server;
    private Application app;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        CacheStore.init(app, 1024 * 1024);
        // the routes GameApplication registers: 0 post, 2 web page, 10 album
        HashMap<Integer, Class> pages = new HashMap<>();
        pages.put(0, DynamicDetailActivity.class);
        pages.put(10, AlbumDetailActivity.class);
        // Type 2 goes in the second map, apart from the post and album types in the first.
        HashMap<Integer, Class> activities = new HashMap<>();
        activities.put(2, BusWebViewActivity.class);
        AppManager.getInstance().getUserCache().registerRoutes(pages, activities);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView showFindCentre() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindCenterFragment fragment = new FindCenterFragment();
        // commitNow attaches the fragment synchronously, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View root = fragment.getView();
        final RecyclerView list = root.findViewById(R.id.find_list);
        // the sections come first, then the banner is put on top once it has loaded
        assertTrue(ApiTestSupport.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3));
        // The loading view is gone once the list has filled.
        assertEquals(View.GONE, root.findViewById(R.id.loadView).getVisibility());
        return list;
    }

    /** The tile of the named tool in a section's grid. */
    private static View tile(ViewGroup section, String name) {
        RecyclerView grid = section.findViewById(R.id.item_normal_list);
        // Only the children the grid has laid out are searched, so a tool that was not laid out is
        // not found and the helper throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.title_text)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private Intent nextStarted() {
        // Activities started through the application context are recorded on its shadow. Tests
        // that start from an activity read that activity's shadow instead.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theListShowsTheBannerThenEachSectionLaidOutByItsType() {
        RecyclerView list = showFindCentre();

        // Row 0 is the banner, found by its advert view pager.
        assertTrue(list.getChildAt(0).findViewById(R.id.advert_viewpager) != null);
        ViewGroup tools = (ViewGroup) list.getChildAt(1);
        assertEquals("工具", ((TextView) tools.findViewById(R.id.item_normal_title)).getText().toString());
        RecyclerView toolGrid = tools.findViewById(R.id.item_normal_list);
        // Type 14 sections use a four-column grid.
        assertEquals(4, ((GridLayoutManager) toolGrid.getLayoutManager()).getSpanCount());
        assertEquals(2, toolGrid.getAdapter().getItemCount());
        // type 14: icons with their names; the weather tool carries a tips badge
        assertEquals(View.VISIBLE, tile(tools, "Weather").findViewById(R.id.title_text).getVisibility());
        assertEquals(View.VISIBLE, tile(tools, "Weather").findViewById(R.id.image_tips).getVisibility());
        // Calculator carries no tips badge, so the badge view is gone on its tile.
        assertEquals(View.GONE, tile(tools, "Calculator").findViewById(R.id.image_tips).getVisibility());

        ViewGroup events = (ViewGroup) list.getChildAt(2);
        assertEquals("活动", ((TextView) events.findViewById(R.id.item_normal_title)).getText().toString());
        RecyclerView eventGrid = events.findViewById(R.id.item_normal_list);
        // type 22: two wide pictures a row, names not shown
        assertEquals(2, ((GridLayoutManager) eventGrid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, tile(events, "Photo week").findViewById(R.id.title_text).getVisibility());
    }

    @Test
    public void aToolsLinkOpensItsPageOrPost() {
        RecyclerView list = showFindCentre();
        ViewGroup tools = (ViewGroup) list.getChildAt(1);
        ViewGroup events = (ViewGroup) list.getChildAt(2);

        // A click on Calculator's image is expected to start BusWebViewActivity directly, with the
        // page address in the "url" extra.
        tile(tools, "Calculator").findViewById(R.id.title_image).performClick();
        Intent web = nextStarted();
        assertEquals(BusWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/page/calculator", web.getStringExtra("url"));

        // Weather is expected to go out through a chooser that wraps an ACTION_VIEW intent,
        // recorded on the host activity's shadow rather than the application's.
        tile(tools, "Weather").findViewById(R.id.title_text).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8765/page/weather", browser.getDataString());

        // Photo week is expected to open DynamicDetailActivity, the class registered for route 0,
        // with content id "1002".
        tile(events, "Photo week").findViewById(R.id.title_image).performClick();
        Intent post = nextStarted();
        assertEquals(DynamicDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1002", post.getStringExtra("content_id"));

        // Morning walks opens AlbumDetailActivity, registered for route 10, with content id "2".
        tile(events, "Morning walks").findViewById(R.id.title_image).performClick();
        Intent album = nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("2", album.getStringExtra("content_id"));
    }

    /** "More" opens the detail page: a tab per tool type from the server, each a grid of its tools. */
    @Test
    public void moreOpensTheDetailPageWithATabPerType() {
        RecyclerView list = showFindCentre();
        list.getChildAt(1).findViewById(R.id.item_normal_more).performClick();
        // The detail intent is read from the host activity's shadow, since the click started it
        // from that activity.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The recorded intent is used to build FindDetailActivity, since Robolectric does not
        // launch started activities by itself.
        final FindDetailActivity page = Robolectric.buildActivity(FindDetailActivity.class, detail).setup().get();
        // its own title bar only
        assertFalse(page.getSupportActionBar().isShowing());
        final TabLayout tabs = page.findViewById(R.id.tabOnTop);
        // Waits for both tabs from the server and for the first grid to hold two laid-out tiles.
        assertTrue(ApiTestSupport.await(() -> tabs.getTabCount() == 2 && firstGrid(page) != null
                && firstGrid(page).getChildCount() == 2));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loadView).getVisibility());
        assertEquals(tabNames(tabs), java.util.Arrays.asList("工具", "活动"));

        RecyclerView grid = firstGrid(page);
        View calculator = grid.getChildAt(0);
        assertEquals("Calculator", ((TextView) calculator.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.title_text).getVisibility());
        calculator.findViewById(R.id.title_image).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(BusWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Here the expected URL is built from server.baseUrl() plus the page path.
        assertEquals(server.baseUrl() + "page/calculator", web.getStringExtra("url"));
    }

    /** With the server unreachable the detail page offers a retry, which loads it once it is back. */
    @Test
    public void theDetailPageRetriesAfterAFailedLoad() {
        // Stopping the server before the page is built makes its first load fail, so the retry
        // view appears.
        server.stop();
        final FindDetailActivity page = Robolectric.buildActivity(FindDetailActivity.class).setup().get();
        final View retry = page.findViewById(R.id.retryView);
        assertTrue(ApiTestSupport.await(() -> retry.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, page.findViewById(R.id.loadView).getVisibility());

        server = ApiTestSupport.start();
        // Clicking retry shows the loading view at once, before the new request has answered.
        retry.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.loadView).getVisibility());
        final TabLayout tabs = page.findViewById(R.id.tabOnTop);
        // Once the server answers, the tabs fill, and the retry and loading views are both gone.
        assertTrue(ApiTestSupport.await(() -> tabs.getTabCount() == 2));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loadView).getVisibility());
    }

    private static RecyclerView firstGrid(FindDetailActivity page) {
        // Returns null while no view with this id exists yet, which the await in the detail test
        // checks for.
        return page.findViewById(R.id.find_detail_list);
    }

    private static List<String> tabNames(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's name is in the tab_name TextView of its custom view, not in the tab's own
            // text.
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_name)).getText().toString());
        }
        return names;
    }
}
