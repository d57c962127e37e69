/*
 * Wraps ApiRequests calls so callers only deal with an OnResponseListener. Each send method first
 * runs checkCanRequest. When that check fails, the listener's onError has already received a
 * VolleyError and no request is made. Otherwise the matching ApiRequests method is called with
 * TAG, which callers later pass to ApiRequests.cancelAll to drop pending requests. The inner
 * listener passes the response string to onResponse, and errors go straight to the listener's
 * onError.
 */
package com.network;

import com.evvenix.AppGlobals;
import com.evvenix.base.ApiMethods;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;

class NetWorkUtils
{
    static void doPost(String TAG, HashMap<String, String> params, final OnResponseListener
            onResponseListener)
    {

        // A false result means onError has already fired, so nothing is sent.
        if(checkCanRequest(onResponseListener)) {
            ApiRequests.postApi(params, TAG, new VolleyResponse.ResponseListener<String>()
            {
                // The start event stops here, so OnResponseListener.onStart is not called by this
                // wrapper.
                @Override
                public void onStart()
                {

                }

                @Override
                public void onResponse(String response)
                {
                    onResponseListener.onResponse(response);
                }

            }, onResponseListener::onError, new String[]{});
        }
    }

    /**
     * Same flow as doPost but through ApiRequests.postApiTagged; only the endpoint call differs.
     */
    static void doNormalPost(String TAG, HashMap<String, String> params, final OnResponseListener
            onResponseListener)
    {
        if(checkCanRequest(onResponseListener)) {
            ApiRequests.postApiTagged(params, TAG, new VolleyResponse.ResponseListener<String>()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onResponse(String response)
                {
                    onResponseListener.onResponse(response);
                }

            }, onResponseListener::onError, new String[]{});
        }
    }

    /**
     * Uploads the file with params as extra fields, tagged with TAG and passing
     * ApiMethods.packageName as the last argument; the same network check and callback forwarding
     * as doPost apply.
     */
    static void doPostFile(String TAG, HashMap<String, String> params, File file, final
    OnResponseListener onResponseListener) {
        if(checkCanRequest(onResponseListener)) {
            ApiRequests.uploadFile(new VolleyResponse.ResponseListener<String>()
            {

                @Override
                public void onStart()
                {
                }

                @Override
                public void onResponse(String response)
                {
                    onResponseListener.onResponse(response);
                }

            }, onResponseListener::onError, file, params, TAG, ApiMethods.packageName);
        }
    }

    /**
     * Returns false only when a listener exists and the network is unavailable, after calling its
     * onError; with a null listener it returns true without checking the network.
     */
    private static boolean checkCanRequest(OnResponseListener onResponseListener) {
        if(onResponseListener!=null&& !NetworkUtils.isNetworkAvailable(AppGlobals.getInstance().getContext())){
            onResponseListener.onError(new VolleyError("无网络"));
            return false;
        }
        return true;
    }

}
