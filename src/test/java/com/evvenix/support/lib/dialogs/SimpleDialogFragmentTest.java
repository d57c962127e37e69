/*
 * Shows a SimpleDialogFragment over HostActivity and checks its texts and that each button press
 * reaches the activity as a SimpleDialogListener callback. show builds the fragment through
 * createBuilder with a message and positive and negative texts. It then idles the main looper so
 * the fragment's dialog is created, and returns the AlertDialog. The same host shows a second
 * dialog after the first is dismissed, so its clicks list gathers the presses from both dialogs in
 * order.
 */
package com.evvenix.support.lib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.aldatro.R;
import com.evvenix.bean.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleDialogFragmentTest {

    /** A host that records the clicks, as ChangeEnvironmentActivity receives them. */
    public static class HostActivity extends FragmentActivity implements SimpleDialogListener {
        /**
         * Each callback appends kind:requestCode, so one string comparison checks which buttons
         * were pressed, in what order and with what code.
         */
        final List<String> clicks = new ArrayList<>();
        /**
         * Starts as a non-null Params, so the later null check proves the positive callback passed
         * null.
         */
        Params lastParams = new Params();

        @Override
        public void onPositiveButtonClicked(int requestCode, Params params) {
            clicks.add("positive:" + requestCode);
            lastParams = params;
        }

        @Override
        public void onNegativeButtonClicked(int requestCode, Params params) {
            clicks.add("negative:" + requestCode);
        }

        @Override
        public void onNeutralButtonClicked(int requestCode, Params params) {
            clicks.add("neutral:" + requestCode);
        }
    }

    private HostActivity host() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        // The theme is set before setup runs onCreate, so the dialog is created under
        // R.style.AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static AlertDialog show(HostActivity activity) {
        // No request code is set on the builder, and the callbacks report 0.
        SimpleDialogFragment fragment = (SimpleDialogFragment) SimpleDialogFragment
                .createBuilder(activity, activity.getSupportFragmentManager())
                .setMessage(R.string.anzo_dialog_known)
                .setPositiveButtonText(R.string.anzo_dialog_confirm).setNegativeButtonText(R.string.anzo_dialog_cancel)
                .setTag("").show();
        // show commits the fragment through the main looper, so idling is needed before getDialog
        // returns the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void showsItsTextsAndReportsThePressedButtonToTheActivity() {
        HostActivity activity = host();
        AlertDialog dialog = show(activity);
        assertEquals("知道了", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[positive:0]", activity.clicks.toString());
        // The builder set no params, so the positive callback receives null.
        assertNull(activity.lastParams);
        // Pressing a button also dismisses the dialog.
        assertFalse(dialog.isShowing());

        AlertDialog second = show(activity);
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[positive:0, negative:0]", activity.clicks.toString());
        assertFalse(second.isShowing());
    }
}
