/*
 * Feeds key presses straight to NumberInputView.onKeyDown and checks both the text the view holds
 * and the codes its listener reports. The sequence includes a digit removed by delete, a letter
 * key and a digit typed after the last box is full. The test expects the four kept digits in order
 * and exactly one completion callback.
 */
package com.aldatro.bus.base.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberInputViewTest {

    /**
     * Only a down event goes through onKeyDown, so the view needs no focus and no key-up event.
     */
    private static void type(NumberInputView view, int keyCode) {
        view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void typedDigitsFillTheBoxesAndTheLastOneCompletesTheCode() {
        // The view needs an activity context but is never attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberInputView view = new NumberInputView(activity);
        final List<String> completed = new ArrayList<>();
        view.setListener(new NumberInputView.InputListener() {
            @Override
            public void onInputComplete(String number) {
                completed.add(number);
            }
        });

        // Trace: 7, then 72, delete leaves 7, then 70, 709, the A key changes nothing, 3 makes
        // 7093 and fills the last box.
        type(view, KeyEvent.KEYCODE_7);
        type(view, KeyEvent.KEYCODE_2);
        type(view, KeyEvent.KEYCODE_DEL);
        type(view, KeyEvent.KEYCODE_0);
        type(view, KeyEvent.KEYCODE_9);
        type(view, KeyEvent.KEYCODE_A);
        type(view, KeyEvent.KEYCODE_3);
        // A fifth digit finds every box full and is dropped.
        type(view, KeyEvent.KEYCODE_5);

        assertEquals("7093", view.getInputText());
        // The extra 5 after the boxes are full must not fire the listener a second time.
        assertEquals(1, completed.size());
        assertEquals("7093", completed.get(0));
    }
}
