package com.aldatro.bus.sns.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.CommentDetailFragment;

/**
 * A first-level comment with its replies: hosts CommentDetailFragment, which gets the launch
 * extras (params_comment_id, params_to_user_id, params_to_user_name, params_second_comment_id,
 * params_show_keyboard) as its arguments and sets the title to the reply count.
 */
public class CommentDetailActivity extends BaseActivity {

    private CommentDetailFragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        setActionBar();
        setTitle("评论详情");

        if (savedInstanceState != null) {
            commentFragment = (CommentDetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.comment_detail_container);
        }
        if (commentFragment == null) {
            commentFragment = new CommentDetailFragment();
            commentFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.comment_detail_container, commentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void setCommentTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // The fragment first closes an open reply box (keeping its draft) and finishes the screen
        // only when none is open.
        if (commentFragment != null && commentFragment.isAdded()) {
            commentFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }
}
