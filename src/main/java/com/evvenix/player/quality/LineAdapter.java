/*
 * Lists the playback lines of one quality in a RecyclerView and tracks which line is playing
 * through the playing flag stored on each WQVideoModel of the list passed in, so the caller's
 * models change as well. Selection methods first clear every flag, then set one and redraw all
 * rows; bindLine turns the flag into the row's selected state. A click on a line that is not
 * playing is reported to the listener and then selected.
 */
package com.evvenix.player.quality;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.anzoplayer.R;
import com.evvenix.bean.WQVideoModel;

import java.util.List;

public class LineAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<WQVideoModel> lines;
    private boolean autoPlay;
    private OnLineClickListener listener;


    public interface OnLineClickListener {

        void onLineClick(LineViewHolder holder, int index);
    }

    public void setListener(OnLineClickListener listener) {
        this.listener = listener;
    }

    /**
     * With autoPlay on and a non-empty list, all flags are cleared and the line whose URL equals
     * playingId is marked: for URLs [a, b, c] and playingId b, index 1 plays, while no match or an
     * empty playingId leaves none playing. With autoPlay off the existing flags are kept.
     */
    public LineAdapter(Context context, List<WQVideoModel> lines, boolean isAutoPlay, String playingId) {
        this.context = context;
        this.lines = lines;
        this.autoPlay = isAutoPlay;
        if (lines.size() > 0 && this.autoPlay) {
            clearPlaying();
            int index = -1;

            if (!TextUtils.isEmpty(playingId)) {
                for (int i = 0; i < lines.size(); i++) {
                    if (playingId.equals(lines.get(i).getUrl())) {
                        index = i;
                        break;
                    }
                }
            }

            if (index > -1) {
                lines.get(index).setPlaying(true);
            }

        }
    }

    public List<WQVideoModel> getLines() {
        return lines;
    }

    public LineViewHolder createLineViewHolder(ViewGroup parent, int viewType) {

        return new LineViewHolder(LayoutInflater.from(context).inflate(R.layout.video_layout_quality_line_item, parent, false));
    }

    public void bindLine(final LineViewHolder holder, final int position) {
        holder.titleView.setText(lines.get(position).getTitle());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the line already playing are ignored; the listener is told before
                // selectLine runs, so it still sees the previous flags.
                if (!lines.get(position).isPlaying()) {
                    if (listener != null) {
                        listener.onLineClick(holder, position);
                    }
                    selectLine(position);
                }

            }
        });

        if (lines.get(position).isPlaying()) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }
    }

    /**
     * index must be within the list; notifyDataSetChanged rebinds every row so the previous line
     * loses its selected state.
     */
    public void selectLine(int index) {
        clearPlaying();
        if (lines != null && lines.size() > 0) {
            lines.get(index).setPlaying(true);
        }
        notifyDataSetChanged();
    }

    public void selectLineByUrl(String url) {
        clearPlaying();
        int index = 0;
        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                if (url.equals(lines.get(i).getUrl())) {
                    index = i;
                    break;
                }

            }
            lines.get(index).setPlaying(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView; callers that need a redraw call notifyDataSetChanged
     * themselves.
     */
    public void clearPlaying() {
        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).setPlaying(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLineViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLine((LineViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public class LineViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public LineViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.quality_line_title);
        }
    }

}
