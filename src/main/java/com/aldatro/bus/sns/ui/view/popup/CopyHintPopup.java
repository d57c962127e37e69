/*
 * Small floating bubble with copy and report actions for a piece of text, shown beside an anchor
 * view. Each showCopyHint call inflates a fresh layout and wires both actions. It then measures
 * the layout to choose between dropping it below the anchor or placing it above with a different
 * background. Copy puts the text on the clipboard with all spaces removed; report only shows a
 * toast.
 */
package com.aldatro.bus.sns.ui.view.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;

public class CopyHintPopup extends PopupWindow {
    private View contentView;
    private Context context;
    /**
     * Gate read by showCopyHint; it starts true.
     */
    private boolean enabled = true;

    public CopyHintPopup(Context context) {
        super(context);
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
    }

    public void showCopyHint(View parent, final String text) {
        if (enabled) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_copy_hint, null);
            TextView copyText = (TextView) contentView.findViewById(R.id.copy_text);
            TextView jubaoText = (TextView) contentView.findViewById(R.id.jubao_text);
            final LinearLayout popLayout = (LinearLayout) contentView.findViewById(R.id.pop_layout);
            copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With null or empty text the click does nothing and the bubble stays open.
                    if (!TextUtils.isEmpty(text)) {
                        ClipboardManager clip = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // Spaces are stripped before copying, e.g. "12 34" lands on the clipboard
                        // as "1234".
                        clip.setPrimaryClip(ClipData.newPlainText("Label", text.replace(" ", "")));
                        ToastUtils.showShortToast(context, "复制成功");
                        dismiss();
                    }
                }
            });
            jubaoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Report sends nothing; it only shows a success toast and closes.
                    ToastUtils.showShortToast(context, "举报成功");
                    dismiss();
                }
            });
            // The content must be set before hasSpaceBelow, which measures contentView.
            setContentView(contentView);
            if (hasSpaceBelow(parent)) {
                // Dropped below with a 20px shift right of the anchor's left edge; showAboveAnchor
                // uses the same 20px.
                this.showAsDropDown(parent, 20, 0);
            } else {
                popLayout.setBackgroundResource(R.drawable.ksc_tishi_bg_up_l);
                // Placed so the popup's bottom meets the anchor's top, e.g. anchor top 800 and
                // popup height 120 give y = 680.
                showAboveAnchor(parent);
            }
        }
    }

    private void showAboveAnchor(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); // 获取pop的宽高
        int popHeight = contentView.getMeasuredHeight();
        // 在控件上方显示
        showAtLocation(v, Gravity.NO_GRAVITY, location[0] + 20,
                location[1] - popHeight);
    }

    private boolean hasSpaceBelow(View v) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();// 屏幕的高度
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Free space = screen height - anchor top - anchor height - 100px margin; e.g. screen
        // 1920, anchor at 1500 of height 200 gives 220, so a 150px popup fits below but a 250px
        // one goes above.
        int spaceBelow = height - location[1] - v.getHeight() - 100;
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popHeight = contentView.getMeasuredHeight();
        return spaceBelow > popHeight;
    }

}
