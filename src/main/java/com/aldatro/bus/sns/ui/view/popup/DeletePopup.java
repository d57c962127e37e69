/*
 * One-item "delete" bubble shown over a list entry. Tapping it removes the bean from the caller's
 * list, passes the selection on if the removed bean was selected, and refreshes the adapter. The
 * list and adapter are the caller's own, so they must be the ones backing the visible view.
 */
package com.aldatro.bus.sns.ui.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.BigBangWebBean;

import me.drakeet.multitype.MultiTypeAdapter;

import java.util.List;

public class DeletePopup extends PopupWindow {
    private View contentView;
    private Context context;
    /**
     * Gate read by showDeleteMenu; it starts true.
     */
    private boolean enabled = true;

    public DeletePopup(Context context) {
        super(context);
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
    }

    public void showDeleteMenu(View anchor, final BigBangWebBean bean, final List<BigBangWebBean> list, final MultiTypeAdapter adapter) {
        if (enabled) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_item_top_popup, null);
            TextView popText = (TextView) contentView.findViewById(R.id.pop_text);
            popText.setText("删除");
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first element equal to bean.
                    list.remove(bean);
                    if (bean.isSelect()) {
                        // When the removed bean was selected, selection moves to the
                        // second-to-last remaining entry; at least two entries must remain,
                        // otherwise get throws IndexOutOfBoundsException.
                        list.get(list.size() - 2).setSelect(true);
                    }
                    adapter.notifyDataSetChanged();
                    dismiss();
                }
            });
            setContentView(contentView);
            int w = anchor.getWidth();
            // Offsets use integer math: anchor width 300 gives x = 100 * 2 = 200; height 100 gives
            // 80, minus 30dp (60px at density 2), so y = -140 and the bubble overlaps the anchor.
            this.showAsDropDown(anchor, w / 3 * 2, -(anchor.getHeight() / 5 * 4) - DensityUtils.dip2px
                    (context, 30));
        }
    }
}
