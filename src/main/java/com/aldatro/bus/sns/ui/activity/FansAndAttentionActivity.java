/*
 * Screen that hosts a fans or following list for a user and titles it from the intent extras. The
 * title reads "my" when the user id matches the logged-in user, and otherwise "his" or "her"
 * depending on whether sex is 2. All extras are passed on unchanged as the fragment's arguments.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evvenix.base.AppManager;
import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.FansAndAttentionFragment;

public class FansAndAttentionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setActionBar is called before super.onCreate.
        setActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_attention);
        setTitle("我的粉丝");

        String userId = null;
        int type = 0;
        int sex = 1;
        Bundle bundle = null;

        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            // The extras are read only when a bundle exists; otherwise the defaults are a null
            // user, type 0 and sex 1.
            if (bundle != null) {
                userId = intent.getStringExtra("user_id");
                type = intent.getIntExtra("type", FansAndAttentionFragment.getAttentionType());
                sex = intent.getIntExtra("sex", 1);
            }
        }

        if (!TextUtils.isEmpty(userId) && userId.equals(AppManager.getInstance().getUserProvider().getValidUserId())) {
            if (type == FansAndAttentionFragment.getAttentionType()) {
                setTitle("我的关注");
            } else {
                setTitle("我的粉丝");
            }
        } else {
            if (type == FansAndAttentionFragment.getAttentionType()) {
                if (sex == 2) {
                    setTitle("她的关注");
                } else {
                    setTitle("他的关注");
                }
            } else {
                if (sex == 2) {
                    setTitle("她的粉丝");
                } else {
                    setTitle("他的粉丝");
                }
            }
        }

        // After recreation, the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FansAndAttentionFragment fansAndAttentionFragment = new FansAndAttentionFragment();
        fansAndAttentionFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.container, fansAndAttentionFragment);
        fragmentTransaction.commit();
    }
}
