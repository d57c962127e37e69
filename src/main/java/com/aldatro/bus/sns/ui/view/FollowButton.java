/*
 * A three-state follow button that swaps between a text label and a progress spinner inside an
 * inflated layout. onFinishInflate looks up the three child views and resets the button to the
 * follow state, so the show methods can run only after it. setState sends each known constant to a
 * show method that sets visibility, text, icon and the selected flags, then records the state that
 * getState returns.
 */
package com.aldatro.bus.sns.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.bus.sns.R;

/**
 * 关注按钮
 */

public class FollowButton extends RelativeLayout {
    /**
     * These three constants are the only values setState acts on. Any other int leaves the views
     * and the state field unchanged.
     */
    public static final int STATE_FOLLOW = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FOLLOWED = 2;
    /**
     * Updated at the end of each show method. Assigning the field directly changes what getState
     * returns without touching the views.
     */
    public int state = STATE_FOLLOW;
    private FrameLayout backLayout;
    private TextView actionText;
    private ProgressBar progressBar;

    public FollowButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_follow_button, this);
        // The framework calls onFinishInflate only for views inflated from XML, so it is called
        // here by hand. Without it the child fields stay null and the first setState throws.
        onFinishInflate();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are inflated here; onFinishInflate then looks them up,
        // once the XML attributes have been applied.
        LayoutInflater.from(context).inflate(R.layout.view_follow_button, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backLayout = (FrameLayout) findViewById(R.id.back_layout);
        actionText = (TextView) findViewById(R.id.action_tv);
        progressBar = (ProgressBar) findViewById(R.id.action_progress);
        // A freshly inflated button therefore always starts as not followed.
        setState(STATE_FOLLOW);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_FOLLOW:
                showFollow();
                break;
            case STATE_LOADING:
                showLoading();
                break;
            case STATE_FOLLOWED:
                showFollowed();
                break;
        }
    }

    private void showFollow() {
        actionText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        actionText.setText("关注");
        // Puts the icon on the left side only; the zeros clear the other three sides.
        actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ksc_album_follow,0,0,0);
        actionText.setSelected(false);
        backLayout.setSelected(false);
        this.state = STATE_FOLLOW;
    }

    private void showLoading() {
        // Loading leaves the old text and icon on the hidden label, so the next show method
        // rewrites them.
        actionText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        actionText.setSelected(false);
        backLayout.setSelected(false);
        this.state = STATE_LOADING;
    }

    private void showFollowed() {
        actionText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        actionText.setText("已关注");
        // Clears the icon so the followed label shows text only; showFollow puts it back.
        actionText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        // Both views are selected only in the followed state. The follow and loading states clear
        // the flag.
        actionText.setSelected(true);
        backLayout.setSelected(true);
        this.state = STATE_FOLLOWED;
    }

    public int getState() {
        return state;
    }
}
