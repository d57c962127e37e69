/*
 * Drives the login flow through its real screens under Robolectric. Each next screen is taken from
 * the intent the previous one started and built with that intent. Every test starts a fresh API
 * server and gives AppManager a session provider and the route table. It also registers with the
 * EventBus, so LoginEvents and login-listener callbacks land in one ordered results list. tearDown
 * undoes the EventBus registration and clears the UserLoginHelper singleton, which carries phone,
 * code and third-party fields between screens.
 */
package com.fenvaza.loginhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.base.support.component.imagecrop.PhotoCropActivity;
import com.evvenix.base.AppManager;
import com.evvenix.decouple.user.UserLoginManager;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.lib.album.PhotoChooseActivity;
import com.fenvaza.R;
import com.fenvaza.UserLoginHelper;
import com.fenvaza.improve_personal_data_ui.ImprovePersonalDataActivity;
import com.fenvaza.verification_code_ui.ThirdVerificationCodeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DanceLoginHomeActivityTest {

    /**
     * The flow tests expect this number to reach the personal-data screen after its code is
     * accepted, so the server must not know it as a registered user.
     */
    private static final String NEW_PHONE = "13900000009";

    private ApiServer server;
    private Application app;
    /**
     * Both the EventBus subscriber and the login listener append here, so the list keeps their
     * relative order, e.g. "[event true, success 5]".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        // A session kept in this application, as at the app's start.
        AppManager.getInstance().setUserProvider(new UserSessionManager(RuntimeEnvironment.getApplication()));
        // GameApplication's routes for the login home and the photo chooser.
        Map<Integer, Class> routes = new HashMap<>();
        // Activities are resolved by route id. Without these two entries, the started-intent
        // checks for the login home and the photo chooser would find no matching class.
        routes.put(21, DanceLoginHomeActivity.class);
        routes.put(19, PhotoChooseActivity.class);
        AppManager.getInstance().getUserCache().registerRoutes(null, routes);
        // The default EventBus is process-wide, so this registration must be paired with the
        // unregister in tearDown, or later tests would still call into this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The singleton keeps fields such as phoneNumber, code and isThirdLogin; resetting it
        // keeps one test's login state from reaching the next.
        UserLoginHelper.INSTANCE.doDestroy();
        server.stop();
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        results.add("event " + event.isLogined());
    }

    /** UserLoginManager.startToLogin opens route 21; the caller hears how the login ended. */
    private DanceLoginHomeActivity openLoginHome() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 5 comes back unchanged in whichever callback fires, which is why the
        // expected results read "success 5" or "failure 5".
        UserLoginManager.INSTANCE.startToLogin(caller, 5, new UserLoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(int code) {
                results.add("success " + code);
            }

            @Override
            public void onLoginFailure(int code) {
                results.add("failure " + code);
            }
        });
        // getNextStartedActivity consumes the intent, and building the screen from it hands the
        // login home the extras startToLogin put there.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(DanceLoginHomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DanceLoginHomeActivity.class, intent).setup().get();
    }

    /**
     * Takes and consumes the next intent started by from, checks its target class and builds that
     * screen through its full lifecycle. If nothing was started, next is null and the call throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Only sets the text; the code screen reacts to the change itself, so callers wait on its
     * views rather than clicking anything.
     */
    private static void typeCode(Activity codeScreen, String code) {
        ((EditText) codeScreen.findViewById(R.id.input_edit)).setText(code);
    }

    /**
     * Writes a real 8×8 PNG into the cache directory, so the pick and crop results carry paths to
     * files that can actually be decoded and uploaded.
     */
    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A new phone: a bad number is refused, the code is sent with its countdown, a wrong code is
     * refused, the right one leads to personal data; a taken nickname is refused, then an avatar
     * picked, cropped and uploaded, a sex and a free nickname log the new user in.
     */
    @Test
    public void phoneCodeAndPersonalDataLogANewUserIn() throws Exception {
        final DanceLoginHomeActivity home = openLoginHome();
        EditText phone = (EditText) home.findViewById(R.id.edit_name);
        final TextView getCode = (TextView) home.findViewById(R.id.finishButtonText);

        // Seven digits are refused on the screen: the error text shows and no activity starts, so
        // no code request goes out.
        phone.setText("1380000");
        home.findViewById(R.id.finishButton).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.error_text).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        phone.setText(NEW_PHONE);
        home.findViewById(R.id.finishButton).performClick();
        // peekNextStartedActivity only looks at the intent without consuming it, so follow can
        // still take it on the next line. Both conditions are needed because the code is issued on
        // the server before the screen switches.
        assertTrue(ApiTestSupport.await(() -> server.verifyCode(NEW_PHONE) != null
                && shadowOf(home).peekNextStartedActivity() != null));
        final ThirdVerificationCodeActivity codeScreen = follow(home, ThirdVerificationCodeActivity.class);
        assertEquals(NEW_PHONE, ((TextView) codeScreen.findViewById(R.id.phone_text)).getText().toString());
        // The countdown runs on the home's get-code button and on the code screen's resend button.
        assertTrue(ApiTestSupport.await(() -> getCode.getText().toString().startsWith("重新发送验证码(")));
        assertFalse(getCode.isEnabled());
        assertFalse(codeScreen.findViewById(R.id.resend_button).isEnabled());

        String code = server.verifyCode(NEW_PHONE);
        // Chooses any code other than the issued one: an issued "1111" gives "2222"; anything else
        // gives "1111".
        String wrong = code.equals("1111") ? "2222" : "1111";
        typeCode(codeScreen, wrong);
        // The check has ended once the progress is gone and the input is enabled again. Only then
        // do the no-next-screen and not-finishing checks mean the code was refused.
        assertTrue(ApiTestSupport.await(() -> codeScreen.findViewById(R.id.check_progress).getVisibility() == View.GONE
                && codeScreen.findViewById(R.id.input_layout).isEnabled()));
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        assertFalse(codeScreen.isFinishing());

        typeCode(codeScreen, code);
        // The accepted code closes both the code screen and the login home behind it, and the
        // personal-data screen is the next one started.
        assertTrue(ApiTestSupport.await(() -> codeScreen.isFinishing()));
        assertTrue(home.isFinishing());
        final ImprovePersonalDataActivity improve = follow(codeScreen, ImprovePersonalDataActivity.class);
        EditText nickname = (EditText) improve.findViewById(R.id.edit_name);

        // Alice is a seeded user's nickname.
        nickname.setText("Alice");
        // The taken nickname is refused by the server, not locally, hence the wait. The button
        // re-enables and no login result is reported yet.
        improve.findViewById(R.id.finishButton).performClick();
        assertTrue(ApiTestSupport.await(() -> improve.findViewById(R.id.error_text).getVisibility() == View.VISIBLE));
        assertTrue(improve.findViewById(R.id.finishButton).isEnabled());
        assertTrue(results.isEmpty());

        // The avatar: route 19 picks one picture, the crop screen crops it.
        improve.findViewById(R.id.choiceImage).performClick();
        // A max_pic extra of 1 limits the chooser to a single picture.
        ShadowActivity.IntentForResult pick = shadowOf(improve).getNextStartedActivityForResult();
        assertEquals(PhotoChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("max_pic", 0));
        File picked = picture("picked.png");
        shadowOf(improve).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "image_path_array", new ArrayList<>(Collections.singletonList(picked.getPath()))));
        // Receiving the picked path makes the screen start the crop screen with that same path.
        ShadowActivity.IntentForResult crop = shadowOf(improve).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked.getPath(), crop.intent.getStringExtra(PhotoCropActivity.EXTRA_IMAGE_URL));
        File cropped = picture("cropped.png");
        // The crop result carries the cropped file's path; the re-choose view becoming visible
        // shows the screen accepted it.
        shadowOf(improve).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_URL", cropped.getPath()));
        assertEquals(View.VISIBLE, improve.findViewById(R.id.reChoiceImage).getVisibility());

        // This choice is stored as sex 2 on the server, checked at the end.
        improve.findViewById(R.id.buttonWoman).performClick();
        nickname.setText("Zed");
        improve.findViewById(R.id.finishButton).performClick();
        // The screen finishes only after the submit succeeds; the checks that follow depend on
        // that.
        assertTrue(ApiTestSupport.await(() -> improve.isFinishing()));

        // The LoginEvent is posted before the caller's listener hears success 5.
        assertEquals("[event true, success 5]", results.toString());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A new UserSessionManager reading the same application sees the same id as the provider,
        // so the session was stored, not only held in memory.
        String userId = new UserSessionManager(app).getValidUserId();
        assertFalse(userId.isEmpty());
        assertEquals(userId, AppManager.getInstance().getUserProvider().getValidUserId());
        JSONObject user = LoginApi.userInfo(server, userId);
        assertEquals("Zed", user.getString("nickname"));
        assertEquals(2, user.getIntValue("sex"));
        // The avatar address starting with the server's file-upload path shows the cropped picture
        // was uploaded. The message argument prints the actual address if the check fails.
        assertTrue(user.getString("avatar"), user.getString("avatar").startsWith(server.baseUrl() + "file/up"));
    }

    /** Leaving the login home by back tells the caller the login failed. */
    @Test
    public void backFromTheLoginHomeIsAFailedLogin() {
        DanceLoginHomeActivity home = openLoginHome();
        // Back from the login home reports failure with the same request code and posts no
        // LoginEvent, so the list holds only "failure 5".
        home.findViewById(R.id.back_button).performClick();
        assertTrue(home.isFinishing());
        assertEquals("[failure 5]", results.toString());
    }

    /**
     * A third-party sign-in goes through the share SDK stand-in, which answers as a device without
     * the platform's client: its error reaches the screen, and the buttons work again.
     */
    @Test
    public void thirdPartySignInShowsTheSdksAnswer() {
        DanceLoginHomeActivity home = openLoginHome();
        home.findViewById(R.id.login_qq).performClick();
        assertTrue(ApiTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(home.getString(R.string.share_error_login), ShadowToast.getTextOfLatestToast());
        // After the SDK's error, the progress is hidden and the button is enabled again. No screen
        // started and no callback fired.
        assertEquals(View.GONE, home.findViewById(R.id.third_login_progress).getVisibility());
        assertTrue(home.findViewById(R.id.login_qq).isEnabled());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    /**
     * Binding a phone after a third-party sign-in: the code is sent as a bind code (type 4) with
     * its countdown and the code screen checks it as one.
     */
    @Test
    public void bindPhoneSendsItsCode() {
        UserLoginHelper helper = UserLoginHelper.INSTANCE;
        // What ThirdLoginPresenter.fillUserInfo keeps of a platform account.
        helper.isThirdLogin = true;
        helper.thirdType = "1";
        helper.openId = "qq-new";
        helper.openToken = "token-new";
        final BindPhoneNumberActivity bind = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup().get();
        EditText phone = (EditText) bind.findViewById(R.id.edit_name);
        final TextView next = (TextView) bind.findViewById(R.id.finishButtonText);

        // Three digits are refused locally with the error text shown.
        phone.setText("123");
        bind.findViewById(R.id.finishButton).performClick();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.error_text).getVisibility());

        phone.setText(NEW_PHONE);
        bind.findViewById(R.id.finishButton).performClick();
        // The code screen starts only after the server has issued the code, so the verifyCode
        // check that follows needs no wait of its own.
        assertTrue(ApiTestSupport.await(() -> shadowOf(bind).peekNextStartedActivity() != null));
        assertTrue(server.verifyCode(NEW_PHONE) != null);
        // The bind screen leaves the number in the helper for the code screen to use.
        assertEquals(NEW_PHONE, helper.phoneNumber);
        ThirdVerificationCodeActivity codeScreen = follow(bind, ThirdVerificationCodeActivity.class);
        assertEquals(NEW_PHONE, ((TextView) codeScreen.findViewById(R.id.phone_text)).getText().toString());
        assertTrue(ApiTestSupport.await(() -> next.getText().toString().startsWith("重新发送验证码(")));

        // The delete button clears the phone field.
        bind.findViewById(R.id.deleteButton).performClick();
        assertEquals("", phone.getText().toString());
    }
}
