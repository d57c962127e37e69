/*
 * Plays a local file through the video player activity, using Robolectric's shadow media player in
 * place of real decoding. setUp writes a small file, turns it into a file URI and registers that
 * URI with the shadow as a 60 s clip. tearDown releases the player singleton and clears the
 * shadow's registrations so no test inherits them. The test reads the player's state numbers: 2
 * while playing, 5 when paused, and 0 after release.
 */
package com.evvenix.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.evvenix.anzoplayer.R;
import com.evvenix.base.AppContext;
import com.evvenix.base.AppManager;
import com.evvenix.player.PlayerManager;
import com.evvenix.player.video.StandardVideoLocalPlayer;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerLocalTest {

    private Application app;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static application field is set by hand before AppManager.init, so code that reads
        // it sees the test application.
        AppContext.application = app;
        AppManager.getInstance().init(app);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 2048 zero bytes are enough, because the shadow media player does not decode the
            // file; it works from the media info registered for its data source.
            out.write(new byte[2048]);
        }
        url = Uri.fromFile(clip).toString();
        // the shadowed media player knows the file as a 60 s video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), new HashMap<String, String>()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        PlayerManager.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void aLocalFilePlaysPausesResumesAndIsReleasedOnBack() {
        Intent intent = new Intent(app, VideoPlayerLocal.class)
                .putExtra("url", url).putExtra("title", "My clip").putExtra("itemid", "7");
        ActivityController<VideoPlayerLocal> controller = Robolectric.buildActivity(VideoPlayerLocal.class, intent).setup();
        VideoPlayerLocal activity = controller.get();
        StandardVideoLocalPlayer player = activity.findViewById(R.id.local_player);
        // Idling the main looper lets the posted prepare and start run, so the player has reached
        // state 2 before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        MediaPlayer media = PlayerManager.getInstance().getMediaPlayer();
        // The media player received exactly the file URI passed in the url extra, with an empty
        // header map.
        assertEquals(DataSource.toDataSource(app, Uri.parse(url), new HashMap<String, String>()), shadowOf(media).getDataSource());
        assertEquals(2, player.getCurrentState());
        assertTrue(media.isPlaying());
        assertEquals("My clip", ((android.widget.TextView) player.findViewById(R.id.title)).getText().toString());

        // The same play button toggles playback: this click pauses, taking the state to 5, and the
        // second click below resumes to 2.
        player.findViewById(R.id.right_play).performClick();
        assertEquals(5, player.getCurrentState());
        assertFalse(media.isPlaying());

        // the page going to the background leaves a video the user paused alone
        controller.pause().resume();
        assertEquals(5, player.getCurrentState());

        player.findViewById(R.id.right_play).performClick();
        assertEquals(2, player.getCurrentState());
        assertTrue(media.isPlaying());

        // Back finishes the activity and releases the shared media player right away, leaving the
        // manager with none and the player at state 0.
        player.getBackButton().performClick();
        assertTrue(activity.isFinishing());
        assertNull(PlayerManager.getInstance().getMediaPlayer());
        assertEquals(0, player.getCurrentState());
    }
}
