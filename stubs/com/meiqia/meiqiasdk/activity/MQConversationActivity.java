package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Meiqia customer-service SDK's chat screen, which can't be had here: with no
 * Meiqia server it only says that customer service is unavailable.
 */
public class MQConversationActivity extends Activity {

    private static final String UNAVAILABLE = "Customer service is unavailable";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(UNAVAILABLE);
        setContentView(text);
    }
}
