package com.aldatro.bus.sns.ui.activity;

import android.os.Bundle;

import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.MessageFragment;

/**
 * The signed-in user's messages (comment and reply notices): hosts MessageFragment, which has its
 * own title and embeds MessageListFragment.
 */
public class MyMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MessageFragment()).commit();
        }
    }

    /** A short notice from the message list (e.g. a failed load). */
    public void showMessage(String message) {
        ToastUtils.showShortToast(this, message);
    }
}
