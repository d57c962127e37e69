/*
 * Full-screen popup base: it inflates a subclass layout over a translucent dark backdrop, then
 * places the bubble above or below an anchor. The constructor builds the whole window once. After
 * that, a touch-down anywhere on the content or a Menu key press dismisses it. updatePosition
 * first copies the clip view's visible rectangle into the shared visibleRect, and positionPopup
 * then reads it to choose showAbove or showBelow. visibleRect is therefore only meaningful right
 * after updatePosition has filled it.
 */
package com.aldatro.bus.sns.ui.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvenix.base.ThemeHelper;
import com.evvenix.utils.DensityUtils;

public abstract class BasePopupWindow extends PopupWindow {

    protected Context context;
    protected View contentView;
    private Rect visibleRect = new Rect();

    /**
     * initView runs inside this constructor and calls the abstract getLayoutId before any subclass
     * constructor body has run, so overrides must not rely on subclass fields.
     */
    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);
        // In night mode a half-transparent black view is laid over the content; the cast requires
        // the layout's root to be a ViewGroup.
        if (ThemeHelper.isNightMode()) {
            View mask = new View(context);
            mask.setBackgroundColor(0x7f000000);
            ((ViewGroup) contentView).addView(mask);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#33000000"));
        this.setBackgroundDrawable(dw);
        // The window must be focusable for key events, including the Menu listener below, to reach
        // the content view.
        this.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, and a down event anywhere on the full-screen content
                // closes the popup, so child views only receive clicks if they handle the touch
                // themselves.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Menu key is handled: both its down and up events are consumed but only
                // the down dismisses; other keys return false and fall through to the window's
                // normal handling.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && isShowing()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        int anonymousItemWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.AT_MOST);
        int anonymousItemHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.AT_MOST);
    }

    /**
     * Nothing happens when clipView is null; with a null target the visible rectangle is still
     * refreshed but nothing is shown.
     */
    public void updatePosition(View target, View clipView) {
        if (clipView != null) {
            visibleRect.setEmpty();
            clipView.getLocalVisibleRect(visibleRect);
            if (target != null) {
                positionPopup(target, clipView);
            }
        }
    }

    private void positionPopup(View target, View clipView) {
        boolean isUp = false;
        // Example: clip height 800, visible bottom 600 (so the bottom is cut off), target height
        // 100, 30dp = 60px at density 2, offset 140px: 600 - 100 - 60 = 440 is not below 140, so
        // the popup goes below.
        int offsetY = clipView.getHeight();
        int apiHeight = DensityUtils.dip2px(context, 30.0f);
        // not enough visible room below the target: show the popup above it
        if (isBottomVisible(offsetY) &&
                (visibleRect.bottom - target.getHeight() - apiHeight < getOffsetHeight() )) {

            isUp = true;
        }

        if (isUp) {
            showAbove(target);

        } else {
            showBelow(target);
        }
    }

    /**
     * True only when the clip view is partly hidden so its visible bottom lies strictly inside its
     * height; a fully visible view (bottom == height) gives false and always leads to showBelow.
     */
    private boolean isBottomVisible(int clipViewHeight) {
        return visibleRect.bottom > 0 && visibleRect.bottom < clipViewHeight;
    }

    private boolean isTopVisible() {
        return visibleRect.top > 0;
    }

    /**
     * Read once, from the base constructor, to inflate contentView.
     */
    protected abstract int getLayoutId();

    /**
     * Subclasses must both position and actually show the window here; the base only picks which
     * of the two runs.
     */
    protected abstract void showAbove(View target);

    protected abstract void showBelow(View target);

    /**
     * Pixel height compared against the space left under the target in positionPopup.
     */
    protected abstract int getOffsetHeight();
}
