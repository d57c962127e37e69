/*
 * Shows the Anzo dialog fragments in a themed FragmentActivity and checks their texts, button
 * listeners and dismissal. setUp sets AppTheme on the activity before setup runs, and idle()
 * drains the main looper so the shown and dismissed states settle before the asserts. record()
 * adds a name to the shared events list on each click, and dismissal is logged there too, so one
 * list gives the order of clicks and closes. In every dialog shown here, a button with a listener
 * leaves the dialog open and a button without one closes it.
 */
package com.evvenix.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.aldatro.R;
import com.evvenix.manager.AnzoDialogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnzoUiDialogTest {

    private FragmentActivity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup() creates it, so it is in place before any
        // view is inflated.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AnzoUiBaseDialogFragment dialog, int id) {
        // Reads a TextView by id from the fragment's view. getView() is null until the fragment
        // has created its view, so callers idle after show.
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static void click(AnzoUiBaseDialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
    }

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add(name);
            }
        };
    }

    @Test
    public void downloadDialogShowsTextsAndReportsConfirmThenClosesOnCancel() {
        AnzoUiDialog1Fragment dialog = AnzoDialogManager.createDialog();
        dialog.setMessage("当前非WiFi环境");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定下载");
        dialog.setConfirmClickListener(record("confirm"));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                events.add("dismissed");
            }
        });
        dialog.show(activity);
        idle();

        assertTrue(dialog.isShowing2());
        // The text from each setter appears in the matching view: the message and the left and
        // right buttons.
        assertEquals("当前非WiFi环境", text(dialog, R.id.dialog_content));
        assertEquals("取消", text(dialog, R.id.dialog_button_left));
        assertEquals("确定下载", text(dialog, R.id.dialog_button_right));

        // The confirm listener takes over: the dialog stays until the caller closes it.
        click(dialog, R.id.dialog_button_right);
        idle();
        assertEquals("[confirm]", events.toString());
        assertTrue(dialog.isShowing2());

        // Cancel has no listener, so it just closes the dialog.
        click(dialog, R.id.dialog_button_left);
        idle();
        assertEquals("[confirm, dismissed]", events.toString());
        assertFalse(dialog.isShowing2());
    }

    @Test
    public void singleButtonDialogKeepsDefaultTextAndClosesWithoutListener() {
        AnzoUiDialog3Fragment dialog = AnzoDialogManager.newDialog3();
        dialog.setMessage("硬解码提示");
        dialog.show(activity);
        idle();

        assertEquals("硬解码提示", text(dialog, R.id.dialog_content));
        // Without a setButtonText call, the button keeps its default text.
        assertEquals("知道了", text(dialog, R.id.dialog_button));
        click(dialog, R.id.dialog_button);
        idle();
        assertFalse(dialog.isShowing2());

        AnzoUiDialog3Fragment withListener = AnzoDialogManager.newDialog3();
        withListener.setMessage("硬解码提示");
        withListener.setButtonText("我知道了");
        withListener.setButtonClickListener(record("button"));
        withListener.show(activity);
        idle();
        assertEquals("我知道了", text(withListener, R.id.dialog_button));
        click(withListener, R.id.dialog_button);
        // No idle() here: performClick runs the listener synchronously, and the dialog is checked
        // while still shown.
        assertEquals("[button]", events.toString());
        assertTrue(withListener.isShowing2());
    }

    @Test
    public void descriptionDialogsShowDescriptionAndReportTheLeftButton() {
        AnzoUiDialog2Fragment dialog2 = new AnzoUiDialog2Fragment();
        dialog2.setMessage("消息二");
        dialog2.setDescriptionText("说明二");
        dialog2.setLeftButtonText("左二");
        dialog2.setRightButtonText("右二");
        dialog2.setLeftClickListener(record("left2"));
        // Both dialogs are shown before a single idle, so they are open at the same time and each
        // keeps its own views.
        dialog2.show(activity);

        AnzoUiDialog4Fragment dialog4 = new AnzoUiDialog4Fragment();
        dialog4.setMessage("消息四");
        dialog4.setDescriptionText("说明四");
        dialog4.setLeftButtonText("左四");
        dialog4.setRightButtonText("右四");
        dialog4.setLeftClickListener(record("left4"));
        dialog4.show(activity);
        idle();

        assertEquals("消息二", text(dialog2, R.id.dialog_content));
        assertEquals("说明二", text(dialog2, R.id.dialog_description));
        // Dialog 2's right text and dialog 4's left text are checked, so between them both
        // button-text setters are covered.
        assertEquals("右二", text(dialog2, R.id.dialog_button_right));
        assertEquals("消息四", text(dialog4, R.id.dialog_content));
        assertEquals("说明四", text(dialog4, R.id.dialog_description));
        assertEquals("左四", text(dialog4, R.id.dialog_button_left));

        click(dialog2, R.id.dialog_button_left);
        click(dialog4, R.id.dialog_button_left);
        assertEquals("[left2, left4]", events.toString());
        // The left buttons have listeners, so both dialogs stay open.
        assertTrue(dialog2.isShowing2() && dialog4.isShowing2());

        // The right buttons have none, so one click on each closes both.
        click(dialog2, R.id.dialog_button_right);
        click(dialog4, R.id.dialog_button_right);
        idle();
        assertFalse(dialog2.isShowing2());
        assertFalse(dialog4.isShowing2());
    }
}
