/*
 * Callback interface that delivers a message string together with the Context it arrived in.
 */
package com.evvenix.push.callback;

import android.content.Context;

public interface PassThroughListener {
    public void onMessage(Context context, String message);
}
