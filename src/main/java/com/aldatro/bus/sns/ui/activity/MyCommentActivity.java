/*
 * Hosts MyCommentFragment under the title "我的评论", passing a copy of the launch extras as its
 * arguments.
 */
package com.aldatro.bus.sns.ui.activity;

import android.os.Bundle;

import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.MyCommentFragment;

/**
 * Hosts MyCommentFragment: the signed-in user's comments. The intent's extras become its arguments.
 */
public class MyCommentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_container);
        setTitle("我的评论");
        // Only a fresh creation adds the fragment; after a recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            MyCommentFragment fragment = new MyCommentFragment();
            // The fragment gets its own copy of the extras, or an empty Bundle when there are
            // none, so its arguments are never null.
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
