/*
 * Shows one text dump chosen by the int extra "extra_config_type": either every UCM config entry
 * sorted by key, or the client id stored in the "GeTui" shared preferences. The type is read once
 * in onCreate, then the views are bound and showConfig fills the single text view. The home button
 * finishes the page through ActivityLauncher.
 */
package com.aldatro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.aldatro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLocalConfigActivity extends BaseActivity {

    /**
     * These values are what SettingActivity puts in "extra_config_type".
     */
    public static final int TYPE_UCM_CONFIG = 0;
    public static final int TYPE_GETUI = 1;

    private int configType;

    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        setContentView(R.layout.activity_user_local_config);
        getSupportActionBar().setTitle("查看配置");
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 0, which selects the UCM dump. A type matching neither
            // constant leaves the content null.
            configType = intent.getIntExtra("extra_config_type", 0);
        }
        initViews();
        showConfig();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityLauncher.finishActivity(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.content_view);
    }


    private void showConfig() {
        String content = null;
        if (configType == TYPE_UCM_CONFIG) {
            content = getUcmConfigText();
        } else if (configType == TYPE_GETUI) {
            content = getGetuiCidText();
        }
        // Null or empty content leaves the text view with its layout default.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }


    private String getUcmConfigText() {
        StringBuilder sb = new StringBuilder();
        HashMap<String, String> allConfig = UcmManager.getInstance().getAllConfig();
        if (allConfig != null) {
            // The map entries are copied into a list so they can be sorted by key with
            // String.compareTo, which is case-sensitive: "B" sorts before "a".
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(allConfig.entrySet());  //转换为list
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {                                       //排序
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            for (Map.Entry<String, String> entry : list) {
                String key = entry.getKey();
                if (key != null) {
                    String value = entry.getValue();
                    // Each entry becomes "key : value" followed by a blank line, and a null value
                    // prints as "unkown".
                    sb.append(key).append(" : ").append(value == null ? "unkown" : value).append("\n\n");
                }
            }
        }
        return sb.toString();
    }

    private String getGetuiCidText() {
        String cidKey = "cid";
        SharedPreferences sep = getSharedPreferences("GeTui", Context.MODE_PRIVATE);
        // A missing cid becomes "", so the dump still shows the bare label "Getui Cid : ".
        String cid = sep.getString(cidKey, "");
        StringBuilder sb = new StringBuilder();
        sb.append("Getui Cid : ").append(cid).append("\n");
        return sb.toString();
    }

}
