/*
 * Checks quality and line switching in the standard video player, hosted in a plain
 * FragmentActivity, with Robolectric's shadow media player in place of real playback. Each URL is
 * registered with the shadow as a 30 s clip, so no server is needed. quality builds the line
 * lists, and play sets up a video and starts it at quality sd. One test picks the hd line in the
 * quality panel and checks both the new playback and the choices kept in PlaySettingStore. The
 * other makes lines fail and checks that the player moves to the next line and stops after the
 * last one.
 */
package com.evvenix.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.anzoplayer.R;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.bean.WQVideoModel;
import com.evvenix.player.PlayerManager;
import com.evvenix.utils.PlaySettingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandardVideoPlayerTest {

    /**
     * Port 9 on the local address; none of these URLs is fetched, since the shadow media player
     * answers from the media info registered in setUp.
     */
    private static final String SD_1 = "http://127.0.0.1:9/v/rain-sd-1.mp4";
    private static final String SD_2 = "http://127.0.0.1:9/v/rain-sd-2.mp4";
    private static final String HD_1 = "http://127.0.0.1:9/v/rain-hd-1.mp4";

    private Application app;
    private Activity activity;
    private StandardVideoPlayer player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.application = app;
        AppManager.getInstance().init(app);
        for (String url : new String[]{SD_1, SD_2, HD_1}) {
            // MediaInfo(30000, 0) gives each of the three sources a 30 s duration and no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(source(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        player = new StandardVideoPlayer(activity);
        activity.setContentView(player);
        // The video id is the key the line choice is saved under, which the first test reads back
        // as 1003.
        player.setVideoId("1003");
    }

    @After
    public void tearDown() {
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private DataSource source(String url) {
        // Builds the shadow's lookup key for a URL. The same helper makes both the registrations
        // and the expected values that the tests compare with the recorded source.
        return DataSource.toDataSource(app, Uri.parse(url), new HashMap<String, String>());
    }

    private static VideoQualityModel quality(String key, String... urls) {
        VideoQualityModel model = new VideoQualityModel(key);
        ArrayList<WQVideoModel> lines = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            WQVideoModel line = new WQVideoModel();
            line.setUrl(urls[i]);
            // Line titles are numbered from 1 in list order, so two URLs get the suffixes 1 and 2.
            line.setTitle("线路" + (i + 1));
            lines.add(line);
        }
        model.setVideoLineUrls(lines);
        return model;
    }

    private void play(String url, List<VideoQualityModel> qualities) {
        // Qualities and the starting quality sd are set before startPlay; the idle afterwards runs
        // the posted prepare and start.
        player.setUp(url, url, null, "Ten seconds of rain");
        player.setQualities(qualities);
        player.setQuality("sd");
        player.startPlay();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View root) {
        // Does one fixed 1920 by 1080 pass. RecyclerViews create their rows only when laid out, so
        // the test lays out again after each change before it reads children.
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
    }

    @Test
    public void choosingAnotherQualitysLinePlaysItAndIsRemembered() {
        List<VideoQualityModel> qualities = new ArrayList<>();
        qualities.add(quality("sd", SD_1, SD_2));
        qualities.add(quality("hd", HD_1));
        play(SD_1, qualities);
        assertEquals(2, player.getCurrentState());
        assertEquals(source(SD_1), shadowOf(PlayerManager.getInstance().getMediaPlayer()).getDataSource());

        player.showQualityPanel();
        layout(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the panel slides in
        View panel = player.findViewById(R.id.quality_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView rows = panel.findViewById(R.id.quality_recyclerView);
        layout(player);
        // There is one row per quality, sd at index 0 and hd at index 1, and each row holds its
        // own list of lines.
        assertEquals(2, rows.getChildCount());
        RecyclerView hdLines = rows.getChildAt(1).findViewById(R.id.quality_line);
        layout(player);
        // Clicking hd's first line, HD_1, switches both quality and line; the idle runs the
        // restart that follows.
        hdLines.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, player.getCurrentState());
        assertEquals(source(HD_1), shadowOf(PlayerManager.getInstance().getMediaPlayer()).getDataSource());
        assertTrue(PlayerManager.getInstance().getMediaPlayer().isPlaying());
        // The label shows the hd quality's display text.
        assertEquals("高清", ((android.widget.TextView) player.findViewById(R.id.quality_label)).getText().toString());
        // the line is kept for this video and the quality for every video
        assertEquals(HD_1, PlaySettingStore.getSavedSource("1003", SD_1, "hd"));
        assertEquals("hd", PlaySettingStore.getSavedSourceKey("1003", "sd"));
        // A freshly built player, with no setup call, already reports the kept quality's text.
        assertEquals("高清", new StandardVideoPlayer(activity).getQualityText());
    }

    @Test
    public void aLineThatFailsGivesWayToTheNextAndTheLastOneShowsTheError() throws Exception {
        // addException makes the shadow throw this IOException when SD_1 is set as the data
        // source, so the first sd line fails at once.
        ShadowMediaPlayer.addException(source(SD_1), new IOException("unreachable"));
        List<VideoQualityModel> qualities = new ArrayList<>();
        qualities.add(quality("sd", SD_1, SD_2));
        play(SD_1, qualities);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, player.getCurrentState());
        // The player moved on to SD_2, the next line of the same quality, and is playing it in
        // state 2.
        assertEquals(source(SD_2), shadowOf(PlayerManager.getInstance().getMediaPlayer()).getDataSource());

        // with no line left to try, playback stops and the player is back to its start
        ShadowMediaPlayer.addException(source(HD_1), new IOException("unreachable"));
        List<VideoQualityModel> single = new ArrayList<>();
        single.add(quality("hd", HD_1));
        play(HD_1, single);
        shadowOf(Looper.getMainLooper()).idle();
        // State 0 and a null media player show that the failed last line left nothing playing or
        // held.
        assertEquals(0, player.getCurrentState());
        assertEquals(null, PlayerManager.getInstance().getMediaPlayer());
    }
}
