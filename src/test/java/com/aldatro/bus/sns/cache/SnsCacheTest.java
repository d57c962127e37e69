/*
 * Checks that the first-follow-album flag is consumed once: the first call returns true and the
 * next false even on a new SnsCache, so the flag is kept in the CacheStore set up in setUp, not in
 * the instance.
 */
package com.aldatro.bus.sns.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatro.bus.cache.CacheStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnsCacheTest {

    @Before
    public void setUp() throws Exception {
        CacheStore.init(RuntimeEnvironment.getApplication(), 20L * 1024 * 1024);
    }

    @Test
    public void followAlbumTipShowsOnlyTheFirstTime() {
        assertTrue(new SnsCache().consumeFirstFollowAlbum());
        assertFalse(new SnsCache().consumeFirstFollowAlbum());
    }
}
