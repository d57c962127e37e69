/*
 * Callback contract for the network helpers: success text, a VolleyError on failure, and a start
 * hook.
 */
package com.network;

import com.evvenix.support.component.volley.VolleyError;

public interface OnResponseListener
{
    void onResponse(String response);                                       //成功返回的数据
    void onError(VolleyError error);                 //错误返回信息
    void onStart();
}
