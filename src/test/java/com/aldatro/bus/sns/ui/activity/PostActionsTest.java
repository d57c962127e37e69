/*
 * Tests the share sheet of a post's detail page: each test logs in first, because the post's owner
 * decides whether delete is offered, then opens the post through route 0. open waits until the
 * post has loaded and its author's name is shown, since the sheet is built from the loaded post.
 * openSheet clicks the share menu item and waits for the ShareDialog. Effects are then checked
 * against the server: the reports it recorded, the post and feed it now returns, and the
 * favourites list.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.dialog.DeleteDialog;
import com.aldatro.bus.sns.ui.dialog.ShareDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Share, delete, report and favourite a post from its page's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

    /**
     * Also builds an SnsPages, so it owns the server and session that tearDown stops.
     */
    private PostPages pages;

    @Before
    public void setUp() {
        pages = new PostPages();
        // Replaces the registrar installed by SnsPages with one holding only route 0 and route 7,
        // so open's route 0 resolves to DynamicDetailActivity.
        PostPages.registerRoutes(DynamicDetailActivity.class, ImagePagerActivity.class);
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    /**
     * Starts the post through the route registry rather than with a direct intent, so the extras
     * are delivered just as route 0 delivers them.
     */
    private ActivityController<DynamicDetailActivity> open(String contentId) {
        Bundle extras = new Bundle();
        extras.putString("content_id", contentId);
        // openRoute asserts that route 0 started DynamicDetailActivity before returning the
        // intent.
        Intent started = PostPages.openRoute(0, extras, DynamicDetailActivity.class);
        ActivityController<DynamicDetailActivity> controller =
                Robolectric.buildActivity(DynamicDetailActivity.class, started).setup();
        DynamicDetailActivity activity = controller.get();
        // The sheet is built from the loaded post (its owner decides the delete item).
        SnsPages.await(() -> PostPages.find(activity.findViewById(R.id.dynamic_detail_container), R.id.user_name) != null
                && ((TextView) PostPages.find(activity.findViewById(R.id.dynamic_detail_container), R.id.user_name)).getText().length() > 0);
        return controller;
    }

    /**
     * Returns the first added fragment of the type that has a view, or null; the null case lets
     * callers wait for a dialog both to appear and to be dismissed.
     */
    private static <T extends Fragment> T shown(DynamicDetailActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The menu's share item, as the action bar runs it. */
    private static View openSheet(DynamicDetailActivity activity) {
        // Goes through the activity's options-item handling, as a tap on the action bar would.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        SnsPages.await(() -> shown(activity, ShareDialog.class) != null);
        return shown(activity, ShareDialog.class).getView();
    }

    /**
     * Walks all of the server's recorded reports and keeps the last one whose api matches, so the
     * most recent call wins; returns null when there is none.
     */
    private Map<String, String> lastReport(String api) {
        Map<String, String> last = null;
        for (Map<String, String> r : pages.server.state().reports) {
            if (api.equals(r.get("api"))) {
                last = r;
            }
        }
        return last;
    }

    @Test
    public void theShareSheetCopiesTheLinkAndAPlatformShareIsReportedToTheServer() {
        // Logs in as a user who does not own post 1002.
        pages.login("13800000003");
        DynamicDetailActivity activity = open("1002").get();

        View sheet = openSheet(activity);
        assertTrue(sheet.findViewById(R.id.dialog_wechat).isShown());
        assertTrue(sheet.findViewById(R.id.dialog_report).isShown());
        // Not the owner: delete keeps its slot but is not shown.
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.dialog_delete).getVisibility());
        sheet.findViewById(R.id.dialog_copy).performClick();
        // The copy tap dismisses the sheet; the clipboard is checked only after that.
        SnsPages.await(() -> shown(activity, ShareDialog.class) == null);
        ClipboardManager clipboard = (ClipboardManager) pages.app.getSystemService(Context.CLIPBOARD_SERVICE);
        SnsPages.await(() -> clipboard.hasPrimaryClip());
        // The copied link ends with the post's id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/1002"));

        // WeChat is not installed here: the share fails and the outcome goes to the server.
        openSheet(activity).findViewById(R.id.dialog_wechat).performClick();
        // The report is sent asynchronously, so it is polled for.
        SnsPages.await(() -> lastReport("report.shareReport") != null);
        Map<String, String> report = lastReport("report.shareReport");
        assertTrue(report.get("params[target_id]").endsWith("#/detail/1002"));
        assertEquals("1", report.get("params[target_type]"));
        assertEquals("3", report.get("params[from_source]"));
        // is_share is 0 because this share attempt fails.
        assertEquals("0", report.get("params[is_share]"));
    }

    @Test
    public void theOwnerDeletesThePostAndThePageReturnsItAsGone() throws Exception {
        // Logs in as the owner of post 1002, so the delete item is shown.
        pages.login("13800000001");
        DynamicDetailActivity activity = open("1002").get();

        View sheet = openSheet(activity);
        assertTrue(sheet.findViewById(R.id.dialog_delete).isShown());
        sheet.findViewById(R.id.dialog_delete).performClick();
        SnsPages.await(() -> shown(activity, DeleteDialog.class) != null);
        // The right button of DeleteDialog; after it the post is expected to be gone.
        shown(activity, DeleteDialog.class).getView().findViewById(R.id.dialog_button_right).performClick();

        // The page finishes itself once the delete succeeds.
        SnsPages.await(activity::isFinishing);
        assertNull(pages.post("1002"));
        // Tab 1's feed, fetched directly from the server, must no longer include id 1002.
        JSONArray feed = (JSONArray) pages.api("web.getMixtureList", "tabId", "1", "lastMixtureId", "0");
        for (int i = 0; i < feed.size(); i++) {
            assertTrue(feed.getJSONObject(i).getLongValue("id") != 1002);
        }
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The key is present but its value is null; this is the result that returns the post as
        // gone.
        assertTrue(result.getExtras().containsKey("content_info"));
        assertNull(result.getSerializableExtra("content_info"));
    }

    @Test
    public void aReportIsAcknowledgedAndAFavouriteReachesTheServersList() throws Exception {
        pages.login("13800000003");
        DynamicDetailActivity activity = open("1005").get();

        openSheet(activity).findViewById(R.id.dialog_report).performClick();
        // The report toast is asserted without waiting, so it must be shown synchronously on the
        // tap.
        assertEquals(activity.getString(R.string.share_report_accepted), ShadowToast.getTextOfLatestToast());

        openSheet(activity).findViewById(R.id.dialog_collection).performClick();
        // The favourite goes through the server, so its toast is polled for.
        SnsPages.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray favs = (JSONArray) pages.api("userfav.list", "last_id", "0");
        assertNotNull(favs);
        boolean held = false;
        for (int i = 0; i < favs.size(); i++) {
            JSONObject p = favs.getJSONObject(i);
            // Scans the whole list, because the favourite's position is not fixed.
            held |= p.getLongValue("id") == 1005;
        }
        assertTrue(held);
    }
}
