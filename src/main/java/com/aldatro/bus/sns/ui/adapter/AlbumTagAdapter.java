/*
 * Binds album tags as items for the MultiType library's RecyclerView, each shown as a text marked
 * selected according to the bean's flow-select flag. Taps are forwarded with the bound bean to an
 * optional AlbumTagClickListener. The binder changes no state itself, so a new selection shows
 * only when the caller updates the bean and rebinds.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatro.bus.base.ui.view.DrawableTextView;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumTagListBean;

public class AlbumTagAdapter extends me.drakeet.multitype.ItemViewBinder {

    private AlbumTagClickListener listener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object model) {
        bindTag(((AlbumTagViewHolder) holder), (AlbumTagListBean) model);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public AlbumTagClickListener getListener() {
        return listener;
    }

    public void setListener(AlbumTagClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    protected AlbumTagViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated against the parent but not attached, because RecyclerView attaches item views
        // itself.
        View itemView = inflater.inflate(R.layout.view_album_tag, parent, false);
        return new AlbumTagViewHolder(itemView);
    }


    /**
     * The listener field is read when a tap happens, not at bind time, so a listener set after
     * rows are bound still receives taps; with none set, taps do nothing.
     */
    protected void bindTag(@NonNull AlbumTagViewHolder holder, @NonNull final AlbumTagListBean tag) {
        holder.tagText.setText(tag.getTag().getName());
        holder.tagText.setSelected(tag.getFlowSelectStatus());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTagClick(tag);
                }
            }
        });
    }

    static class AlbumTagViewHolder extends RecyclerView.ViewHolder {
        private DrawableTextView tagText;

        AlbumTagViewHolder(View itemView) {
            super(itemView);
            tagText = ((DrawableTextView) itemView.findViewById(R.id.text_album_tag));
        }
    }

    public interface AlbumTagClickListener {
        void onTagClick(AlbumTagListBean bean);
    }
}
