/*
 * Starts a login through the UserLoginManager singleton, reports success twice, then starts a
 * second login and reports a failure, recording each listener call as text. The expected list
 * shows that the second loginSuccess is not passed on, and that each answer carries the code given
 * to its own startToLogin.
 */
package com.evvenix.decouple.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evvenix.base.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserLoginManagerTest {

    /** A login request is answered once, with its own code; a later request gets its own answer. */
    @Test
    public void eachLoginRequestIsAnsweredOnce() {
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        UserLoginManager.LoginListener listener = new UserLoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(int code) {
                answers.add("success " + code);
            }

            @Override
            public void onLoginFailure(int code) {
                answers.add("failure " + code);
            }
        };

        UserLoginManager.INSTANCE.startToLogin(activity, 5, listener);
        UserLoginManager.INSTANCE.loginSuccess();
        UserLoginManager.INSTANCE.loginSuccess();
        // The same listener is reused, so only the code tells the two requests apart in the
        // recorded answers.
        UserLoginManager.INSTANCE.startToLogin(activity, 6, listener);
        UserLoginManager.INSTANCE.loginFail();

        assertEquals("[success 5, failure 6]", answers.toString());
    }
}
