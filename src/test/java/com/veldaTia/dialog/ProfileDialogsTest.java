/*
 * Logs a seeded user in against a fresh API server, then shows each profile dialog in a plain
 * FragmentActivity. The dialog's tag is the current value it starts from. Its callback is
 * registered with request code 3, and only onSuccess and onClose record anything in results. The
 * nickname test checks the refusals shown by the dialog, then a successful save read back from the
 * server as another client would.
 */
package com.veldaTia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.bus.base.callback.ItemActionListener;
import com.aldatro.bus.base.dialog.BusBaseDialog;
import com.aldatro.bus.sns.dao.DaoResults;
import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.fenvaza.R;
import com.fenvaza.loginhome.LoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * The personal page's nickname and sex dialogs, hosted in a plain activity, for the seeded user
 * Bob (10002, male).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileDialogsTest {

    private ApiServer server;
    private FragmentActivity host;
    private final List<String> results = new ArrayList<>();

    /**
     * The show, hide, play and stop hooks are left empty; only the success and close outcomes are
     * recorded, each with its request code.
     */
    private final ItemActionListener callback = new ItemActionListener() {
        @Override
        public void onShow(int item_id) {
        }

        @Override
        public void onHide(int item_id) {
        }

        @Override
        public void onPlay(int item_id) {
        }

        @Override
        public void onStop(int item_id) {
        }

        @Override
        public void onSuccess(int request_code) {
            results.add("success " + request_code);
        }

        @Override
        public void onClose(int request_code) {
            results.add("close " + request_code);
        }
    };

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The dialog's saves go out for the user logged in here, which is why the saved nickname
        // is read back for user 10002.
        DaoResults.login(server, "13800000002");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the tag and callback before showing, since the tag seeds the dialog's field. The view
     * appears only after the fragment transaction runs, so it is awaited rather than read at once.
     */
    private View show(final BusBaseDialog dialog, String tag) {
        dialog.setDialogTag(tag);
        dialog.setCallback(callback, 3);
        dialog.show(host);
        assertTrue(ApiTestSupport.await(() -> dialog.getView() != null));
        return dialog.getView();
    }

    /** A taken nickname is refused; a free one is saved on the server and the page is told. */
    @Test
    public void nicknameIsCheckedAndSaved() throws Exception {
        NickNameDialog dialog = new NickNameDialog();
        final View root = show(dialog, "Bob");
        EditText edit = (EditText) root.findViewById(R.id.dialog_edit);
        // The tag given to show is what the edit field starts with.
        assertEquals("Bob", edit.getText().toString());
        final TextView remind = (TextView) root.findViewById(R.id.dialog_remind);

        // Carol is another seeded user.
        edit.setText("Carol");
        root.findViewById(R.id.dialog_action_layout).performClick();
        assertTrue(ApiTestSupport.await(() -> remind.getVisibility() == View.VISIBLE));
        assertEquals("这个昵称已经被抢占啦", remind.getText().toString());

        // One character is refused by the dialog itself. The text is checked at once, without
        // waiting, so no request was made.
        edit.setText("x");
        root.findViewById(R.id.dialog_action_layout).performClick();
        assertEquals("昵称最少2个字", remind.getText().toString());

        // The saved nickname loses its space: "Bobby B" becomes "BobbyB" in both the dialog's tag
        // and the server's record.
        edit.setText("Bobby B");
        root.findViewById(R.id.dialog_action_layout).performClick();
        assertTrue(ApiTestSupport.await(() -> !results.isEmpty()));
        assertEquals("[success 3]", results.toString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("BobbyB", dialog.getDialogTag());
        // LoginApi reads the profile over its own connection, so this confirms the server stored
        // the new nickname.
        assertEquals("BobbyB", LoginApi.userInfo(server, "10002").getString("nickname"));
    }
}
