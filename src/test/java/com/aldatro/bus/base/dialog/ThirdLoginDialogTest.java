package com.aldatro.bus.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldatro.bus.base.R;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.event.LoginEvent;
import com.aldatro.bus.base.ui.view.NumberInputView;
import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginDialogTest {

    private static final String PHONE = "13800000001";

    private ApiServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = ApiTestSupport.start();
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AppManager.getInstance().getUserProvider().clearUserSession();
        server.stop();
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        results.add("event " + event.isLogined());
    }

    /** The gate as a caller shows it, with a callback that records what it is told. */
    private ThirdLoginDialog showGate() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ThirdLoginDialog dialog = new ThirdLoginDialog();
        dialog.setLoginCallback(new ItemTextListener() {
            @Override
            public void onSelect(int requestCode, String text) {
                results.add("select " + requestCode);
            }

            @Override
            public void onCancel(int requestCode, String text) {
                results.add("cancel " + requestCode);
            }
        }, 7);
        dialog.show(activity);
        ApiTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getView() != null;
            }
        });
        return dialog;
    }

    /** From the shown gate as a user goes: its phone button, then the number; returns on the code step. */
    private static View toCodeStep(ThirdLoginDialog dialog, String phone) {
        // The gate shows its buttons; its phone button opens the phone step.
        final View root = dialog.getView();
        for (int id : new int[]{R.id.login_wechat, R.id.login_qq, R.id.login_sina, R.id.login_user_agreement}) {
            assertTrue(root.findViewById(id).isShown());
        }
        root.findViewById(R.id.login_mobile).performClick();
        // its close button shows an image, and the number field its hint
        assertNotNull(((ImageView) root.findViewById(R.id.close_dialog_mobile)).getDrawable());
        EditText number = (EditText) root.findViewById(R.id.dialog_edit_mobile);
        assertEquals(root.getContext().getString(R.string.login_phone_hint), number.getHint().toString());
        number.setText(phone);
        root.findViewById(R.id.dialog_action_layout_mobile).performClick();
        assertTrue(ApiTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.layout_mobile).getVisibility() != View.VISIBLE;
            }
        }));
        // The code step slides in 400 ms after the phone step starts leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_verify).getVisibility());
        return root;
    }

    /**
     * Logs in through the shown gate as a user does: its phone button, the number, then the code
     * the server sent. Returns once the gate has closed.
     */
    public static void logInByPhone(final ThirdLoginDialog dialog, ApiServer server, String phone) {
        View root = toCodeStep(dialog, phone);
        String code = server.verifyCode(phone);
        NumberInputView input = (NumberInputView) root.findViewById(R.id.input_box);
        for (char c : code.toCharArray()) {
            int key = KeyEvent.KEYCODE_0 + (c - '0');
            input.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // the four boxes and the four digits typed lie within the view
        final List<Float> rights = new ArrayList<>();
        input.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rights.add(rect.right);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                rights.add(x);
            }
        });
        assertEquals(8, rights.size());
        assertTrue(input.getWidth() > 0 && Collections.max(rights) <= input.getWidth());
        // The dialog closes 150 ms after the login.
        assertTrue(ApiTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
                return !dialog.isShowing2();
            }
        }));
    }

    /** Taps one of the gate's close controls; the gate is gone after its 100 ms delay. */
    private static void tapClose(ThirdLoginDialog dialog, View close) {
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing2());
    }

    /** Phone, then the code the server sent: the user is saved, the caller told and LoginEvent posted. */
    @Test
    public void phoneAndCodeLogInTheSeededUser() {
        logInByPhone(showGate(), server, PHONE);
        assertEquals("[select 7, event true]", results.toString());
        assertEquals("10001", AppManager.getInstance().getUserProvider().getValidUserId());
    }

    /** The gate's close button dismisses it and tells the caller it was cancelled. */
    @Test
    public void closeDismissesTheGate() {
        ThirdLoginDialog dialog = showGate();
        tapClose(dialog, dialog.getView().findViewById(R.id.login_close_dialog));
        assertEquals("[cancel 7]", results.toString());
    }

    /** On the code step back is gone and close still shows: it dismisses the gate as cancelled. */
    @Test
    public void closeOnTheCodeStepDismissesTheGate() {
        ThirdLoginDialog dialog = showGate();
        View root = toCodeStep(dialog, PHONE);
        assertFalse(root.findViewById(R.id.back_dialog_mobile).isShown());
        View close = root.findViewById(R.id.close_dialog_mobile);
        assertTrue(close.isShown());
        tapClose(dialog, close);
        assertEquals("[cancel 7]", results.toString());
    }

    /** Left from the phone step and opened again as a feed row does, the gate's first screen closes with back. */
    @Test
    public void theReopenedGateClosesWithBack() {
        ThirdLoginDialog dialog = showGate();
        dialog.getView().findViewById(R.id.login_mobile).performClick();
        tapClose(dialog, dialog.getView().findViewById(R.id.close_dialog_mobile));

        dialog.show(dialog.activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getView().findViewById(R.id.login_mobile).isShown());
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing2());
    }
}
