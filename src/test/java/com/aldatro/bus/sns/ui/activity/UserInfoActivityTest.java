/*
 * Drives the user's own profile screen under Robolectric against the stub server that SnsPages
 * starts. Each test opens the screen through open() with a UserCenterBean extra. It then clicks a
 * row, finds the dialog that row shows as the first fragment of the support fragment manager,
 * edits it and confirms. Each change is then checked in several places: the screen's text, the
 * server's record read back through pages.api, and the session's copy or the activity's result
 * code. setUp builds a fresh SnsPages for every test and tearDown stops it, so no server state
 * carries from one test to the next.
 */
package com.aldatro.bus.sns.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.bus.base.support.component.imagecrop.PhotoCropActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.UserCenterBean;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** The own profile info screen with the signature dialog, as the user page opens it (request 104). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * Holds the stub server, the application and the session for one test; its api() reads the
     * server's record directly, which confirms that a save really reached the server.
     */
    private SnsPages pages;

    @Before
    public void setUp() {
        pages = new SnsPages();
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    /**
     * Builds the screen with a profile whose id, nickname and sex are fixed and whose signature
     * varies; setup() runs create, start and resume, so the rows are filled before the test reads
     * them.
     */
    private UserInfoActivity open(String signature) {
        UserCenterBean info = new UserCenterBean();
        info.setUser_id("10002");
        info.setNickname("Bob");
        // Sex 1 is shown as 男 on the sex row, as the first test asserts; the dialog's female
        // choice later stores 2.
        info.setSex(1);
        info.setSignature(signature);
        Intent intent = new Intent(pages.app, UserInfoActivity.class).putExtra("user_info", info);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    /** The signature dialog saves the new text on the server and the screen answers RESULT_OK. */
    @Test
    public void signatureDialogSaves() throws Exception {
        pages.login("13800000002");
        UserInfoActivity activity = open("Videos mostly");
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.user_info_nickname)).getText().toString());
        assertEquals("男", ((TextView) activity.findViewById(R.id.user_info_sex)).getText().toString());

        activity.findViewById(R.id.user_info_sign_layout).performClick();
        // The dialog is a fragment whose view exists only after the click's transaction runs, so
        // the test waits for both the fragment and its view.
        SnsPages.await(() -> activity.getSupportFragmentManager().getFragments().size() > 0
                && activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View dialog = activity.getSupportFragmentManager().getFragments().get(0).getView();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        assertEquals("Videos mostly", edit.getText().toString());
        // The newline is dropped, leaving the 14 characters of "Rainand rivers", and the counter
        // shows the room left under the 40-character limit: 40 - 14 = 26.
        edit.setText("Rain\nand rivers");
        assertEquals("26", ((TextView) dialog.findViewById(R.id.dialog_edit_count)).getText().toString());
        dialog.findViewById(R.id.dialog_action_layout).performClick();

        // The toast is the only sign that the server call finished, so every check below comes
        // after it; the signature row shows the text without its line break.
        SnsPages.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Rainand rivers", ((TextView) activity.findViewById(R.id.user_info_signature)).getText().toString());
        JSONObject bob = (JSONObject) pages.api("user.getotheruserinfo", "params[user_id]", "10002");
        assertEquals("Rainand rivers", bob.getString("signature"));
        // RESULT_OK is set only on a successful save; the second test sees RESULT_CANCELED when
        // the server refuses.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** Over 40 characters the save is disabled; logged out the server refuses and the dialog stays. */
    @Test
    public void signatureOverLimitOrLoggedOutIsNotSaved() throws Exception {
        // Not logged in here, so the server refuses the save; an empty signature shows the
        // placeholder string user_info_sign instead of blank text.
        UserInfoActivity activity = open("");
        assertEquals(activity.getString(R.string.user_info_sign),
                ((TextView) activity.findViewById(R.id.user_info_signature)).getText().toString());
        activity.findViewById(R.id.user_info_sign_layout).performClick();
        SnsPages.await(() -> activity.getSupportFragmentManager().getFragments().size() > 0
                && activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View dialog = activity.getSupportFragmentManager().getFragments().get(0).getView();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        // 41 characters make the counter 40 - 41 = -1 and disable the confirm row, so text over
        // the limit cannot be sent.
        edit.setText("12345678901234567890123456789012345678901");
        assertEquals("-1", ((TextView) dialog.findViewById(R.id.dialog_edit_count)).getText().toString());
        assertEquals(false, dialog.findViewById(R.id.dialog_action_layout).isEnabled());

        edit.setText("short");
        dialog.findViewById(R.id.dialog_action_layout).performClick();
        // Any toast counts as the answer, because only the refusal matters; the dialog stays as
        // the single fragment and the result code stays RESULT_CANCELED.
        SnsPages.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    /**
     * The same wait as in the first two tests: returns the view of the first fragment once it
     * exists.
     */
    private static View dialogOf(UserInfoActivity activity) {
        SnsPages.await(() -> activity.getSupportFragmentManager().getFragments().size() > 0
                && activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The personal page's profile: nickname and sex changed through their dialogs are saved and shown. */
    @Test
    public void nicknameAndSexRowsSaveThroughTheirDialogs() throws Exception {
        pages.login("13800000002");
        UserInfoActivity activity = open("Videos mostly");

        activity.findViewById(R.id.user_info_nickname_layout).performClick();
        View nickname = dialogOf(activity);
        ((EditText) nickname.findViewById(R.id.dialog_edit)).setText("Bobby");
        nickname.findViewById(R.id.dialog_action_layout).performClick();
        // The nickname dialog is gone once its save has finished, so waiting for an empty fragment
        // list orders that save before the sex row opens; otherwise dialogOf could return the old
        // dialog.
        SnsPages.await(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("Bobby", ((TextView) activity.findViewById(R.id.user_info_nickname)).getText().toString());

        activity.findViewById(R.id.user_info_sex_layout).performClick();
        View sex = dialogOf(activity);
        // Choosing female and confirming stores sex 2 on the server, shown as 女 on the row.
        sex.findViewById(R.id.user_sexual_female).performClick();
        sex.findViewById(R.id.dialog_action_layout).performClick();
        SnsPages.await(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("女", ((TextView) activity.findViewById(R.id.user_info_sex)).getText().toString());

        JSONObject bob = (JSONObject) pages.api("user.getotheruserinfo", "params[user_id]", "10002");
        assertEquals("Bobby", bob.getString("nickname"));
        assertEquals(2, bob.getIntValue("sex"));
        // The session's own copy, which the personal pages show on their next resume; a profile
        // fetch sent after the nickname change may answer after the sex change, so it is awaited.
        SnsPages.await(() -> "Bobby".equals(pages.session.getUserBean().getNickname()) && pages.session.getUserBean().getSex() == 2);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    /** The avatar row: one picked picture, cropped, goes up and becomes the avatar on the server and in the session. */
    @Test
    public void avatarRowUploadsTheCroppedPicture() throws Exception {
        pages.login("13800000002");
        UserInfoActivity activity = open("Videos mostly");
        activity.findViewById(R.id.user_info_avatar_layout).performClick();
        // The avatar row starts a picker for a result instead of showing a dialog; Robolectric
        // records the intent, so the test answers it by hand.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(19999, pick.requestCode);
        // max_pic of 1 limits the picker to a single picture, the one path the test sends back.
        assertEquals(1, pick.intent.getIntExtra("max_pic", 0));
        // Handing back the picked path makes the screen start the crop screen with that same path
        // under EXTRA_IMAGE_URL.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "image_path_array", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/picked.png"))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/picked.png", crop.intent.getStringExtra(PhotoCropActivity.EXTRA_IMAGE_URL));

        File cropped = new File(pages.app.getCacheDir(), "cropped.png");
        // Arbitrary bytes, written as the cropped file and later compared byte for byte with what
        // the avatar URL serves, so the upload must carry the file unchanged.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7};
        Files.write(cropped.toPath(), picture);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(PhotoCropActivity.EXTRA_IMAGE_URL, cropped.getPath()));

        // The upload runs off the main thread; the result code turning RESULT_OK marks its end,
        // and only then are the server and the session checked.
        SnsPages.await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        String avatar = ((JSONObject) pages.api("user.getotheruserinfo", "params[user_id]", "10002")).getString("avatar");
        // The stub server serves uploads under file/up, so the stored avatar must be a URL on that
        // server; opening it shows that the bytes arrived whole.
        assertTrue(avatar, avatar.startsWith(pages.server.baseUrl() + "file/up"));
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        // The session's user bean holds the same URL as the server's record.
        assertEquals(avatar, pages.session.getUserBean().getAvatar());
    }
}
