/*
 * Checks that FollowButton, built as inflation builds it, starts in the follow state and that
 * setState switches its label, progress view and selection. Loading hides the label and shows the
 * progress view. Followed changes the label text and selects both the label and the back layout.
 * Returning to follow deselects the label and keeps its left drawable.
 */
package com.aldatro.bus.sns.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.aldatro.bus.sns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowButtonTest {

    /** As a layout inflates it: the attribute constructor, then onFinishInflate. */
    private FollowButton inflate() {
        // A view built in code never gets onFinishInflate from a LayoutInflater, so it is called
        // by hand here. The test's child lookups rely on what that call sets up.
        FollowButton button = new FollowButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        button.onFinishInflate();
        return button;
    }

    @Test
    public void inflatedButtonStartsAsFollowAndSwitchesState() {
        FollowButton button = inflate();
        TextView text = button.findViewById(R.id.action_tv);
        View progress = button.findViewById(R.id.action_progress);
        // Index 0 of getCompoundDrawables is the left drawable. It must be present in the follow
        // state, both at the start and after coming back from followed.
        assertNotNull(text.getCompoundDrawables()[0]);
        assertEquals("关注", text.getText().toString());
        assertEquals(FollowButton.STATE_FOLLOW, button.getState());

        button.setState(FollowButton.STATE_LOADING);
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        button.setState(FollowButton.STATE_FOLLOWED);
        assertEquals("已关注", text.getText().toString());
        assertTrue(text.isSelected());
        assertTrue(button.findViewById(R.id.back_layout).isSelected());

        button.setState(FollowButton.STATE_FOLLOW);
        assertFalse(text.isSelected());
        assertNotNull(text.getCompoundDrawables()[0]);
    }
}
