/*
 * Follows a picture pick through three screens. An activity opens SelectPicPopupWindow by class
 * name, and the pick button starts a gallery ACTION_PICK. The test feeds back a media-store Uri as
 * the gallery's result, and the popup then starts PhotoCropActivity with a circle mask. The
 * cropper's result is handed back to the popup, which must finish with the cropped file's path.
 * Robolectric starts no activity by itself, so each step builds the next screen from the intent
 * the previous one recorded, and receiveResult plays back each reply.
 */
package com.aldatro.bus.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldatro.bus.base.R;
import com.aldatro.bus.base.support.component.imagecrop.ImageCropHelper;
import com.aldatro.bus.base.support.component.imagecrop.PhotoCropActivity;
import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.support.lib.album.MediaStoreTestProvider;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;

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
public class SelectPicPopupWindowTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;
    /**
     * Records whether this test created the image folder, so that tearDown removes only a folder
     * it made and leaves one that already existed.
     */
    private boolean madeImageDirectory;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        BaseActivity.sAllActivitys.clear();
        MediaStoreTestProvider.install();
        // The app's start (BaseApplication.createDirectories) makes the image folder the picked
        // photo is copied into.
        File imageDirectory = new File(AppConstants.imagePath);
        // mkdirs runs only when the folder is missing, because the && stops early once exists() is
        // true.
        madeImageDirectory = !imageDirectory.exists() && imageDirectory.mkdirs();
    }

    @After
    public void tearDown() {
        BaseActivity.sAllActivitys.clear();
        // The temporary crop file is removed so the next test starts without it; delete just
        // returns false if the file is absent.
        new File(ImageCropHelper.TEMP_IMAGE_PATH).delete();
        if (madeImageDirectory) {
            // File.delete removes a directory only when it is empty, so a folder that still holds
            // files stays in place.
            new File(AppConstants.imagePath).delete();
        }
    }

    /**
     * Works like the helper in the photo crop test, but it takes a Callable so the test can pass a
     * lambda or a method reference.
     */
    private static void idleUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void picksAPhotoFromTheGalleryCropsItAndReturnsTheFile() throws Exception {
        File photo = MediaStoreTestProvider.writePng(new File(storage.getRoot(), "DCIM/p.png"), 300, 200, 0xFF0000);
        Uri photoUri = MediaStoreTestProvider.addImage(app, photo, "dcim", 1);

        // Opened by class name, as the web page opens it.
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The popup is asked for a result with request code 9.
        ActivityLauncher.startActivityForResult(page, "com.aldatro.bus.base.ui.activity.SelectPicPopupWindow",
                new Bundle(), 9);
        Intent popupIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, popupIntent).setup().get();

        popup.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());

        // receiveResult matches the reply to the gallery request by that intent, and delivers the
        // picked Uri as the gallery's answer.
        shadowOf(popup).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photoUri));
        ShadowActivity.IntentForResult crop = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so an intent without a mask extra fails this check.
        assertEquals(PhotoCropActivity.MASK_TYPE_CIRCLE, crop.intent.getIntExtra(PhotoCropActivity.EXTRA_MASK_TYPE, 0));

        final PhotoCropActivity cropper = Robolectric.buildActivity(PhotoCropActivity.class, crop.intent).setup().get();
        final FrameLayout root = (FrameLayout) cropper.findViewById(R.id.rootLayout);
        idleUntil("the photo to load", () -> ((ImageView) root.getChildAt(0)).getDrawable() != null);
        shadowOf(cropper).clickMenuItem(R.id.crop_done);
        idleUntil("the crop to be written", cropper::isFinishing);
        // The cropper's own result code and intent are passed back to the popup as the reply to
        // its crop request.
        shadowOf(popup).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());

        assertTrue(popup.isFinishing());
        // The popup must finish with result code 1.
        assertEquals(1, shadowOf(popup).getResultCode());
        String path = shadowOf(popup).getResultIntent().getStringExtra(PhotoCropActivity.EXTRA_IMAGE_URL);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull(cropped);
        // No size given: a square box as large as the screen allows.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // The exact size depends on the screen, so only a lower bound is checked after the
        // squareness check.
        assertTrue(cropped.getWidth() > 100);
    }
}
