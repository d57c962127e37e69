package com.aldatro.bus.sns.ui.activity;

import android.os.Bundle;

import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.fragment.NewsListFragment;

/**
 * A tag's page: the posts of one tag, as a channel list. Extras: "content_id" = tag id,
 * "content_info" = tag name (the title), "content_type" = the tag's type.
 */
public class TagDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_container);
        String tagId = getIntent().getStringExtra("content_id");
        String name = getIntent().getStringExtra("content_info");
        setTitle(name != null ? name : "");
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("page_type", new TabInfoBean(name, "3", tagId, null, getIntent().getStringExtra("content_type")));
            NewsListFragment fragment = new NewsListFragment();
            fragment.setArguments(args);
            // The only page here, so it is the visible one (a channel list loads once visible).
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
