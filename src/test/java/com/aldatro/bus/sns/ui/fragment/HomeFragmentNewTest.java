/*
 * Drives the home feed in HomeFeedHostActivity against the stub API server, using the real channel
 * config, list, banner and publish calls. openHome() loads the tag config and waits until four
 * channels are stored before it builds the activity. The helpers find the pager's current
 * NewsListFragment, read the ids its adapter holds, and wait until a named channel shows an exact
 * id list with no refresh running. Tests that publish or delete posts sign in through DaoResults
 * and change the server's data before or during loading. tearDown signs out and stops the server,
 * so each test starts as a guest.
 */
package com.aldatro.bus.sns.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatro.R;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.base.dialog.ThirdLoginDialogTest;
import com.aldatro.bus.base.ui.activity.BusWebViewActivity;
import com.aldatro.bus.base.ui.adapter.BannerPagerAdapter;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.HomeTagListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.DaoResults;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.TagManager;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.activity.VideoDetailActivity;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter;
import com.aldatro.bus.storage.DiskCache;
import com.evvenix.AppGlobals;
import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentNewTest {

    /**
     * The seeded posts as the recommended channel lists them, newest id first; tests compare whole
     * lists, so the order matters.
     */
    private static final List<String> ALL = Arrays.asList("1006", "1005", "1004", "1003", "1002", "1001");

    private ApiServer server;
    private ActivityController<HomeFeedHostActivity> controller;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The route the application registers at start for in-app web pages.
        Map<Integer, Class> routes = new HashMap<>();
        routes.put(2, BusWebViewActivity.class);
        // Route 2 is the in-app web page; the banner test expects BusWebViewActivity to start
        // through it.
        AppManager.getInstance().getUserCache().registerRoutes(routes, null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the host through the rest of its lifecycle, so its fragments stop before the
            // server goes down; controller is still null if a test failed before building it.
            controller.pause().stop().destroy();
        }
        server.stop();
        // Signed out again, as the next test expects to start.
        AppManager.getInstance().getUserProvider().clearUserSession();
        AppGlobals.getInstance().setUserId(null);
        AppGlobals.getInstance().setAccessToken(null);
    }

    /** Loads the channel config as the application does at start, then opens the home screen. */
    private HomeFeedHostActivity openHome() {
        // loadTags fetches the config asynchronously, so the wait below is what orders the fetch
        // before the activity is built.
        TagManager.getInstance().loadTags(RuntimeEnvironment.getApplication());
        // The channel config is kept under the key the publish page's tag config also uses, so
        // until the reply is stored the entry may be missing or in the other format.
        assertTrue(ApiTestSupport.await(() -> {
            try {
                HomeTagListBean stored = DiskCache.get("tag_list_home", HomeTagListBean.class);
                return stored != null && stored.getData() != null && stored.getData().size() == 4;
            } catch (IOException | RuntimeException notYet) {
                return false;
            }
        }));
        // The in-memory SNS cache must hold the same four channels as the disk entry before the
        // home screen is built.
        assertEquals(4, CacheManager.getInstance().getSnsCache().getHomeTagList().getData().size());
        controller = Robolectric.buildActivity(HomeFeedHostActivity.class).setup();
        return controller.get();
    }

    private static TabLayout tabs(HomeFeedHostActivity activity) {
        return (TabLayout) activity.findViewById(R.id.tabOnTop);
    }

    /** The channel list the pager shows. */
    private static NewsListFragment currentTab(HomeFeedHostActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Null until the pager has an adapter with pages and the current tab has a view, so
        // callers that poll simply try again.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        Object tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return tab instanceof NewsListFragment && ((NewsListFragment) tab).getView() != null
                ? (NewsListFragment) tab : null;
    }

    private static DynamicListAdapter adapter(NewsListFragment tab) {
        return (DynamicListAdapter) tab.getRecyclerView().getDataAdapter();
    }

    private static List<String> shownIds(NewsListFragment tab) {
        List<String> ids = new ArrayList<>();
        // An empty list stands for a missing tab or a list not yet loaded, so waits that compare
        // ids keep polling.
        if (tab != null && adapter(tab).getData() != null) {
            for (DynamicListBean.DataBean item : adapter(tab).getData()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    /** Waits until the shown channel is the named one and lists these posts. */
    private NewsListFragment awaitList(HomeFeedHostActivity activity, String channel, List<String> ids) {
        assertTrue(ApiTestSupport.await(() -> {
            NewsListFragment tab = currentTab(activity);
            // Also requires the spinner to be idle, so a list caught mid-refresh with the right
            // ids is not taken as settled.
            return tab != null && channel.equals(tab.getTabInfo().getName()) && shownIds(tab).equals(ids)
                    && !swipe(tab).isRefreshing();
        }));
        return currentTab(activity);
    }

    /** The row of the post, scrolled into view. */
    private static View row(NewsListFragment tab, String id) {
        RecyclerView list = tab.getRecyclerView();
        // Adapter positions count the list's header views before the posts, so the post's index is
        // shifted by that count.
        int position = tab.getRecyclerView().getHeaderViewsCount() + shownIds(tab).indexOf(id);
        list.scrollToPosition(position);
        // Scrolling only requests a layout; idling the main looper for 50 ms lets it run, so a
        // holder exists at that position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Publishes a post through the app's publish call, as the signed-in user. */
    private static void publish(String content, String tagId) {
        DaoResults results = new DaoResults();
        DynamicDao dao = new DynamicDao();
        dao.setListener(results);
        HashMap<String, String> params = new HashMap<>();
        params.put("params[content]", content);
        params.put("params[tag_id]", tagId);
        // results.await(2) waits for the answer tagged 2, the same number passed to sendDynamic,
        // before the test goes on.
        dao.sendDynamic(params, 2, "test");
        results.await(2);
    }

    /** What the pull-down gesture does once the spinner has been dragged far enough. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) shows the spinner without telling the listener, so the test reads
        // the private listener by reflection and calls onRefresh itself, as a finished drag would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static SwipeRefreshLayout swipe(NewsListFragment tab) {
        return find(tab.getView(), SwipeRefreshLayout.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first with the parent before its children; returns the first match in that order,
        // or null when there is none.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // Matches the whole text exactly, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void channelTabsComeFromTheTagConfig() {
        HomeFeedHostActivity activity = openHome();

        TabLayout tabs = tabs(activity);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(4, tabs.getTabCount());
        // The tab names in config order; each tab has a custom view whose tab_name holds the name.
        String[] names = {"推荐", "资讯", "视频", "图集"};
        for (int i = 0; i < names.length; i++) {
            TextView name = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_name);
            assertEquals(names[i], name.getText().toString());
        }
    }

    @Test
    public void beforeTheConfigArrivesTheBundledChannelsAreShown() throws Exception {
        // First start: nothing stored yet, so the channels come from the bundled tag config.
        DiskCache.remove("tag_list_home");
        // Building without openHome skips loadTags, so the tabs can come only from the bundled
        // config, while the list still loads from the server.
        controller = Robolectric.buildActivity(HomeFeedHostActivity.class).setup();

        TabLayout tabs = tabs(controller.get());
        assertEquals(4, tabs.getTabCount());
        assertEquals("推荐", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_name)).getText().toString());
        awaitList(controller.get(), "推荐", ALL);
    }

    @Test
    public void eachTabListsItsChannelFromTheServer() {
        HomeFeedHostActivity activity = openHome();
        NewsListFragment first = awaitList(activity, "推荐", ALL);
        assertEquals(View.VISIBLE, first.getRecyclerView().getVisibility());

        // A user post's author opens the user page; a news post opens the article page and a
        // video post the video page.
        row(first, "1002").findViewById(R.id.user_info_layout).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), author.getComponent().getClassName());
        // Post 1002's author is user 10001 in the seeded data.
        assertEquals("10001", author.getStringExtra("user_id"));
        row(first, "1001").performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), news.getComponent().getClassName());
        // The news post opens DynamicDetailActivity with media_type 0, and the video post below
        // opens VideoDetailActivity.
        assertEquals(0, news.getIntExtra("media_type", -1));
        row(first, "1003").performClick();
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Past the first tab's posted selection, which would otherwise turn the pager back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tabs(activity).getTabAt(1).select();

        // The news channel lists only 1006, 1005, 1004 and 1001 of the seeded posts; the
        // channel-name check in awaitList confirms that the tab switch took effect.
        awaitList(activity, "资讯", Arrays.asList("1006", "1005", "1004", "1001"));
    }

    @Test
    public void bannerTapGoesWhereBannerJumperSends() throws Exception {
        HomeFeedHostActivity activity = openHome();
        assertTrue(ApiTestSupport.await(() -> activity.findViewById(R.id.advert_viewpager) != null));
        ViewPager banner = (ViewPager) activity.findViewById(R.id.advert_viewpager);
        BannerPagerAdapter pages = (BannerPagerAdapter) banner.getAdapter();
        // The two home banners, and an advert page when the banner advert had arrived first.
        assertTrue(pages.getCount() >= 2);
        assertEquals("show://news?id=1001&type=0", pages.getItem(0).getJump_content());

        // The second home banner is show://web?url=...page/promo&type=inner: route 2, the in-app web page.
        assertTrue(pages.getItem(1).getJump_content().startsWith("show://web?"));
        // Jumps without animation; idle lays the pages out at their new offsets.
        banner.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // ViewPager lays its pages side by side and scrolls itself, so the shown page is the child
        // whose left edge equals the scroll offset.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                page = banner.getChildAt(i);
            }
        }
        assertNotNull(page);
        page.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The web page gets the full URL on the stub server as its url extra.
        assertEquals(server.baseUrl() + "page/promo", started.getStringExtra("url"));

        // The promo page's menu lists refresh, share and open-in-browser, and each acts.
        BusWebViewActivity promo = Robolectric.buildActivity(BusWebViewActivity.class, started).setup().visible().get();
        WebView web = promo.findViewById(R.id.alb_detail);
        // Item 0 refreshes: the cache mode becomes LOAD_NO_CACHE and the page loads again from the
        // server. Item 1 shows the share dialog. Item 2 starts ACTION_VIEW with the loaded URL,
        // and that intent is read from the application.
        chooseFromMenu(promo, 0);
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "page/promo"));
        chooseFromMenu(promo, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        chooseFromMenu(promo, 2);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(shadowOf(web).getLastLoadedUrl(), browser.getDataString());
    }

    /** Taps the web page's menu button, checks its menu lists three items and taps the one at position. */
    @SuppressWarnings("unchecked")
    private static void chooseFromMenu(BusWebViewActivity page, int position) throws Exception {
        page.findViewById(R.id.right_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is not in the activity's view tree, so its root is found in
        // WindowManagerGlobal's private list of window roots.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(windows);
        ListView list = null;
        // Walks from the newest root back, so the menu just opened is found before older windows.
        for (int i = roots.size() - 1; list == null; i--) {
            list = find(roots.get(i), ListView.class);
        }
        assertEquals(3, list.getCount());
        // performItemClick runs the list's item listener as a tap would, passing the child at that
        // position as the item's view.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** A guest's up vote opens the log-in gate; logged in there by phone, the vote counts. */
    @Test
    public void aGuestsUpVoteLogsInThroughTheGateAndCounts() {
        // Starts as a guest, so the vote opens the login gate instead of being sent.
        AppManager.getInstance().getUserProvider().clearUserSession();
        HomeFeedHostActivity activity = openHome();
        NewsListFragment first = awaitList(activity, "推荐", ALL);
        // Read before voting, so the shown count can be checked as exactly one more.
        int likes = adapter(first).getItem(shownIds(first).indexOf("1002")).getLike_count();

        row(first, "1002").findViewById(R.id.up_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gate is a dialog fragment added under the tag dialogFragment; logInByPhone completes
        // the phone login against this server.
        ThirdLoginDialog gate = (ThirdLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        ThirdLoginDialogTest.logInByPhone(gate, server, "13800000001");

        // Looked up again after login, as the row's views may have been rebound; the count shows
        // one more than before the vote.
        TextView count = row(first, "1002").findViewById(R.id.operator_count);
        assertEquals(String.valueOf(likes + 1), count.getText().toString());
    }

    @Test
    public void pullToRefreshBringsNewItems() throws Exception {
        HomeFeedHostActivity activity = openHome();
        NewsListFragment first = awaitList(activity, "推荐", ALL);

        // Signing in as another user and publishing to tag 2 puts a seventh post on the server
        // that the open list does not hold yet.
        DaoResults.login(server, "13800000003");
        publish("Fresh bread at the station bakery", "2");
        pull(swipe(first));

        // After the refresh the new post comes first and the six seeded posts follow in their old
        // order.
        assertTrue(ApiTestSupport.await(() -> shownIds(first).size() == 7 && !swipe(first).isRefreshing()));
        assertEquals("Fresh bread at the station bakery", adapter(first).getItem(0).getContent());
        assertEquals(ALL, shownIds(first).subList(1, 7));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        DaoResults.login(server, "13800000003");
        // Six new posts plus the six seeded ones make twelve; the first page holds ten and so ends
        // at 1003, and the next page must bring 1002 and 1001.
        for (int i = 1; i <= 6; i++) {
            publish("Note " + i, "2");
        }
        HomeFeedHostActivity activity = openHome();
        assertTrue(ApiTestSupport.await(() -> {
            NewsListFragment tab = currentTab(activity);
            return tab != null && shownIds(tab).size() == 10 && shownIds(tab).get(9).equals("1003");
        }));
        NewsListFragment first = currentTab(activity);

        RecyclerView list = first.getRecyclerView();
        // scrollToPosition and then a large scrollBy make sure the list reaches its very end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 100000);
        // The next page is asked for a second after the end is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertTrue(ApiTestSupport.await(() -> shownIds(first).size() == 12));
        assertEquals(Arrays.asList("1002", "1001"), shownIds(first).subList(10, 12));
    }

    @Test
    public void aShortChannelShowsTheEndFooterOnceItsLoadMoreComesBackEmpty() {
        HomeFeedHostActivity activity = openHome();
        awaitList(activity, "推荐", ALL);
        // Past the first tab's posted selection, which would otherwise turn the pager back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tabs(activity).getTabAt(2).select();
        // The video channel holds one post, 1003.
        NewsListFragment video = awaitList(activity, "视频", Arrays.asList("1003"));

        // The one post does not fill the screen, so the list pages a second later and gets nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Once the empty next page comes back, the footer shows load_more_empty_hint, and the list
        // still holds only its one post.
        String end = RuntimeEnvironment.getApplication().getString(R.string.load_more_empty_hint);
        assertTrue(ApiTestSupport.await(() -> {
            TextView footer = findText(video.getRecyclerView(), end);
            return footer != null && footer.isShown();
        }));
        assertEquals(Arrays.asList("1003"), shownIds(video));
    }

    @Test
    public void anEmptyChannelShowsTheEmptyView() {
        // The video channel's only post is deleted by its author.
        DaoResults.login(server, "13800000002");
        DaoResults results = new DaoResults();
        DynamicDao dao = new DynamicDao();
        dao.setListener(results);
        // Deletes 1003, the video channel's only post, as its author; await(5) matches the 5
        // passed to deleteDynamic.
        dao.deleteDynamic(5, "test", "1003", false);
        results.await(5);

        HomeFeedHostActivity activity = openHome();
        // The recommended list no longer has 1003, which shows that the delete reached the server
        // before the home screen loaded.
        awaitList(activity, "推荐", Arrays.asList("1006", "1005", "1004", "1002", "1001"));
        // Selected without the 500 ms idle used by the other tab switches; the wait below keeps
        // polling until the video tab is current.
        tabs(activity).getTabAt(2).select();

        String emptyHint = RuntimeEnvironment.getApplication().getString(R.string.data_empty_hint);
        assertTrue(ApiTestSupport.await(() -> {
            NewsListFragment tab = currentTab(activity);
            if (tab == null || !"视频".equals(tab.getTabInfo().getName())) {
                return false;
            }
            // Found by its text; it must be shown, while the list itself is GONE and no refresh is
            // running.
            TextView empty = findText(tab.getView(), emptyHint);
            return empty != null && empty.isShown();
        }));
        NewsListFragment video = currentTab(activity);
        assertTrue(shownIds(video).isEmpty());
        assertEquals(View.GONE, video.getRecyclerView().getVisibility());
        assertFalse(swipe(video).isRefreshing());
    }
}
