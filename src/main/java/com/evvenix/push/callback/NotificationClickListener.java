/*
 * Callback interface that hands a listener a message string together with the Context it arrived
 * in.
 */
package com.evvenix.push.callback;

import android.content.Context;

public interface NotificationClickListener {
    public void onMessage(Context context, String message);
}
