package com.evvenix.support.component.volley.toolbox;

import android.content.Context;

import com.evvenix.support.component.volley.AuthFailureError;
import com.evvenix.support.component.volley.VolleyResponse;

import java.util.Map;

/**
 * A form POST of an API method whose body is fixed by {@link #prepare()} before it is queued.
 */
public class ApiPostRequest extends ApiRequest {

    private byte[] mBody;

    public ApiPostRequest(int method, String url, VolleyResponse.ResponseListener<String> listener,
            VolleyResponse.ErrorListener errorListener, Map<String, String> params, Context context) {
        super(method, url, listener, errorListener, params, context);
    }

    /** Encodes the params into the body now, so later changes to the map are not sent. */
    public void prepare() {
        try {
            mBody = super.getBody();
        } catch (AuthFailureError e) {
            mBody = null;
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mBody != null ? mBody : super.getBody();
    }
}
