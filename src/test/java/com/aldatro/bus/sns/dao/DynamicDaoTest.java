package com.aldatro.bus.sns.dao;

import static org.junit.Assert.assertEquals;

import com.aldatro.bus.sns.bean.DynamicBaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.PublishResultBean;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicDaoTest {

    private ApiServer server;
    private final DaoResults results = new DaoResults();
    private final DynamicDao dao = new DynamicDao();

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        dao.setListener(results);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DynamicListBean channel(String tabId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tabId", tabId);
        params.put("lastMixtureId", "0");
        dao.getNewsList(params, 1, false, "test");
        return results.await(1);
    }

    private static List<String> ids(DynamicListBean list) {
        List<String> ids = new ArrayList<>();
        for (DynamicListBean.DataBean item : list.getData()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void homeFeedListsTheChannelsPostsNewestFirst() {
        assertEquals(Arrays.asList("1006", "1005", "1004", "1001"), ids(channel("2")));
    }

    @Test
    public void publishedPostComesFirstInItsChannel() {
        DaoResults.login(server, "13800000003");
        HashMap<String, String> params = new HashMap<>();
        params.put("params[content]", "First light over the harbour");
        params.put("params[tag_id]", "3");
        dao.sendDynamic(params, 2, "test");
        PublishResultBean published = results.await(2);

        DynamicListBean.DataBean first = channel("3").getData().get(0);
        assertEquals(published.getData(), first.getId());
        assertEquals("First light over the harbour", first.getContent());
    }

    @Test
    public void likeCountsOnceAndASecondLikeIsRefused() {
        DaoResults.login(server, "13800000003");
        HashMap<String, String> like = new HashMap<>();
        like.put("likeType", "1");
        like.put("targetId", "1001");
        like.put("targetType", "1");
        dao.userActionDynamic(new HashMap<>(like), 3, false, "test");
        results.await(3);
        dao.getNewsDetail(4, "test", "1001", false);
        DynamicBaseBean detail = results.await(4);
        assertEquals(4, detail.getData().getLike_count());

        dao.userActionDynamic(new HashMap<>(like), 3, false, "test");
        VolleyError again = results.await(3);
        assertEquals("821", again.getmErrorCode());
    }

    @Test
    public void deletedPostCanNoLongerBeOpened() {
        DaoResults.login(server, "13800000002");
        dao.deleteDynamic(5, "test", "1003", false);
        results.await(5);
        dao.getNewsDetail(4, "test", "1003", false);
        VolleyError gone = results.await(4);
        assertEquals("603", gone.getmErrorCode());
    }
}
