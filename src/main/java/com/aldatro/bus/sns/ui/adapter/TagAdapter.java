/*
 * Backs a RecyclerView of text tags where one position at a time counts as selected. Each row
 * inflates item_publish_tag, and its TextView is marked selected by comparing the bound position
 * with selectedPosition. Tapping a row stores that position and redraws every row, so the old and
 * new selection both update. getSelectedTag reads the same list and gives null when the position
 * is past its end.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.sns.R;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TabInfoBean> tags;
    /**
     * Starts at 0, so the first tag counts as selected before any tap, even when the list is
     * empty.
     */
    private int selectedPosition = 0;

    public TagAdapter(Context context, List<TabInfoBean> tags) {
        this.context = context;
        this.tags = tags;
    }

    public TabInfoBean getSelectedTag() {
        return getTagAt(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_tag, parent, false);
        return new TagViewHolder(convertView);
    }

    public void bindTagView(TagViewHolder holder, final int position) {
        TabInfoBean tag = getTagAt(position);
        if (tag != null) {
            holder.tagText.setText(tag.getName());
        }

        if (selectedPosition == position) {
            holder.tagText.setSelected(true);
        } else {
            holder.tagText.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at the last bind; a full notifyDataSetChanged is
                // needed because the previously selected row must also drop its selected state.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    private TabInfoBean getTagAt(int position) {
        // Gives null for a null list or an out-of-range position, e.g. position 3 on a 3-item
        // list.
        return (tags != null && tags.size() > position) ? tags.get(position) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagView((TagViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent,viewType);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        public TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.textview);
        }
    }


}
