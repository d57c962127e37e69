/*
 * Hosts a user's page in UserCenterFragment under a custom title bar. onCreate copies the intent
 * extras into the fragment's arguments, filling "user_id" from the "userid" alias when needed. The
 * fragment side is expected to call updateTitleBar as the page scrolls, fading the bar's
 * background in and showing the title only once it is fully opaque.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.UserCenterFragment;

/**
 * A user's page (route 1). Extras: "user_id" (route callers may write "userid") and optionally
 * "user_info" = UserCenterBean, passed to UserCenterFragment as its arguments.
 */
public class UserCenterActivity extends BaseActivity {
    private View titleBar;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_title_container);
        hiddenAcitonBar();
        titleBar = findViewById(R.id.sns_title_bar);
        titleText = (TextView) findViewById(R.id.sns_title_text);
        findViewById(R.id.sns_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The bar starts fully transparent and without a title.
        updateTitleBar(0, "");

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A copy of the extras, so the alias key can be added without touching the intent;
            // with no extras the fragment still gets an empty Bundle.
            Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            // The alias is used only when "user_id" is empty, so an explicit "user_id" always
            // wins.
            if (TextUtils.isEmpty(args.getString("user_id")) && !TextUtils.isEmpty(args.getString("userid"))) {
                args.putString("user_id", args.getString("userid"));
            }
            UserCenterFragment fragment = new UserCenterFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /** The title bar's background fades in (0..255) as the profile header scrolls away. */
    public void updateTitleBar(int alpha, String title) {
        // Clamped into 0..255: 300 becomes 255, -10 becomes 0.
        int a = Math.max(0, Math.min(255, alpha));
        if (titleBar.getBackground() != null) {
            // mutate() gives this view its own drawable state, so the alpha change does not carry
            // over to other views sharing the same background resource.
            titleBar.getBackground().mutate().setAlpha(a);
        }
        // The title shows only at full opacity: alpha 200 leaves the text empty, 255 shows it.
        titleText.setText(a >= 255 && title != null ? title : "");
    }
}
