package com.aldatro.bus.sns.dao;

import static org.junit.Assert.assertTrue;

import com.aldatro.bus.base.a.UserAuthDao;
import com.evvenix.AppGlobals;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.ApiTestSupport;
import com.evvenix.support.component.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import apistub.ApiServer;

/**
 * Test listener for the sns DAOs: keeps what each request id answered (a bean, or the VolleyError)
 * and waits for it on the main looper. Also logs a seed user in through UserAuthDao.
 */
public class DaoResults implements AdvertDataListener {

    private final Map<Integer, Object> answers = new HashMap<>();

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        answers.put(requestId, bean);
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        answers.put(requestId, error);
    }

    /** Waits for the answer to requestId and removes it, so the id can be used again. */
    @SuppressWarnings("unchecked")
    public <T> T await(final int requestId) {
        assertTrue("no answer to request " + requestId, ApiTestSupport.await(() -> answers.containsKey(requestId)));
        return (T) answers.remove(requestId);
    }

    /** Logs in with a phone code as the app's login dialog does and sets the session the requests carry. */
    public static void login(ApiServer server, String phone) {
        DaoResults results = new DaoResults();
        UserAuthDao auth = new UserAuthDao();
        auth.setListener(results);
        auth.sendVerifyCode(1, "login", phone, "1");
        results.await(1);
        auth.loginWithPhone(2, "login", phone, "1", server.verifyCode(phone));
        BusUserBean user = results.await(2);
        AppGlobals.getInstance().setUserId(user.getData().getUserId());
        AppGlobals.getInstance().setAccessToken(user.getData().getAccessToken());
    }
}
