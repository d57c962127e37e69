/*
 * Loads the find list twice through fresh FindDataManager instances that share one listener,
 * collecting each delivered list in a test field. setUp initialises AppManager and CacheStore, and
 * the manager writes its copy under the key "FindDataManager.key". The first load delivers before
 * getFindData returns, then the test waits for the cache entry. The second load is expected to
 * deliver two lists that start with the same section name.
 */
package com.evvenix.evvenix_find_center.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aldatro.bus.cache.CacheStore;
import com.evvenix.base.AppManager;
import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The find list is the bundled find/findCenterConfig.json; a cached copy is shown first on later loads. */
@RunWith(RobolectricTestRunner.class)
public class FindDataManagerTest {

    private final List<List<FindBean>> lists = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        CacheStore.init(app, 1024 * 1024);
    }

    private FindDataManager manager() {
        FindDataManager manager = new FindDataManager();
        manager.setDataFetchedListener(new FindDataManager.DataFetchedListener() {
            @Override
            public void onFindDataFetched(List<FindBean> data) {
                lists.add(data);
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError("find list failed", error);
            }
        });
        return manager;
    }

    @Test
    public void findListLoadsAndComesFromTheCacheOnTheNextLoad() {
        manager().getFindData();
        // There is no wait before this assert, because the first list has already arrived when
        // getFindData returns.
        assertEquals(1, lists.size());
        assertEquals(2, lists.get(0).size());
        assertEquals("工具", lists.get(0).get(0).getName());
        assertEquals(2, lists.get(0).get(0).getTools().size());
        assertTrue(ApiTestSupport.await(() -> CacheStore.contains("FindDataManager.key")));

        lists.clear();
        manager().getFindData();
        // The second load delivers twice: the cached copy and then the list itself. The assertion
        // below makes the two agree on the first section name.
        assertTrue(ApiTestSupport.await(() -> lists.size() == 2));
        assertEquals(lists.get(1).get(0).getName(), lists.get(0).get(0).getName());
    }
}
