/*
 * Binds a list of AlbumBean items into RecyclerView rows that show a cover image, title, update
 * time and latest trend text, and forwards taps and long presses to an optional AlbumListener. The
 * list is handed in through setAlbums and read on every bind. The Context is taken from the parent
 * in onCreateViewHolder and reused by onBindViewHolder for image loading, which relies on
 * RecyclerView creating a holder before it binds one.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.ImageOptions;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>{

    private List<AlbumBean> albums;

    private Context context;

    private AlbumListener listener;


    /**
     * Row callbacks; both receive the row position captured when the row was last bound.
     */
    public interface AlbumListener {

        public void onAlbumClick(int index,AlbumBean albumBean);

        public void onAlbumLongClick(int index,List<AlbumBean> albums,View view);
    }


    public void setListener(AlbumListener listener){
        this.listener=listener;
    }

    /**
     * Stores the list reference only and does not notify the RecyclerView, so the caller must call
     * notifyDataSetChanged or a finer notify method afterwards for rows to refresh.
     */
    public void setAlbums(List<AlbumBean> albums){
        this.albums=albums;
    }


    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context=viewGroup.getContext();
        View convertView= LayoutInflater.from(context).inflate(R.layout.item_follow_album_view,viewGroup,false);
        return new AlbumViewHolder(convertView);
    }



    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        final AlbumBean info=albums.get(position);
        if(info!=null){
            // The shared item layout contains a follow button that album rows keep hidden.
            holder.followButton.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImageWithCallback(context,info.getCover_img(),holder.albumImage,ImageOptions.pictureOptions,AppConstants.createScaleListener());
            holder.nameView.setText(info.getTitle());
            // update_time must be a numeric string; Long.parseLong throws NumberFormatException on
            // anything else, including null, and it is not caught here.
            holder.secondText.setText("最近更新："+TimeUtils.formatTime(Long.parseLong(info.getUpdate_time())));

            // Null or empty latest-trend content hides the line rather than showing a blank one.
            if(TextUtils.isEmpty(info.getLast_trends_content())){
                holder.newText.setVisibility(View.GONE);
            }else {
                holder.newText.setVisibility(View.VISIBLE);
                holder.newText.setText(info.getLast_trends_content());
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onAlbumClick(position,info);
                    }
                }
            });

            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener!=null){
                        // Passes the whole list and the pressed view, not just the row's album, so
                        // the listener can act on both.
                        listener.onAlbumLongClick(position,albums,v);
                    }
                   // Returning true consumes the long press, so a plain click is not delivered as
                   // well.
                   return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set yields zero rows, so RecyclerView does not bind before
        // setAlbums is called.
        return albums==null?0:albums.size();
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        ImageView albumImage;
        TextView nameView;
        TextView secondText;
        TextView newText;
        View followButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_layout);
            albumImage= (ImageView) itemView.findViewById(R.id.album_image);
            nameView= (TextView) itemView.findViewById(R.id.album_name);
            secondText= (TextView) itemView.findViewById(R.id.album_second_text);
            newText= (TextView) itemView.findViewById(R.id.album_new_text);
            followButton=itemView.findViewById(R.id.follow_button);
        }
    }

}
