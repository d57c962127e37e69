/*
 * Binds a banner header row in a MultiType list by reusing one prebuilt view. Each holder it
 * creates wraps the same view given to the constructor, and binding leaves that view unchanged,
 * ignoring the BannerBean item.
 */
package com.evvenix.evvenix_find_center.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

import com.evvenix.evvenix_find_center.data.bean.BannerBean;

public class FindHeaderViewBinder extends ItemViewBinder<BannerBean, FindHeaderViewBinder.HeaderViewHolder> {

    private View wrapperView;

    public FindHeaderViewBinder(View view){
        this.wrapperView = view;
    }

    @NonNull
    @Override
    protected HeaderViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Ignores the inflater and parent, so a second holder would wrap the same view instance.
        return new HeaderViewHolder(wrapperView);
    }

    @Override
    protected void onBindViewHolder(@NonNull HeaderViewHolder holder, @NonNull BannerBean item) {

    }

     static class HeaderViewHolder extends RecyclerView.ViewHolder {

         HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
