/*
 * Drives the feed's video views under Robolectric. Each test loads a post from the local API
 * server through DynamicDao, registers its stream with ShadowMediaPlayer, and binds a
 * DynamicBusVideoPlayer the way the feed does. It then clicks views and idles the main looper
 * before asserting on PlayerManager, the singleton that holds the current player, play position
 * and tag. setUp points AppContext and AppManager at the Robolectric application before any view
 * is built. tearDown releases the manager and resets the shadow's static media registry, so one
 * test's player and streams do not carry into the next.
 */
package com.aldatro.bus.sns.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DaoResults;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.VideoPlaybackHelper;
import com.aldatro.bus.sns.ui.listener.NoOpPlayerLogListener;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.PlayerManager;
import com.evvenix.player.listener.PlayerEventAdapter;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apistub.ApiServer;

/**
 * The feed's video pieces, hosted in a plain activity the way the feed's media view sets them up:
 * posts from the API stand-in, their videos played through the shared media player.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicBusVideoPlayerTest {

    /**
     * Local API server, one per test: started first in setUp and stopped last in tearDown.
     */
    private ApiServer server;
    private Application app;
    private FragmentActivity activity;
    /**
     * Ordered record written by the callback set in bind. The full-screen test compares its
     * toString with an exact sequence, so each callback must add exactly one entry.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts before anything else, so firstPost in every test has a server to load from.
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // Both globals are set before the activity is built, so anything that reads the global
        // context while the activity or the players are set up sees this test's application.
        AppContext.application = app;
        AppManager.getInstance().init(app);
        // setup() takes the activity through to resumed and visible, so views passed to
        // setContentView are attached and can receive clicks.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // PlayerManager is a singleton. Without this release the next test would start with this
        // test's current player, media player and play position.
        PlayerManager.getInstance().release();
        // The media info that knownStream registers is static in the shadow and would otherwise
        // outlive the test.
        ShadowMediaPlayer.resetStaticState();
        server.stop();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted by a click has happened before
        // the next assertion reads player state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first post of a channel, as the feed loads it. */
    private DynamicListBean.DataBean firstPost(String tabId) {
        DaoResults results = new DaoResults();
        DynamicDao dao = new DynamicDao();
        dao.setListener(results);
        HashMap<String, String> params = new HashMap<>();
        params.put("tabId", tabId);
        params.put("lastMixtureId", "0");
        // The 1 passed here is the number that results.await(1) waits on for the reply.
        dao.getNewsList(params, 1, false, "test");
        DynamicListBean list = results.await(1);
        // Fails if the tab returns no posts, so each tab these tests query must hold at least one.
        return list.getData().get(0);
    }

    /** A stream the shadowed media player knows as a 10 s video. */
    private void knownStream(String url) {
        // The data-source key is built from the same parsed URI that the player is given, so the
        // shadowed media player can match it when the player sets that URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), new HashMap<String, String>()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** A feed video item as the media view binds it: cover, playable, list position and tag. */
    private DynamicBusVideoPlayer bind(DynamicListBean.DataBean post, int position, final ImageView cover) {
        final DynamicBusVideoPlayer player = new DynamicBusVideoPlayer(activity);
        player.setThumbImageView(cover);
        player.setThumbPlay(true);
        player.setEnlargeIcon(R.drawable.ksc_video_hp);
        player.setShrinkIcon(R.drawable.ksc_video_sp);
        player.setPlayable(true);
        // The video id and the play URL both come from the post's video info, so each bound item
        // plays exactly the stream that knownStream registered for that post.
        player.setVideoId(post.getVideo_info().getId());
        player.setUp(post.getVideo_info().getPlay_url(), false, new String());
        // The test reads this tag back from PlayerManager.getPlayTag. The GIF player reports a
        // different tag, and the last test uses that difference to tell which player owns
        // playback.
        player.setPlayTag("tag_play_video");
        player.setLockEnabled(true);
        player.setLooping(false);
        // This value is what PlayerManager.getPlayPosition reports once this item starts. The
        // first test expects 0 for the first item, then 1 for the second.
        player.setPlayPosition(position);
        // The callback records events and also copies the feed's full-screen handling, so the
        // order of entries in events depends on it.
        player.setVideoCallback(new NoOpPlayerLogListener() {
            @Override
            public void logDebug(String action, Object... params) {
                // a tap on the video playing inline: full screen, as the feed's media view does
                events.add("full screen " + params[0]);
                // List mode is switched off before going full screen and switched back on in
                // onQuitFullscreen, so the inline player returns in list mode.
                player.setListMode(false);
                player.startWindowFullscreen(activity, true, true);
            }

            @Override
            public void onEnterFullscreen(String action, Object... params) {
                events.add("entered");
            }

            @Override
            public void onQuitFullscreen(String action, Object... params) {
                events.add("quit");
                // The cover is set again on quit because the full-screen test expects it to sit
                // back in the inline player's thumb layout after returning.
                player.setThumbImageView(cover);
                player.setListMode(true);
            }
        });
        return player;
    }

    @Test
    public void aFeedVideoPlaysOnATapOnlyOneAtATimeAndPausesWhenTheListStops() {
        // Both items below share this one post and stream, so only their positions, 0 and 1, tell
        // them apart in PlayerManager.
        DynamicListBean.DataBean video = firstPost("3");
        assertTrue(video.isVideoBean());
        knownStream(video.getVideo_info().getPlay_url());
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        DynamicBusVideoPlayer first = bind(video, 0, new ImageView(activity));
        DynamicBusVideoPlayer second = bind(video, 1, new ImageView(activity));
        list.addView(first, new LinearLayout.LayoutParams(640, 360));
        list.addView(second, new LinearLayout.LayoutParams(640, 360));
        activity.setContentView(list);

        // before a tap the cover shows and nothing plays
        assertEquals(View.VISIBLE, first.getThumbLayout().getVisibility());
        // A click on the thumb layout starts playback. The looper must then idle before the state
        // and the manager reflect it.
        first.getThumbLayout().performClick();
        idle();
        assertEquals(2, first.getCurrentState());
        assertEquals(View.INVISIBLE, first.getThumbLayout().getVisibility());
        assertSame(first, PlayerManager.getInstance().getCurrentPlayer());
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(0, PlayerManager.getInstance().getPlayPosition());
        assertEquals("tag_play_video", PlayerManager.getInstance().getPlayTag());

        // another item's video starts: the first one stops and shows its cover again
        second.getThumbLayout().performClick();
        idle();
        assertEquals(0, first.getCurrentState());
        assertEquals(View.VISIBLE, first.getThumbLayout().getVisibility());
        assertEquals(2, second.getCurrentState());
        assertEquals(1, PlayerManager.getInstance().getPlayPosition());

        // the page stops: the video pauses; a tap on its item plays it on
        VideoPlaybackHelper helper = new VideoPlaybackHelper(activity);
        // onScrollIdle is given no player, yet it pauses second, the manager's current player,
        // which moves it to state 5.
        helper.onScrollIdle();
        assertEquals(5, second.getCurrentState());
        assertFalse(PlayerManager.getInstance().isPlaying());
        // The click on the paused item moves it from state 5 back to 2, and the manager reports
        // playing again.
        helper.handleItemClick(second, 1, video);
        assertEquals(2, second.getCurrentState());
        assertTrue(PlayerManager.getInstance().isPlaying());

        // scrolled out of sight, it is released
        assertFalse(helper.isOutOfVisibleRange(0, 1));
        assertTrue(helper.isOutOfVisibleRange(2, 5));
        helper.stopVideo();
        assertEquals(0, second.getCurrentState());
        // After stopVideo the manager holds no media player and resets its position to -1.
        assertNull(PlayerManager.getInstance().getMediaPlayer());
        assertEquals(-1, PlayerManager.getInstance().getPlayPosition());
    }

    @Test
    public void aTapOnThePlayingVideoGoesFullScreenAndBackKeepsItPlayingInline() {
        DynamicListBean.DataBean video = firstPost("3");
        knownStream(video.getVideo_info().getPlay_url());
        ImageView cover = new ImageView(activity);
        // The cover view is kept so the test can follow which thumb layout it belongs to, inline
        // or full screen.
        DynamicBusVideoPlayer player = bind(video, 0, cover);
        activity.setContentView(player);
        player.getThumbLayout().performClick();
        idle();
        assertEquals(2, player.getCurrentState());

        // A click on the surface while the video plays reaches logDebug in bind's callback, which
        // records "full screen 0" and starts full screen.
        player.findViewById(R.id.surface_container).performClick();
        idle();
        // Full screen adds a second DynamicBusVideoPlayer with the id player_fullscreen to the
        // activity. The manager's current player moves to it while playback keeps running.
        View full = activity.findViewById(R.id.player_fullscreen);
        assertNotNull(full);
        assertTrue(full instanceof DynamicBusVideoPlayer);
        DynamicBusVideoPlayer fullPlayer = (DynamicBusVideoPlayer) full;
        assertTrue(fullPlayer.isFullscreen());
        assertSame(fullPlayer, PlayerManager.getInstance().getCurrentPlayer());
        assertEquals(2, fullPlayer.getCurrentState());
        assertTrue(PlayerManager.getInstance().isPlaying());
        // the cover went with it
        assertSame(fullPlayer.getThumbLayout(), cover.getParent());

        // back leaves full screen; the same media plays on inline
        assertTrue(BusVideoPlayer.handleBackPressed(activity));
        idle();
        assertNull(activity.findViewById(R.id.player_fullscreen));
        assertSame(player, PlayerManager.getInstance().getCurrentPlayer());
        assertEquals(2, player.getCurrentState());
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertSame(player.getThumbLayout(), cover.getParent());
        // Exactly one entry per callback, in order: the tap, entering full screen, quitting it.
        assertEquals("[full screen 0, entered, quit]", events.toString());
        assertFalse(BusVideoPlayer.handleBackPressed(activity));

        // in full screen its close button stops the video and leaves full screen
        player.findViewById(R.id.surface_container).performClick();
        idle();
        DynamicBusVideoPlayer again = (DynamicBusVideoPlayer) activity.findViewById(R.id.player_fullscreen);
        again.getBackButton().performClick();
        idle();
        assertNull(activity.findViewById(R.id.player_fullscreen));
        assertNull(PlayerManager.getInstance().getMediaPlayer());
        // The inline player is left in state 0 with no media player behind it.
        assertEquals(0, player.getCurrentState());
    }

    @Test
    public void aPostThatMayNotPlayStaysOnItsCover() {
        DynamicListBean.DataBean video = firstPost("3");
        knownStream(video.getVideo_info().getPlay_url());
        DynamicBusVideoPlayer player = bind(video, 0, new ImageView(activity));
        // This call comes after bind, which set playable to true, so false wins. A thumb click
        // then leaves state 0 and no media player is created.
        player.setPlayable(false);
        activity.setContentView(player);
        player.getThumbLayout().performClick();
        idle();
        assertEquals(0, player.getCurrentState());
        assertNull(PlayerManager.getInstance().getMediaPlayer());
    }

    @Test
    public void aGifsMp4PlaysFromTheServerAndGivesWayToAFeedVideo() {
        // The first post of this tab must carry at least one GIF image. The loop keeps the last
        // one it finds.
        DynamicListBean.DataBean gifPost = firstPost("4");
        DynamicListBean.DataBean.ImgUrlsBean gif = null;
        for (DynamicListBean.DataBean.ImgUrlsBean image : gifPost.getImg_urls()) {
            if (image.isGif()) {
                gif = image;
            }
        }
        assertNotNull(gif);
        // The GIF's mp4 URL needs its own media entry, separate from the video stream registered
        // later.
        knownStream(gif.getMp4_url());
        final List<String> gifEvents = new ArrayList<>();
        GifVideoPlayer gifPlayer = new GifVideoPlayer(activity);
        // The test checks looping on the manager's media player below, so this setting must reach
        // that player.
        gifPlayer.setLoop(true);
        gifPlayer.setPlayerListener(new PlayerEventAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                gifEvents.add("prepared " + url);
            }
        });
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(gifPlayer, new LinearLayout.LayoutParams(400, 300));
        activity.setContentView(list);

        // playUri starts without any thumb click. After idling, the listener has seen exactly one
        // prepare, for this URL.
        gifPlayer.playUri(gif.getMp4_url());
        idle();
        assertEquals("[prepared " + gif.getMp4_url() + "]", gifEvents.toString());
        // The GIF player is read back through getPlayer, while the feed video below is read
        // through getCurrentPlayer.
        assertSame(gifPlayer, PlayerManager.getInstance().getPlayer());
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertTrue(PlayerManager.getInstance().getMediaPlayer().isLooping());
        assertEquals("tag_play_gif_mp4", PlayerManager.getInstance().getPlayTag());
        // One child in the surface container shows a surface was attached. Zero after the feed
        // video starts shows it was removed.
        assertEquals(1, gifPlayer.surfaceContainer.getChildCount());

        // a feed video starts: the GIF stops and clears its surface
        DynamicListBean.DataBean video = firstPost("3");
        knownStream(video.getVideo_info().getPlay_url());
        // Position 3 is added below the GIF in the same list. Its thumb click must take playback
        // and the tag away from the GIF player.
        DynamicBusVideoPlayer player = bind(video, 3, new ImageView(activity));
        list.addView(player, new LinearLayout.LayoutParams(640, 360));
        player.getThumbLayout().performClick();
        idle();
        assertEquals(0, gifPlayer.surfaceContainer.getChildCount());
        assertSame(player, PlayerManager.getInstance().getCurrentPlayer());
        assertEquals("tag_play_video", PlayerManager.getInstance().getPlayTag());
    }
}
