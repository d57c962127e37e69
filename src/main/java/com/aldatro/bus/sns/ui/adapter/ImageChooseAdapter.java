/*
 * Displays chosen image file paths plus an add-photo cell, reporting cell taps and delete taps to
 * the ImageChooseListener given to the constructor. Any path equal to ADD_MARKER is drawn as the
 * add-photos drawable with no delete icon. Real paths are decoded to small bitmaps and get a
 * delete icon, plus a GIF label when the path ends in gif. setPaths replaces the list and redraws
 * every cell, and the listener decides what a tap or a delete does.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.utils.ImageUtils;
import com.aldatro.bus.sns.R;

import java.util.List;

public class ImageChooseAdapter extends RecyclerView.Adapter<ImageChooseAdapter
        .ImageChooseViewHolder> {

    private List<String> paths;

    private ImageChooseListener listener;

    public Context context;

    /**
     * Sentinel path marking the add-photo cell; it is compared with equals, so the cell can sit at
     * any index in the list.
     */
    public static String ADD_MARKER = "$";

    public interface ImageChooseListener {

        public void onItemClick(int position);

        public void onDeleteClick(ImageChooseViewHolder viewHolder, int position);
    }

    public ImageChooseAdapter(Context context, ImageChooseListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Notifies at once, so handing in a new or changed list is enough to refresh every cell.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }


    @Override
    public ImageChooseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                        .item_image_choose_container, viewGroup, false);
        return new ImageChooseViewHolder(convertView);
    }


    @Override
    public void onBindViewHolder(final ImageChooseViewHolder holder, final int position) {

        // getItemCount returns 0 while paths is null, so a bind only happens after setPaths has
        // supplied a list.
        String path = paths.get(position);

        try {
            Bitmap bitmap = null;
            if (ADD_MARKER.equals(path)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable
                        .ksc_add_photos);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.gifLabel.setVisibility(View.GONE);
            } else {
                // The decode is requested at 120 by 120 and runs on the calling thread, once per
                // bind of the cell.
                bitmap = ImageUtils.decodeSampled(path, 120, 120);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                // The check is a case-sensitive test on the raw suffix: a.gif matches but a.GIF
                // does not.
                if(path.endsWith("gif")){
                    holder.gifLabel.setVisibility(View.VISIBLE);
                }else {
                    holder.gifLabel.setVisibility(View.GONE);
                }
            }
            holder.imageView.setImageBitmap(bitmap);
            // Both handlers capture the bind-time position; the delete callback also receives the
            // holder so the listener can work on that cell's views.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(holder, position);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while decoding or binding is printed and swallowed, so one bad
            // path does not stop the list; the cell keeps whatever was set before the failure.
            e.printStackTrace();
        }
    }


    private int getImageCount() {
        return (paths.indexOf(ADD_MARKER) < 0) ? paths.size() : paths.size() - 1;
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }


    /**
     * Static and public so listener code outside the adapter can receive the holder and reach its
     * views.
     */
    public static class ImageChooseViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout container;

        public final ImageView imageView;

        public final ImageView deleteIcon;

        public final TextView gifLabel;

        public ImageChooseViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.item);
            imageView = (ImageView) itemView.findViewById(R.id.img_photo);
            deleteIcon = (ImageView) itemView.findViewById(R.id.icon_delete);
            gifLabel= (TextView) itemView.findViewById(R.id.isGif);
        }
    }
}
