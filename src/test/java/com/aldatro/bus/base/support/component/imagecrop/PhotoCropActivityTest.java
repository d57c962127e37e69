/*
 * Drives the photo crop screen end to end under Robolectric with native graphics. A launcher
 * activity starts the cropper through PhotoCropActivity.start, and the captured intent opens the
 * cropper. The test waits for the photo to appear, presses the done menu item and decodes the file
 * that the result intent names. The cropper loads and writes on its own schedule, so idleUntil
 * alternates draining the main looper with short sleeps until a condition holds or ten seconds
 * pass. Each test writes its source PNG into a TemporaryFolder and clears the shared activity list
 * before and after it runs.
 */
package com.aldatro.bus.base.support.component.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldatro.bus.base.R;
import com.evvenix.base.AppManager;
import com.evvenix.support.lib.album.MediaStoreTestProvider;
import com.evvenix.ui.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every source photo
     * lives only for one test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app manager is initialised before any activity is built, because the activities
        // under test are created right after setUp returns.
        AppManager.getInstance().init(app);
        // sAllActivitys is static, so activities built by an earlier test would otherwise still be
        // listed here.
        BaseActivity.sAllActivitys.clear();
    }

    @After
    public void tearDown() {
        BaseActivity.sAllActivitys.clear();
    }

    /** Runs the main looper until the condition holds, letting AsyncTask threads finish. */
    static void idleUntil(String what, Condition condition) throws InterruptedException {
        // The ten-second limit makes a hung load fail with the name of the wait instead of
        // blocking the run.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every task queued on the main looper, which delivers work posted back
            // from other threads; the sleep below gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * A single-method callback, so that the helpers can pass an anonymous class naming what they
     * wait for.
     */
    interface Condition {
        boolean holds();
    }

    private Intent startFromLauncher(String path, int width, int height, int mask, int from) {
        // setup() takes the launcher through create, start and resume, so its shadow records the
        // activity it starts for a result.
        BaseActivity launcher = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PhotoCropActivity.start(launcher, path, width, height, mask, from);
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        // The start helper must ask for a result with request code 3.
        assertEquals(3, started.requestCode);
        return started.intent;
    }

    private static PhotoCropActivity openAndLoad(Intent intent) throws InterruptedException {
        final PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        // The first child of the root layout is cast to an ImageView; a non-null drawable there
        // means the photo has been decoded and shown.
        final FrameLayout root = (FrameLayout) activity.findViewById(R.id.rootLayout);
        idleUntil("the photo to load", new Condition() {
            @Override
            public boolean holds() {
                return ((ImageView) root.getChildAt(0)).getDrawable() != null;
            }
        });
        return activity;
    }

    private static Bitmap cropAndDecode(final PhotoCropActivity activity, int from) throws InterruptedException {
        // Pressing done starts the crop, and finishing the activity is the only sign the file has
        // been written, so the wait below polls isFinishing.
        shadowOf(activity).clickMenuItem(R.id.crop_done);
        idleUntil("the crop to be written", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The from value given at start must come back unchanged; the -1 default makes a missing
        // extra fail the check.
        assertEquals(from, shadow.getResultIntent().getIntExtra(PhotoCropActivity.EXTRA_FROM_WHERE, -1));
        String path = shadow.getResultIntent().getStringExtra(PhotoCropActivity.EXTRA_IMAGE_URL);
        assertTrue(new File(path).isFile());
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull(cropped);
        return cropped;
    }

    private static void assertReddish(int pixel) {
        // Ranges are checked rather than one exact colour, so small channel shifts from scaling
        // still pass.
        assertTrue("pixel " + Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void cropsTheBoxOfTheGivenSizeOutOfThePhoto() throws Exception {
        // A 200 by 100 photo is cropped with an 80 by 60 rectangular box and from value 7, so the
        // output must be exactly 80 by 60 with a red centre at (40, 30).
        File photo = MediaStoreTestProvider.writePng(storage.newFile("photo.png"), 200, 100, 0xFF0000);
        PhotoCropActivity activity = openAndLoad(
                startFromLauncher(photo.getPath(), 80, 60, PhotoCropActivity.MASK_TYPE_RECT, 7));

        Bitmap cropped = cropAndDecode(activity, 7);
        assertEquals(80, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
        assertReddish(cropped.getPixel(40, 30));
    }

    @Test
    public void withMinAndMaxSizesCropsAtThePhotosResolutionWithinThem() throws Exception {
        File photo = MediaStoreTestProvider.writePng(storage.newFile("large.png"), 2000, 1500, 0xFF0000);
        // Width and height are 0 here, and the size limits are added to the captured intent before
        // the cropper is built from it.
        Intent intent = startFromLauncher(photo.getPath(), 0, 0, PhotoCropActivity.MASK_TYPE_CIRCLE, 0);
        intent.putExtra(PhotoCropActivity.EXTRA_IMAGE_MIN_SIZE, 100);
        intent.putExtra(PhotoCropActivity.EXTRA_IMAGE_MAX_SIZE, 300);
        PhotoCropActivity activity = openAndLoad(intent);

        // The box maps to far more than 300 photo pixels, so the square output is capped at 300.
        Bitmap cropped = cropAndDecode(activity, 0);
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        // The point (150, 150) is the centre of the 300 by 300 output.
        assertReddish(cropped.getPixel(150, 150));
    }
}
