package com.evvenix.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evvenix.base.ApiMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server addresses come from assets/config/appConfig.json, and a saved API_TYPE overrides its environment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ServerEnvironmentTest {

    @Test
    public void shippedConfigPointsAtLoopbackUntilAnotherEnvironmentIsSaved() {
        BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:8765/", ApiMethods.secretKey);
        assertEquals("http://127.0.0.1:8765/", ApiMethods.userToken);

        application.getSharedPreferences("API_TYPE", Context.MODE_PRIVATE).edit().putString("api_type", "2").commit();
        application.loadServerConfig();
        assertEquals("", ApiMethods.secretKey);
    }
}
