/*
 * Shows one album in a fragment under a title bar that starts transparent and fades in as the
 * fragment scrolls and calls setTitleBarAlpha. On first creation the fragment is built from the
 * AlbumBean extra or, failing that, from the id. When the screen closes, finish sends the
 * fragment's current album back with the list position it was opened for.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.ui.fragment.AlbumDetailFragment;

/**
 * An album's page (route 10). Extras: "content_info" = AlbumBean, or "content_id" = the album id;
 * "list_position" is handed back with the album in the result so the list can update its row.
 */
public class AlbumDetailActivity extends BaseActivity {
    private AlbumDetailFragment fragment;
    private View titleBar;
    private TextView titleText;
    /**
     * Stays -1 when the caller passed no position, as start does.
     */
    private int listPosition = -1;

    public static void start(Context context, AlbumBean album) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("content_info", album);
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that is not an
        // activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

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
        // Starts fully transparent with no title.
        setTitleBarAlpha(0, "");

        Intent intent = getIntent();
        AlbumBean album = (AlbumBean) intent.getSerializableExtra("content_info");
        listPosition = intent.getIntExtra("list_position", -1);
        // After a recreation the fragment manager restores the fragment itself, so it is looked up
        // rather than added a second time.
        if (savedInstanceState == null) {
            fragment = album != null ? AlbumDetailFragment.newInstanceByBean(album)
                    : AlbumDetailFragment.newInstanceById(intent.getStringExtra("content_id"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (AlbumDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /** The title bar's background fades in (0..255) as the album header scrolls away. */
    public void setTitleBarAlpha(int alpha, String title) {
        // Clamped into 0..255, e.g. 300 becomes 255 and -5 becomes 0.
        int a = Math.max(0, Math.min(255, alpha));
        if (titleBar.getBackground() != null) {
            // mutate() keeps the alpha change on this view's background instead of on drawable
            // state shared with other users of the same resource.
            titleBar.getBackground().mutate().setAlpha(a);
        }
        // The title appears only once the bar is fully opaque; below 255 the text is cleared.
        titleText.setText(a >= 255 && title != null ? title : "");
    }

    @Override
    public void finish() {
        // Without a loaded album no result is set, so the caller gets no data.
        if (fragment != null && fragment.getAlbum() != null) {
            Intent data = new Intent();
            data.putExtra("list_position", listPosition);
            data.putExtra("content_info", fragment.getAlbum());
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
