/*
 * Sends the config version check for UcmManager and hands the result back to its singleton. The
 * caller's params gain the api name, the request is tagged with UcmManager.TAG and sent with the
 * user token, and the response string or error is passed to onSuccess or onError.
 */
package com.evvenix.support.lib.ucm;

import com.evvenix.base.ApiMethods;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * 客户端的数据访问类
 */

public class UcmDao extends BaseDao
{

    @Override
    public void onDestroy(String tag)
    {

    }

    public void checkVersion(HashMap<String, String> params)
    {
        // Changes the caller's map in place, so the same map passed again already holds this
        // entry.
        params.put("api", "ucm.compareversion");
        ApiRequests.requestApiWithBase(params, UcmManager.TAG, new VolleyResponse.ResponseListener<String>()
        {

            @Override
            public void onResponse(String json)
            {

                UcmManager.getInstance().onSuccess(json);
            }

            @Override
            public void onStart()
            {

            }
        }, new VolleyResponse.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {

                UcmManager.getInstance().onError(error);
            }
        }, false, ApiMethods.userToken, new String[0]);
    }
}
