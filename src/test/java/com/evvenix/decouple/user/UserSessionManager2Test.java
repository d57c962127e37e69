/*
 * Saves a user with privilege "1" and a ugc bean through one UserSessionManager2, then reads them
 * back through fresh instances built on the same application. This shows the data outlive the
 * object that wrote them. The manager is registered as AppManager's user provider. The token is
 * checked through AppGlobals after saving, and again after clearUserSession, when it becomes the
 * empty string.
 */
package com.evvenix.decouple.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvenix.AppGlobals;
import com.evvenix.base.AppManager;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManager2Test {

    /** This manager also keeps the privilege (privilege "1" is a third-party user) and the ugc counts. */
    @Test
    public void thirdPartyUserAndCountsAreReadBackAndClearedOnLogout() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        UserSessionManager2 manager = new UserSessionManager2(app);
        AppManager.getInstance().setUserProvider(manager);
        UserBean.UserMasterBean user = new UserBean.UserMasterBean();
        user.setUserId("10001");
        user.setAccessToken("tok-1");
        user.setPrivilege("1");
        manager.setUserBean(user);
        UserUgcBean.UserUgcDataBean ugc = new UserUgcBean.UserUgcDataBean();
        ugc.setUser_topic("7");
        manager.setUgcBean(ugc);

        // A separate instance reads the saved state; the first instance hands it nothing.
        UserSessionManager2 next = new UserSessionManager2(app);
        assertTrue(next.isThirdPartyUser());
        assertEquals("7", next.getUgcData().getUser_topic());
        assertEquals("tok-1", AppGlobals.getInstance().getUserToken());

        next.clearUserSession();
        assertFalse(new UserSessionManager2(app).isLoggedIn());
        assertEquals("", AppGlobals.getInstance().getUserToken());
    }
}
