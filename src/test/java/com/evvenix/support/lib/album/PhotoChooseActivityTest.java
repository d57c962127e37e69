/*
 * Drives PhotoChooseActivity over a media store filled in setUp. It holds three real PNGs in two
 * folders, plus one row whose file does not exist, with date_added values from 100 to 400. Each
 * test starts the activity with different extras, taps grid tiles through the adapter's views, and
 * presses the finish button. The result or toast is then read through Robolectric's shadows. setUp
 * also resets AppManager and the BaseActivity stack, and tearDown clears the stack again, so
 * activities from one test do not remain for the next.
 */
package com.evvenix.support.lib.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvenix.base.AppManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooseActivityTest {

    /**
     * Holds the PNG files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;
    private File dcimOld;
    private File dcimNew;
    private File download;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        // Cleared so activities registered by earlier tests do not stay on the shared static
        // stack.
        BaseActivity.sAllActivitys.clear();
        MediaStoreTestProvider.install();
        dcimOld = MediaStoreTestProvider.writePng(new File(storage.getRoot(), "DCIM/a.png"), 40, 30, 0xFF0000);
        dcimNew = MediaStoreTestProvider.writePng(new File(storage.getRoot(), "DCIM/b.png"), 30, 40, 0x00FF00);
        download = MediaStoreTestProvider.writePng(new File(storage.getRoot(), "Download/c.png"), 20, 20, 0x0000FF);
        // The dates give a newest-first order of dcimNew (300), download (200) and dcimOld (100).
        // The missing file at 400 is the newest row of all but never appears as a tile.
        MediaStoreTestProvider.addImage(app, dcimOld, "dcim", 100);
        MediaStoreTestProvider.addImage(app, download, "download", 200);
        MediaStoreTestProvider.addImage(app, dcimNew, "dcim", 300);
        // A row whose file was deleted behind the media store's back.
        MediaStoreTestProvider.addImage(app, new File(storage.getRoot(), "DCIM/gone.png"), "dcim", 400);
    }

    @After
    public void tearDown() {
        BaseActivity.sAllActivitys.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickTile(GridView grid, int position) {
        // Asks the adapter for the tile at this position with no view to reuse, and clicks its
        // image. idle then runs whatever the click posted to the main looper.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.image).performClick();
        idle();
    }

    private static String countText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.photo_count)).getText().toString();
    }

    @Test
    public void choosesUpToTheMaximumAndReturnsTheirPaths() {
        Intent intent = new Intent(app, PhotoChooseActivity.class).putExtra(PhotoChooseActivity.EXTRA_MAX_PIC, 2);
        PhotoChooseActivity activity = Robolectric.buildActivity(PhotoChooseActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The camera tile, then the three images that exist, newest first.
        assertEquals(4, grid.getAdapter().getCount());
        // The counter reads chosen over maximum, so an EXTRA_MAX_PIC of 2 shows 0/2 at the start.
        assertEquals("0/2", countText(activity));

        // Tile 0 is the camera, so tile 1 is dcimNew and tile 3 is dcimOld. The third pick, tile
        // 2, is refused with a toast and the count stays at 2/2.
        clickTile(grid, 1);
        clickTile(grid, 3);
        assertEquals("2/2", countText(activity));
        clickTile(grid, 2);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", countText(activity));

        activity.findViewById(R.id.photo_finish).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The paths come back under image_path_array in the order they were picked, not in grid
        // order.
        assertEquals(Arrays.asList(dcimNew.getAbsolutePath(), dcimOld.getAbsolutePath()),
                shadow.getResultIntent().getStringArrayListExtra("image_path_array"));
    }

    @Test
    public void opensOneFolderWithoutTheCameraTile() {
        // pos 1 selects the second folder. DCIM's newest row is 400 and Download's is 200, so the
        // second folder is Download, which holds a single image.
        Intent intent = new Intent(app, PhotoChooseActivity.class).putExtra("pos", 1);
        PhotoChooseActivity activity = Robolectric.buildActivity(PhotoChooseActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        // Folders come in the order of their newest image: DCIM, then Download.
        assertEquals(1, adapter.getCount());
        clickTile(grid, 0);

        activity.findViewById(R.id.photo_finish).performClick();
        assertEquals(Arrays.asList(download.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("image_path_array"));
    }

    @Test
    public void externalCallerMustPickTheFullCount() {
        Intent intent = new Intent(app, PhotoChooseActivity.class)
                .putExtra(PhotoChooseActivity.EXTRA_MAX_PIC, 2)
                .putExtra("from", true);
        PhotoChooseActivity activity = Robolectric.buildActivity(PhotoChooseActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // With from set there is no camera tile, leaving just the three images that exist.
        assertEquals(3, grid.getAdapter().getCount());
        clickTile(grid, 0);

        activity.findViewById(R.id.photo_finish).performClick();
        // One pick out of the two required, so finishing is refused with a toast and the activity
        // stays open.
        assertEquals("至少需要选择2张才能上传", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
