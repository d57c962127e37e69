/*
 * Checks the full-screen image pager opened by route 7 with a list of image addresses. Paging
 * updates the one-based counter and each page shown fetches its full image into the cache. A
 * launch with no images closes, and a restored page past the list falls back to the first. Saving
 * the shown picture reports success or failure, and a pager destroyed soon after opening is not
 * left registered on the EventBus. The images come from the PostPages test server, and
 * AppConstants.cachePath points at a temporary folder during each test and is restored afterwards.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.ViewHDImageFragment;
import com.evvenix.AppConstants;
import com.evvenix.bean.UrlsBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PostPages pages;
    /**
     * The global cache path as it was before the test, put back in tearDown.
     */
    private String cachePath;

    @Before
    public void setUp() throws Exception {
        pages = new PostPages();
        PostPages.registerRoutes(DynamicDetailActivity.class, ImagePagerActivity.class);
        // The pager keeps the images it fetched under the app's cache path.
        cachePath = AppConstants.cachePath;
        // Each test gets its own empty cache folder, so no image counts as cached from an earlier
        // test.
        AppConstants.cachePath = folder.newFolder("cache").getAbsolutePath() + "/";
    }

    @After
    public void tearDown() {
        AppConstants.cachePath = cachePath;
        pages.stop();
    }

    private ArrayList<UrlsBean> images() {
        ArrayList<UrlsBean> urls = new ArrayList<>();
        // Two images of post 1002 and one album image, each with the same address for its full and
        // its small size.
        for (String name : new String[]{"post-1002-1.png", "post-1002-2.png", "album-1.png"}) {
            UrlsBean url = new UrlsBean();
            url.setUrl(pages.server.baseUrl() + "file/" + name);
            url.setUrlSmall(pages.server.baseUrl() + "file/" + name);
            urls.add(url);
        }
        return urls;
    }

    @Test
    public void route7OpensAtTheGivenImageAndPagesThroughThemAll() {
        ArrayList<UrlsBean> urls = images();
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("key_urls", urls);
        extras.putInt("key_current_pos", 1);
        Intent started = PostPages.openRoute(7, extras, ImagePagerActivity.class);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, started).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.img_pager);
        TextView number = (TextView) activity.findViewById(R.id.page_num);
        assertEquals(3, pager.getAdapter().getCount());
        // key_current_pos 1 opens the second page, and the counter is one-based, so it reads 2/3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", number.getText().toString());
        // The page shown fetches its full image into the cache.
        SnsPages.await(() -> ViewHDImageFragment.isCached(urls.get(1).getUrl()));

        // Changing the page updates the counter straight away, before the new page's fetch is
        // awaited.
        pager.setCurrentItem(2);
        assertEquals("3/3", number.getText().toString());
        SnsPages.await(() -> ViewHDImageFragment.isCached(urls.get(2).getUrl()));
        pager.setCurrentItem(0);
        assertEquals("1/3", number.getText().toString());
        SnsPages.await(() -> ViewHDImageFragment.isCached(urls.get(0).getUrl()));
    }

    @Test
    public void withoutImagesItClosesAndARestoredPageBeyondTheImagesShowsTheFirst() {
        ImagePagerActivity empty = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)).setup().get();
        // Without key_urls the activity finishes during setup.
        assertTrue(empty.isFinishing());

        // the saved page was one of the posts loaded after launch; the intent only has three
        ArrayList<UrlsBean> urls = images();
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("key_urls", urls);
        Bundle saved = new Bundle();
        // 5 is past the last index, 2, of three images, so the pager falls back to the first page
        // and shows 1/3.
        saved.putInt("state_current_page_position", 5);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class,
                PostPages.openRoute(7, extras, ImagePagerActivity.class)).setup(saved).get();
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.page_num)).getText().toString());
        // the page shown and the one beside it fetch their pictures
        SnsPages.await(() -> ViewHDImageFragment.isCached(urls.get(0).getUrl()) && ViewHDImageFragment.isCached(urls.get(1).getUrl()));
    }

    @Test
    public void savingThePictureShownTellsWhetherItReachedTheAlbum() throws Exception {
        ArrayList<UrlsBean> urls = images();
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("key_urls", urls);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class,
                PostPages.openRoute(7, extras, ImagePagerActivity.class)).setup().get();
        // The first pictures must be cached before saving, so the save has an image to write.
        SnsPages.await(() -> ViewHDImageFragment.isCached(urls.get(0).getUrl()) && ViewHDImageFragment.isCached(urls.get(1).getUrl()));

        activity.findViewById(R.id.save_img_layout).performClick();
        SnsPages.await(() -> "已保存至手机相册".equals(ShadowToast.getTextOfLatestToast()));
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] saved = album.listFiles();
        // Exactly one file must land in the public Pictures folder.
        assertEquals(1, saved.length);

        // the album can't be written: a file stands where its folder should be
        saved[0].delete();
        album.delete();
        // With a plain file at the folder's path the next save cannot write there, so the latest
        // toast must become download_failed.
        assertTrue(album.createNewFile());
        activity.findViewById(R.id.save_img_layout).performClick();
        String failed = activity.getString(R.string.download_failed);
        SnsPages.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPagerClosedWithinItsFirstSecondStaysOffTheEventBus() {
        ArrayList<UrlsBean> urls = images();
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("key_urls", urls);
        ActivityController<ImagePagerActivity> pager = Robolectric.buildActivity(ImagePagerActivity.class,
                PostPages.openRoute(7, extras, ImagePagerActivity.class)).setup();
        SnsPages.await(() -> ViewHDImageFragment.isCached(urls.get(0).getUrl()) && ViewHDImageFragment.isCached(urls.get(1).getUrl()));
        // The pager is paused, stopped and destroyed in one chain, straight after its first images
        // load.
        pager.pause().stop().destroy();
        // Advances the main looper by two seconds, so anything posted with a delay within that
        // span runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After that, the destroyed activity must not be a subscriber.
        assertFalse(EventBus.getDefault().isRegistered(pager.get()));
    }
}
