/*
 * Feeds a BaseAdapter-backed widget with channel items, each drawn as a text with a small leading
 * icon. A selected position and an editable flag both blank out and disable rows: the selected row
 * always, and the first row when editing is off. Callers pick a row with setSelectedPosition and
 * then remove it with removeSelectedItem, which clears the selection.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.utils.DensityUtils;
import com.aldatro.bus.base.ui.view.DrawableTextView;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.ChannelItem;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
    private Context context;
    private TextView itemTextView;

    private int iconSize;
    private Drawable icon;


    /**
     * -1 means nothing is selected; any other value is an index into items.
     */
    public int selectedPosition = -1;// 选中的position

    public List<ChannelItem> items;
    boolean editable=true;

    public OtherAdapter(Context context, List<ChannelItem> list) {
        this.context = context;
        this.items = list;

        icon = ContextCompat.getDrawable(context, R.drawable.ksc_album_follow);
        // 10dp converted to pixels, used as both the icon's width and height.
        iconSize = DensityUtils.dip2px(context, 10.0F);
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannelItem(position);
    }

    public ChannelItem getChannelItem(int position) {

        return (items != null && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * 获取频道列表
     */
    public List<ChannelItem> getItems() {
        return items;
    }



    /**
     * 添加条目到顶部
     */
    public void insertAtTop(ChannelItem channelItem) {
        // selectedPosition is not shifted, so after an insert it refers to whichever item has
        // moved into that index.
        items.add(0, channelItem);
        notifyDataSetChanged();
    }

    /**
     * 点击选择了哪一项
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }


    /**
     * 移除selectedPosition选中的条目，并清除选中状态
     */
    public void removeSelectedItem() {
        // Expects selectedPosition to hold a valid index set earlier through setSelectedPosition.
        items.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_column_manager, null);
        ChannelItem channel = getChannelItem(position);
        if (channel != null) {
            itemTextView = (TextView) view.findViewById(R.id.textview);
            itemTextView.setText(channel.getName());
            ((DrawableTextView) itemTextView).setDrawable(0,icon,iconSize,iconSize);

            // Blanked rows keep their icon but lose their text and are disabled.
            if (!editable&&position==0){
                itemTextView.setText("");
                itemTextView.setEnabled(false);
            }

            if (selectedPosition == position){
                itemTextView.setText("");
                itemTextView.setEnabled(false);
            }
        }

        return view;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        // No notifyDataSetChanged is issued here, so the change shows at the next redraw.
        this.editable = editable;
    }

}
