/*
 * Checks the shape cropper that takes an image Uri. With MediaStoreTestProvider installed, a PNG
 * registered through addImage is cropped to a square, and the Uri in the result must point at a
 * decodable file. A Uri to a file that was never written must end the activity at once with
 * RESULT_CANCELED. Each activity is built straight from an intent that carries the extras a caller
 * passes.
 */
package com.aldatro.bus.base.support.lib.shapecrop;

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
import android.net.Uri;
import android.os.Looper;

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
public class ShapeCropActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        BaseActivity.sAllActivitys.clear();
        // The provider is installed before every test, ahead of any addImage call that registers a
        // photo.
        MediaStoreTestProvider.install();
    }

    @After
    public void tearDown() {
        BaseActivity.sAllActivitys.clear();
    }

    private static Intent cropIntent(Uri image) {
        // The extras SelectPicPopupWindow.startCrop passes for its square crop.
        return new Intent(RuntimeEnvironment.getApplication(), ShapeCropActivity.class)
                .putExtra(ShapeCropActivity.EXTRA_IMAGE_URI, image)
                .putExtra("aspectX", 117)
                .putExtra("aspectY", 117)
                .putExtra("scale", true);
    }

    @Test
    public void cropsTheSquareBoxAndReturnsTheFilesUri() throws Exception {
        // A 400 by 200 green PNG is written under a DCIM folder in the temporary root and then
        // registered as an image.
        File photo = MediaStoreTestProvider.writePng(new File(storage.getRoot(), "DCIM/wide.png"), 400, 200, 0x00FF00);
        Uri image = MediaStoreTestProvider.addImage(app, photo, "dcim", 1);
        ShapeCropActivity activity = Robolectric.buildActivity(ShapeCropActivity.class, cropIntent(image)).setup().get();

        shadowOf(activity).clickMenuItem(R.id.crop_done);
        // Unlike idleUntil in the other tests, this loop does not fail on timeout; if the activity
        // never finishes, the result-code check below fails instead.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri cropped = shadow.getResultIntent().getParcelableExtra(ShapeCropActivity.EXTRA_CROP_IMAGE_URI);
        // The result Uri is read through getPath, so the test treats it as a file Uri that points
        // at a real path.
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertNotNull(bitmap);
        // The photo's full height (200) fills the square box, cut from the middle of its width.
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        int pixel = bitmap.getPixel(100, 100);
        // The centre of the 200 by 200 output must still be the photo's green.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void anUnreadableImageEndsWithoutAResult() {
        // Uri.fromFile builds a Uri to a file that the test never creates.
        Uri missing = Uri.fromFile(new File(storage.getRoot(), "missing.png"));
        ShapeCropActivity activity = Robolectric.buildActivity(ShapeCropActivity.class, cropIntent(missing)).setup().get();

        // No looper idling is done here, so the test expects the unreadable image to be detected
        // while setup() creates the activity.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
