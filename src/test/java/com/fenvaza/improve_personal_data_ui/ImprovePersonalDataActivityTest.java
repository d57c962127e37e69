package com.fenvaza.improve_personal_data_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evvenix.base.AppManager;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.fenvaza.R;
import com.fenvaza.UserLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/** Completing personal data after a phone code: the nickname rules and a refused code. */
@RunWith(RobolectricTestRunner.class)
public class ImprovePersonalDataActivityTest {

    private ApiServer server;
    private ImprovePersonalDataActivity screen;
    private EditText nickname;

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A session kept in this application, as at the app's start.
        AppManager.getInstance().setUserProvider(new UserSessionManager(RuntimeEnvironment.getApplication()));
        // What the code screen leaves for this step: the phone and the code it checked.
        UserLoginHelper.INSTANCE.phoneNumber = "13900000008";
        UserLoginHelper.INSTANCE.code = "0000";
        screen = Robolectric.buildActivity(ImprovePersonalDataActivity.class).setup().get();
        nickname = (EditText) screen.findViewById(R.id.edit_name);
    }

    @After
    public void tearDown() {
        UserLoginHelper.INSTANCE.doDestroy();
        server.stop();
    }

    private String submit(String name) {
        ShadowToast.reset();
        nickname.setText(name);
        screen.findViewById(R.id.finishButton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Empty, too short, too long (spaces not counted) and symbols are refused before any request. */
    @Test
    public void nicknameRulesAreCheckedOnTheScreen() {
        assertEquals("请输入用户名", submit("  "));
        assertEquals("昵称最少2个字", submit("a "));
        assertEquals("昵称最多10个字", submit("abcdefghijk"));
        assertEquals("昵称不能包含特殊字符", submit("ab!c"));
        assertTrue(screen.findViewById(R.id.finishButton).isEnabled());
        assertFalse(screen.isFinishing());
    }

    /** A code the server did not issue: the server's message is shown and the form can be sent again. */
    @Test
    public void aRefusedCodeShowsTheServersMessage() {
        nickname.setText("Newbie");
        screen.findViewById(R.id.finishButton).performClick();
        assertFalse(screen.findViewById(R.id.finishButton).isEnabled());
        assertTrue(ApiTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("提交失败，请检查网络wrong verify code", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.finishButton).isEnabled());
        assertFalse(screen.isFinishing());
        assertEquals("", AppManager.getInstance().getUserProvider().getValidUserId());
    }
}
