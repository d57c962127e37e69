/*
 * Binds one section of the find page: a title row with a "more" link and a nested grid of
 * FindImageBean tiles. Each bind hides empty sections and sets the title. It then builds a new
 * MultiTypeAdapter whose ImageViewBinder tile type and grid column count are picked from the
 * section's numeric type, and hands that adapter the section's tools. The context captured in
 * onCreateViewHolder is later used to launch FindDetailActivity and to build the layout manager,
 * so a holder must be created before any bind.
 */
package com.evvenix.evvenix_find_center.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

import com.evvenix.evvenix_find_center.R;
import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.evvenix_find_center.data.bean.FindImageBean;
import com.evvenix.evvenix_find_center.ui.FindDetailActivity;
import com.evvenix.custom.widget.WrapGridLayoutManager;

import java.util.List;

public class FindNormalViewBinder extends ItemViewBinder<FindBean, FindNormalViewBinder.NormalViewHolder> {


    /**
     * Taken from the parent in onCreateViewHolder; binds rely on it already being set.
     */
    private Context context;

    @NonNull
    @Override
    protected NormalViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_normal_item, parent, false);
        context = parent.getContext();
        return new NormalViewHolder(view);
    }

    /**
     * True for a null or empty tool list.
     */
    private boolean isEmpty(@Nullable List<FindImageBean> tools) {
        if (tools == null || tools.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull NormalViewHolder holder, @NonNull FindBean item) {

        // Hides a section that has neither a name nor tools; otherwise the section is shown
        // again, since a recycled view may have been hidden.
        if (TextUtils.isEmpty(item.getName()) && isEmpty(item.getTools())){
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        // Every section's "more" link opens the same FindDetailActivity without passing anything
        // about this section.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FindDetailActivity.class));
            }
        });

        // Only the title row is hidden for an empty name; the section itself stays visible when it
        // still has tools.
        if (TextUtils.isEmpty(item.getName())) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.getName());
        }
        // A fresh inner adapter is built on every bind; each later register() for the same class
        // replaces the TYPE_S binder registered here.
        MultiTypeAdapter mAdapter = new MultiTypeAdapter();
        mAdapter.register(FindImageBean.class, new ImageViewBinder(ImageViewBinder.TYPE_S));

        // grid span count depends on the item type
        int dur = 4;
        // Type 34 keeps TYPE_S tiles in 4 columns, 22 uses TYPE_M in 2, 14 uses TYPE_ICON in 4,
        // and 12 uses TYPE_ICON_2 in 2; any other type falls back to TYPE_S in 4.
        if (item.getType() == 34) {
            mAdapter.register(FindImageBean.class, new ImageViewBinder(ImageViewBinder.TYPE_S));
        }
        if (item.getType() == 22) {
            mAdapter.register(FindImageBean.class, new ImageViewBinder(ImageViewBinder.TYPE_M));
            dur = 2;
        }
        if (item.getType() == 14) {
            mAdapter.register(FindImageBean.class, new ImageViewBinder(ImageViewBinder.TYPE_ICON));
        }
        if (item.getType() == 12) {
            mAdapter.register(FindImageBean.class, new ImageViewBinder(ImageViewBinder.TYPE_ICON_2));
            dur = 2;
        }

        // A new layout manager and adapter replace whatever a recycled holder had, so no tiles
        // from the previous section remain.
        holder.listView.setLayoutManager(new WrapGridLayoutManager(context, dur));
        holder.listView.setAdapter(mAdapter);
        mAdapter.setItems(item.getTools());
        mAdapter.notifyDataSetChanged();

    }

     static class NormalViewHolder extends RecyclerView.ViewHolder {

         TextView titleView;
         TextView moreView;
         RecyclerView listView;
         RelativeLayout titleLayout;

        /**
         * Looks up the four child views once per holder so each bind can reuse them.
         */
        NormalViewHolder(View itemView) {
            super(itemView);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.item_normal_title_layout);
            titleView = (TextView) itemView.findViewById(R.id.item_normal_title);
            moreView = (TextView) itemView.findViewById(R.id.item_normal_more);
            listView = (RecyclerView) itemView.findViewById(R.id.item_normal_list);
        }
    }
}
