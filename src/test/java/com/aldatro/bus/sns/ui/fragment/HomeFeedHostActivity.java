package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.aldatro.R;

/**
 * Hosts the home feed as the main screen's home tab does: a HomeFragmentNew filling a window
 * without an action bar (the fragment brings its own toolbar).
 */
public class HomeFeedHostActivity extends AppCompatActivity {

    private static final int CONTAINER_ID = 0x0f0f0001;

    HomeFragmentNew home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_HomeFeed);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        home = new HomeFragmentNew();
        getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, home).commitNow();
    }
}
