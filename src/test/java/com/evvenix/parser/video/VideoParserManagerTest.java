/*
 * Runs the video parse path against a local stub API server. A page URL goes through the Lua parse
 * scripts unpacked from the app's assets, and the result reaches a VideoParserStatusListener as
 * either stream data or an error code. setUp repeats what the app does at start and waits until
 * the remote config that picks the parse mode has arrived. parse records whichever callback fires
 * into the fields and waits for one of them. The last test checks that the script update downloads
 * newer scripts and keeps their version.
 */
package com.evvenix.parser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvenix.base.AppManager;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.ZipUtils;
import com.mirono.LuaHelper;
import com.mirono.LuaParserManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoParserManagerTest {

    private ApiServer server;
    private VideoData parsed;
    /**
     * JUnit builds a new test instance for each test, so parsed and errorCode start null in every
     * test.
     */
    private Integer errorCode;

    @Before
    public void setUp() throws Exception {
        // Started first, so the config fetch and every parse have a server to reach; tearDown
        // stops it.
        server = ApiTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        LuaHelper.getInstance().init(app);
        // the default scripts, unpacked into the files folder as at the app's start
        String dir = app.getFilesDir().getAbsolutePath() + "/";
        assertTrue(AssetCopier.copy(app, LuaParserManage.DEFAULT_LUA_PARSER, dir + LuaParserManage.DEFAULT_LUA_PARSER));
        ZipUtils.unzip(dir + LuaParserManage.DEFAULT_LUA_PARSER, dir);
        // the parse mode comes from the server's remote config, read afresh as at a new start
        Field self = UcmManager.class.getDeclaredField("sSelf");
        self.setAccessible(true);
        self.set(null, null);
        UcmManager.getInstance().init(app);
        // Waits until the f_config_video_parser key has a non-empty value, so the parse mode is
        // known before any test parses.
        assertTrue(ApiTestSupport.await(() -> !UcmManager.getInstance().getConfig("f_config_video_parser").isEmpty()));
    }

    @After
    public void tearDown() {
        VideoParserManager.getInstance().destroy();
        server.stop();
    }

    private void parse(String url) {
        VideoParserManager.getInstance().parser(url, new VideoParserStatusListener() {
            @Override
            public void error(int code, String msg) {
                errorCode = code;
            }

            @Override
            public void parserVideoData(VideoData videoUrls) {
                parsed = videoUrls;
            }
        });
        // Waits for either callback; if await gives up before one arrives, the assertion fails
        // instead of the test hanging.
        assertTrue(ApiTestSupport.await(() -> parsed != null || errorCode != null));
    }

    @Test
    public void aVideoPageIsParsedByTheLuaScriptIntoStreamsByQuality() {
        parse(server.baseUrl() + "page/video-1003");

        assertNull(errorCode);
        List<VideoQualityModel> qualities = parsed.getList();
        // Two qualities are expected, sd before hd, each with a first line whose URL points at a
        // file on the stub server.
        assertEquals(2, qualities.size());
        assertEquals("sd", qualities.get(0).getQuality());
        assertEquals(server.baseUrl() + "file/video-1003-sd.mp4", qualities.get(0).getVideoLineUrls().get(0).getUrl());
        assertEquals("线路1", qualities.get(0).getVideoLineUrls().get(0).getTitle());
        assertEquals("hd", qualities.get(1).getQuality());
        assertEquals(server.baseUrl() + "file/video-1003.mp4", qualities.get(1).getVideoLineUrls().get(0).getUrl());
        assertTrue(VideoParserManager.isInvalid(parsed));
    }

    @Test
    public void aPageWithoutVideoOrAnUnreachableUrlReachesTheFailureCallback() {
        parse(server.baseUrl() + "page/news-1001");
        assertNull(parsed);
        assertEquals(VideoStatus.CODE_ONE, (int) errorCode);

        // Cleared so the second wait needs a fresh error; parsed is still null from the first
        // parse.
        errorCode = null;
        String unreachable = server.baseUrl() + "page/gone";
        // With the server stopped the URL is unreachable, and the result is the same CODE_ONE as
        // for a page without video. A new server is started afterwards so tearDown has one to
        // stop.
        server.stop();
        parse(unreachable);
        assertNull(parsed);
        assertEquals(VideoStatus.CODE_ONE, (int) errorCode);
        server = ApiTestSupport.start();
    }

    /** The script check takes the server's newer scripts: downloaded, unpacked, and their version kept. */
    @Test
    public void newerParseScriptsAreDownloadedAndTheirVersionKept() {
        java.io.File script = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "main.lua");
        // The delete must succeed, which shows that setUp's unpacking put main.lua there; the kept
        // version starts at 0.
        assertTrue(script.delete());
        assertEquals("0", LuaParserManage.getInstance().getLuaVer());

        LuaParserManage.getInstance().checkLuaVideoParser("test");

        // The update runs asynchronously, so the test waits for the kept version to become 1 and
        // then checks that main.lua is back with content.
        assertTrue(ApiTestSupport.await(() -> "1".equals(LuaParserManage.getInstance().getLuaVer())));
        assertTrue(script.length() > 0);
    }
}
