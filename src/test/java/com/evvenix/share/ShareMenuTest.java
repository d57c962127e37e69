/*
 * Checks the share flow in two ways. First, ShareActivity is opened with TITLE, CONTENT and URL
 * extras, and its share sheet is found among the window roots and clicked. Second, ShareManager is
 * used directly on a plain activity, with its action listener or platform callback appending
 * "TYPE:ACTION" strings to results. Those strings are compared as exact lists, so both the order
 * and the presence of a START action count. Under Robolectric, platform shares end in the error
 * actions the tests expect.
 */
package com.evvenix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.evvenix.model.ShareContent;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.res.R;
import com.evvenix.share.interfaces.ShareContentProvider;
import com.evvenix.share.interfaces.ShareEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

    private static final String PAGE_URL = "http://127.0.0.1:8765/page/post-42";

    private Application app;
    /**
     * Filled by the ShareManager listeners and compared whole, so one extra or missing action
     * fails the test.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Work such as showing or dismissing the sheet runs only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The share sheet's root among the windows on screen, or null when it is not showing. */
    private static View shareSheet() {
        // The sheet is its own window, not part of the activity's view tree, so it is looked for
        // among all window roots. isShown skips roots that are still attached but hidden.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.findViewById(R.id.sns_wx_friend_layout) != null) {
                return root;
            }
        }
        return null;
    }

    private ShareActivity sharePost() {
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("TITLE", "A post")
                .putExtra("CONTENT", "Look at this post")
                .putExtra("URL", PAGE_URL);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The sheet appears only after this idle, so callers can look for it straight away.
        idle();
        return activity;
    }

    private ShareManager managerWithListener(Activity activity, final ShareContent content) {
        ShareManager manager = new ShareManager(activity);
        manager.setShareContentProvider(new ShareContentProvider() {
            @Override
            public ShareContent createShareModel(ShareEnum.PlatformType type) {
                return content;
            }
        });
        // Each action is recorded with its platform type, for example "SINA_WEIBO:START".
        manager.setActionListener((action, type) -> results.add(type + ":" + action));
        return manager;
    }

    private static ShareContent page() {
        ShareContent content = new ShareContent();
        content.setTitle("A page");
        content.setText("Read this");
        content.setUrl(PAGE_URL);
        return content;
    }

    @Test
    public void sharingAPostShowsThePlatformsAndCopyLinkPutsTheLinkOnTheClipboard() {
        ShareActivity activity = sharePost();

        View sheet = shareSheet();
        assertNotNull("share menu not showing", sheet);
        // All seven entries must be on screen: five platforms, copy link and more.
        int[] items = {R.id.sns_wx_friend_layout, R.id.sns_wx_moments_layout, R.id.sns_qq_layout,
                R.id.sns_qq_zone_layout, R.id.sns_weibo_layout, R.id.copy_link_layout, R.id.sns_more_layout};
        for (int id : items) {
            assertTrue(sheet.findViewById(id).isShown());
        }

        // Copying the link puts the URL on the clipboard, closes the sheet and finishes the
        // activity. The idle lets the dismissal run.
        sheet.findViewById(R.id.copy_link_layout).performClick();
        idle();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull("menu still showing", shareSheet());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreOpensTheSystemChooserWithTheText() {
        sharePost();

        shareSheet().findViewById(R.id.sns_more_layout).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        // More starts the system chooser wrapping an ACTION_SEND intent. The subject is the title,
        // and the text is the content, a space and the URL.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A post", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look at this post " + PAGE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPlatformShareReachesTheShareSdkAndItsErrorComesBackToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        managerWithListener(activity, page()).share(ShareEnum.PlatformType.SINA_WEIBO);

        // A platform share records START and then ERROR.
        assertEquals(List.of("SINA_WEIBO:START", "SINA_WEIBO:ERROR"), results);
    }

    @Test
    public void weChatWithoutItsClientReportsNoClientWithoutStarting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        managerWithListener(activity, page()).share(ShareEnum.PlatformType.WX_MOMENTS);

        // WeChat moments fails straight away with ERROR_NO_WX_CLIENT, and no START is recorded.
        assertEquals(List.of("WX_MOMENTS:ERROR_NO_WX_CLIENT"), results);
    }

    @Test
    public void aShareWithNoContentReportsEmptyData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The provider returns null content, so the only action is ERROR_EMPTY_SHARE_DATA, again
        // with no START.
        managerWithListener(activity, null).share(ShareEnum.PlatformType.COPY_LINK);

        assertEquals(List.of("COPY_LINK:ERROR_EMPTY_SHARE_DATA"), results);
    }

    @Test
    public void signingInThroughAPlatformReportsTheShareSdkErrorWithNoAccount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ThirdLoginModel> models = new ArrayList<>();
        ShareManager manager = new ShareManager(activity);
        // The platform callback also gets the account model, which is kept in step with the
        // results, one entry per action.
        manager.setPlatformCallback((type, action, model) -> {
            results.add(type + ":" + action);
            models.add(model);
        });

        manager.sharePlatform(ShareEnum.PlatformType.QQ);

        assertEquals(List.of("QQ:START", "QQ:ERROR"), results);
        // Index 1 is the model passed with ERROR, and it must be null; the model passed with START
        // is not checked.
        assertNull(models.get(1));
    }
}
