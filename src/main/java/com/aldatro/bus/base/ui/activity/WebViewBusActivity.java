/*
 * Hosts a WebViewBusFragment in usual_web_container. It sets up the action bar and layout, takes
 * the title from the launching intent's VIEWTEMPLET_PARAM_TITLE extra when that is non-empty, and
 * hands all intent extras to the fragment as its arguments.
 */
package com.aldatro.bus.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.base.R;
import com.aldatro.bus.base.ui.fragment.WebViewBusFragment;

public class WebViewBusActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        setContentView(R.layout.activity_bus_web);
        Intent arguments = getIntent();
        Bundle bundle = arguments.getExtras();
        if(arguments!=null){
            String pageTitle = arguments.getStringExtra("VIEWTEMPLET_PARAM_TITLE");
            if (!TextUtils.isEmpty(pageTitle)) {
                setTitle(pageTitle);
            }
        }
        // The fragment is added only on first creation; after a restore, the fragment manager
        // re-creates it on its own, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
            WebViewBusFragment fragment = new WebViewBusFragment();
            fragment.setArguments(bundle);
            manager.add(R.id.usual_web_container, fragment);
            manager.commit();
        }
    }
}
