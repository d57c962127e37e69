/*
 * Binds selectable word items for a MultiType RecyclerView. Tapping an item flips the Bigbang
 * bean's select flag and mirrors it on the text view at once, without a rebind. It then tells an
 * optional BigBangSelectListener the item's position and new state. The flag lives on the bean, so
 * a later rebind shows the same selection.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.Bigbang;

public class BigBangAdapter extends me.drakeet.multitype.ItemViewBinder {

    private BigBangSelectListener selectListener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object model) {
        bindItem(((BigBangViewHolder) holder), ((Bigbang) model));
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }


    @NonNull
    protected BigBangViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.view_big_bang, parent, false);
        return new BigBangViewHolder(itemView);
    }

    protected void bindItem(@NonNull final BigBangViewHolder holder, @NonNull final Bigbang bigbang) {
        holder.nameText.setText(bigbang.getName());
        holder.nameText.setSelected(bigbang.isSelect());
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, an item bound with isSelect false becomes true here, the view is
                // marked selected and the listener gets the position and true; a second tap
                // reverses both.
                bigbang.setSelect(!bigbang.isSelect());
                holder.nameText.setSelected(bigbang.isSelect());

                if (selectListener != null) {
                    // getPosition returns the holder's current adapter position, so it stays
                    // correct even if items were inserted or removed after this row was bound.
                    selectListener.onSelectChanged(getPosition(holder), bigbang.isSelect());
                }
            }

        });
    }

    static class BigBangViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        BigBangViewHolder(View itemView) {
            super(itemView);
            nameText = ((TextView) itemView.findViewById(R.id.text_big_bang));
        }
    }

    public BigBangSelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(BigBangSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface BigBangSelectListener {
        /**
         * 选择状态改变
         */
        void onSelectChanged(int position, boolean selected);
    }
}
