/*
 * Checks AlbumSubscriptionCache on top of CacheStore. A saved list with one album removed reads
 * back from disk after the store is initialised again, and adding to an empty cache stores the
 * album. Albums are built already marked subscribed and are compared by id, in order.
 */
package com.aldatro.bus.sns.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldatro.bus.cache.CacheStore;
import com.aldatro.bus.sns.bean.AlbumBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumSubscriptionCacheTest {

    private final AlbumSubscriptionCache cache = new AlbumSubscriptionCache();

    @Before
    public void setUp() throws Exception {
        CacheStore.init(RuntimeEnvironment.getApplication(), 20L * 1024 * 1024);
    }

    private static AlbumBean album(String id) {
        AlbumBean album = new AlbumBean();
        album.setId(id);
        album.setIs_subscribed("1");
        return album;
    }

    /**
     * Keeps the list order, so the asserts also check order, not just membership.
     */
    private static List<String> ids(List<AlbumBean> albums) {
        List<String> ids = new ArrayList<>();
        for (AlbumBean album : albums) {
            ids.add(album.getId());
        }
        return ids;
    }

    @Test
    public void followedAlbumsAreReadBackFromDiskAfterTheStoreIsReopened() throws Exception {
        String key = AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY;
        // Starts empty: the key reads as an empty list, not null, since isEmpty is called on it.
        assertTrue(cache.getAlbumList(key).isEmpty());

        cache.saveAlbumList(key, Arrays.asList(album("1"), album("2")));
        cache.removeAlbum(album("1"));
        // Initialising again resets the store, so the list below has to come back from what was
        // written to disk.
        CacheStore.init(RuntimeEnvironment.getApplication(), 20L * 1024 * 1024);

        assertEquals(Arrays.asList("2"), ids(cache.getAlbumList(key)));
    }

    @Test
    public void theFirstFollowIntoAnEmptyCacheIsStored() {
        cache.addAlbum(album("1"));

        assertEquals(Arrays.asList("1"), ids(cache.getAlbumList(AlbumSubscriptionCache.ALBUM_SUBSCRIPTION_KEY)));
    }
}
