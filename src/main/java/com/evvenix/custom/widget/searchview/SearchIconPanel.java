/*
 * Manages the trailing icons of the search field without being a View itself: it owns an
 * IconLayout FrameLayout that stacks a delete and a voice icon, each created GONE, and showIcon
 * makes at most one visible. Icons are built lazily by getIcons with the current margins baked
 * into their layout params, so setMargins and the icon-name setters discard and rebuild them,
 * keeping whichever one was showing. A tap anywhere on the container reports the visible icon's
 * key to the OnIconSelectedListener.
 */
package com.evvenix.custom.widget.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SearchIconPanel {
    public static final int DELETE = 0;
    public static final int VOICE = 1;

    private Context context;
    private SparseArray<View> icons;
    /**
     * Ordered left, top, right, bottom; read by createIcon whenever icons are built.
     */
    private int[] margins = new int[]{0, 0, 0, 0};
    private IconLayout container;
    private String voiceIconName = "search_voice";
    private String deleteIconName = "search_delete";
    /**
     * The constructor's resetMargins is the first rebuild, when no icon can have been visible yet.
     */
    private boolean firstRun = true;

    public SearchIconPanel(Context context) {
        this.context = context;
        resetMargins();
    }

    private SparseArray<View> getIcons() {
        if (icons == null) {
            icons = new SparseArray<View>();
            icons.put(VOICE, createIcon(ViewUtil.getDrawableId(context, voiceIconName)));
            icons.put(DELETE, createIcon(ViewUtil.getDrawableId(context, deleteIconName)));
        }
        return icons;
    }

    public void setIcons(SparseArray<View> icons) {
        this.icons = icons;
    }

    public void resetMargins() {
        setMargins(0, 0, 0, 0);
    }

    // Rebuilds the icons with the new margins, keeping the previously visible one shown
    public void setMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        if (container == null) {
            container = new IconLayout(context);
        } else {
            container.removeAllViews();
        }
        // Read before setIcons(null) drops the old views. On the first call getIcons has to build
        // a fresh set, all GONE, so this is -1.
        int visibleIcon = getVisibleIconKey();
        setIcons(null);
        container.addView(getIcons().get(DELETE));
        container.addView(getIcons().get(VOICE));
        if (firstRun) firstRun = false;
        else if (-1 != visibleIcon) getIcons().get(visibleIcon).setVisibility(View.VISIBLE);
    }

    private ImageView createIcon(int drawableId) {
        ImageView iconView = new ImageView(context);
        iconView.setAdjustViewBounds(true);
        // Icon height is the line height of 14sp text, scaled by the device's font density.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewUtil.getTextHeight(ViewUtil.spToPx(context, 14f)));
        iconParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        iconView.setLayoutParams(iconParams);
        iconView.setImageResource(drawableId);
        iconView.setVisibility(View.GONE);
        return iconView;
    }

    /**
     * Relies on container, which the constructor always creates through resetMargins.
     */
    public void setOnIconClickListener(final OnIconSelectedListener listener) {
        if (listener != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int iconKey = getVisibleIconKey();
                    if (iconKey != -1) {
                        listener.onIconSelected(iconKey);
                    }
                }
            });
        } else {
            container.setOnClickListener(null);
        }
    }

    /**
     * A key with no icon, such as -1, hides every icon.
     */
    public void showIcon(int which) {
        for (int i = 0; i < getIcons().size(); i++) {
            int key = getIcons().keyAt(i);
            if (key == which) {
                getIcons().get(key).setVisibility(View.VISIBLE);
            } else {
                getIcons().get(key).setVisibility(View.GONE);
            }
        }
    }

    public IconLayout getContainer() {
        return container;
    }

    public void setVoiceIconName(String voiceIconName) {
        this.voiceIconName = voiceIconName;
        setMargins(margins[0], margins[1], margins[2], margins[3]);
    }

    public void setDeleteIconName(String deleteIconName) {
        this.deleteIconName = deleteIconName;
        setMargins(margins[0], margins[1], margins[2], margins[3]);
    }

    private int getVisibleIconKey() {
        int visibleIcon = -1;
        // SparseArray keys are kept in ascending order, so if both icons were visible DELETE (0)
        // would be returned.
        for (int i = 0; i < getIcons().size(); i++) {
            int key = getIcons().keyAt(i);
            if (getIcons().get(key).getVisibility() == View.VISIBLE) {
                visibleIcon = key;
                break;
            }
        }
        return visibleIcon;
    }

    class IconLayout extends FrameLayout {
        public IconLayout(Context context) {
            super(context);
            init();
        }

        public IconLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public IconLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
        }
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int which);
    }
}
