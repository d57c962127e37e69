package com.evvenix.support.component.volley;

import com.evvenix.bean.BaseBean;

/**
 * Listener of a DAO request; requestId is the id the caller gave the request.
 */
public interface AdvertDataListener {
    void onStart(int requestId);

    void onSuccess(int requestId, BaseBean bean);

    void onError(VolleyError error, int requestId);
}
