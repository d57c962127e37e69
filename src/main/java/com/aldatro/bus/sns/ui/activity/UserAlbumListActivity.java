/*
 * Shows one user's album list: start packs the user id and sex into the intent, and onCreate reads
 * them back to pick the title and hands the id to UserAlbumListFragment.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.base.AppManager;
import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.UserAlbumListFragment;

/**
 * The albums a user follows. Extras: "user_id", "sex" (2 = her, else his; one's own list is "mine").
 */
public class UserAlbumListActivity extends BaseActivity {

    public static void start(String userId, int sex, Context context) {
        Intent intent = new Intent(context, UserAlbumListActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("sex", sex);
        // A context that is not an Activity, such as an application or service context, has no
        // task to start into, so Android needs FLAG_ACTIVITY_NEW_TASK to launch from it.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_container);
        String userId = getIntent().getStringExtra("user_id");
        int sex = getIntent().getIntExtra("sex", 0);
        // The isEmpty check comes first so a missing id never reaches equals; only an id equal to
        // the signed-in user's gets the own-list title.
        if (!TextUtils.isEmpty(userId) && userId.equals(AppManager.getInstance().getUserProvider().getValidUserId())) {
            setTitle("我的专辑");
        } else {
            setTitle(sex == 2 ? "她的专辑" : "他的专辑");
        }
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UserAlbumListFragment.newInstance(userId)).commit();
        }
    }
}
