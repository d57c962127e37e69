package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

/**
 * Stand-in for the Meiqia customer-service SDK's chat intent builder, which can't be had here: it
 * builds the intent for the stand-in chat screen, carrying the client info and customized id.
 */
public class MQIntentBuilder {

    private static final String EXTRA_CLIENT_INFO = "clientInfo";
    private static final String EXTRA_CUSTOMIZED_ID = "customizedId";

    private final Intent intent;

    public MQIntentBuilder(Context context) {
        intent = new Intent(context, MQConversationActivity.class);
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        return this;
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        intent.putExtra(EXTRA_CUSTOMIZED_ID, customizedId);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
