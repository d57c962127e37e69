/*
 * Plays a video post in VideoDetailActivity using Robolectric's shadowed media player and a stub
 * API server. setUp starts the server, points the app globals at the test application and
 * registers route 15 for the detail screen. It also tells ShadowMediaPlayer that the post's stream
 * URL is a 10-second video. The first test opens the page through the route, waits for the detail
 * request to hand the stream to the player, then goes through layout, rotation, play, pause, full
 * screen and back in order, each step relying on the state the one before left. tearDown releases
 * the PlayerManager singleton and resets the shadow's static state, so no player or media info
 * carries into the next test.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.evvenix.anzoplayer.R;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.base.RouteRegistrar;
import com.evvenix.player.PlayerManager;
import com.evvenix.player.video.StandardVideoPlayer;
import com.evvenix.player.video.WQBaseVideoPlayer;
import com.evvenix.utils.DensityUtils;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private ApiServer server;
    private Application app;
    /**
     * Built from the server's base URL, so it is known only after the server starts; both the
     * media info and the player's URL check use it.
     */
    private String playUrl;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.application = app;
        AppManager.getInstance().init(app);
        // route 15 as GameApplication registers it
        HashMap<Integer, Class> routes = new HashMap<>();
        routes.put(15, VideoDetailActivity.class);
        // The registrar is installed as the user cache before the routes go in, so
        // openPageForResult later finds route 15 in this same object.
        RouteRegistrar registrar = new RouteRegistrar();
        AppManager.getInstance().setUserCache(registrar);
        registrar.registerRoutes(routes, new HashMap<Integer, Class>());
        // the post's stream, known to the shadowed media player as a 10 s video
        playUrl = server.baseUrl() + "file/video-1003.mp4";
        // MediaInfo takes the duration, 10000 ms, and a preparation delay of 0; the data source
        // must equal the one the player builds from playUrl with empty headers for the shadow to
        // match it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(playUrl), new HashMap<String, String>()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
        server.stop();
    }

    /**
     * The main looper is paused, so posted layout passes, prepare callbacks and state changes
     * happen only when the test idles it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVideoPostPlaysPausesResumesAndGoesFullScreenAndBack() {
        // a banner opens the video post by id through route 15
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("content_id", "1003");
        extras.putInt("media_type", 2);
        // Only the started intent is used from here on; the test builds the detail activity from
        // it itself.
        AppManager.getInstance().getUserCache().openPageForResult(from, 15, extras, 201);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        VideoDetailActivity activity = controller.get();
        // its own title bar only
        assertNull(activity.getSupportActionBar());
        StandardVideoPlayer player = activity.findViewById(R.id.buffer);
        // the post's detail comes from the server and hands its stream to the player
        assertTrue(ApiTestSupport.await(() -> playUrl.equals(player.getPlayUrl())));
        assertEquals(View.GONE, activity.findViewById(com.aldatro.bus.sns.R.id.video_detail_loading).getVisibility());

        // the player is a strip at the top; the post's title and the comment bar lie below it
        idle();
        View strip = activity.findViewById(com.aldatro.bus.sns.R.id.video_container);
        View bar = activity.findViewById(com.aldatro.bus.sns.R.id.recycle_bottom_layout);
        // 200 dp through the device density is the fixed inline height; the title is compared in
        // window coordinates because it may sit in another parent than the strip.
        assertEquals(DensityUtils.dip2px(activity, 200), strip.getHeight());
        assertTrue(SnsPages.windowTop(activity.findViewById(com.aldatro.bus.sns.R.id.title)) >= SnsPages.windowTop(strip) + strip.getHeight());
        assertTrue(bar.isShown() && bar.getTop() >= strip.getBottom());
        // turned to landscape it fills the screen, back in portrait it is the strip again
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calls onConfigurationChanged directly instead of rotating the device, so only the
        // activity's own resize runs; idle lets the layout pass apply the new height.
        activity.onConfigurationChanged(turned);
        idle();
        assertEquals(DensityUtils.getScreenHeight(activity), strip.getHeight());
        assertFalse(bar.isShown());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(turned);
        idle();
        assertEquals(DensityUtils.dip2px(activity, 200), strip.getHeight());
        assertTrue(bar.isShown());

        activity.findViewById(R.id.playBtn).performClick();
        idle();
        // Throughout these asserts, state 2 goes together with isPlaying() true and state 5 with
        // false, so each state is checked against the media player itself.
        assertEquals(2, player.getCurrentState());
        // The shared PlayerManager owns the one MediaPlayer; its data source shows that the inline
        // player passed the post's URL on.
        assertEquals(DataSource.toDataSource(app, Uri.parse(playUrl), new HashMap<String, String>()),
                shadowOf(PlayerManager.getInstance().getMediaPlayer()).getDataSource());
        assertTrue(PlayerManager.getInstance().getMediaPlayer().isPlaying());

        player.findViewById(R.id.right_play).performClick();
        assertEquals(5, player.getCurrentState());
        assertFalse(PlayerManager.getInstance().getMediaPlayer().isPlaying());
        player.findViewById(R.id.right_play).performClick();
        assertEquals(2, player.getCurrentState());
        assertTrue(PlayerManager.getInstance().getMediaPlayer().isPlaying());

        // full screen: a full-screen player over the page takes the playing video over
        player.getFullscreenButton().performClick();
        View full = activity.findViewById(R.id.player_fullscreen);
        assertNotNull(full);
        assertSame(full, PlayerManager.getInstance().getPlayer());
        assertEquals(2, ((WQBaseVideoPlayer) full).getCurrentState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // back leaves full screen, the page stays and the inline player plays on
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.player_fullscreen));
        assertFalse(activity.isFinishing());
        assertSame(player, PlayerManager.getInstance().getPlayer());
        assertEquals(2, player.getCurrentState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(PlayerManager.getInstance().getMediaPlayer().isPlaying());

        // back again pauses and closes the page
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Finishing the page pauses the shared media player.
        assertFalse(PlayerManager.getInstance().getMediaPlayer().isPlaying());
    }

    @Test
    public void aVideoPausedByLeavingTheScreenPlaysOnWhenTheUserComesBack() {
        Intent intent = new Intent(app, VideoDetailActivity.class).putExtra("content_id", "1003").putExtra("media_type", 2);
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        StandardVideoPlayer player = controller.get().findViewById(R.id.buffer);
        assertTrue(ApiTestSupport.await(() -> playUrl.equals(player.getPlayUrl())));
        controller.get().findViewById(R.id.playBtn).performClick();
        idle();
        assertTrue(PlayerManager.getInstance().getMediaPlayer().isPlaying());

        // another app comes in front, then the user returns
        controller.pause().stop();
        assertEquals(5, player.getCurrentState());
        assertFalse(PlayerManager.getInstance().getMediaPlayer().isPlaying());
        controller.restart().resume();
        assertEquals(2, player.getCurrentState());
        assertTrue(PlayerManager.getInstance().getMediaPlayer().isPlaying());
    }
}
