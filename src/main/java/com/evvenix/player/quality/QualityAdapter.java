/*
 * Shows the available qualities, each row holding a nested grid of that quality's lines driven by
 * a LineAdapter. LineAdapters are cached in lineAdapters by quality key, so a line's playing flag
 * survives rows being rebound. selectedQuality names the current quality: its row gets the
 * highlight theme attributes, and changing it clears the old quality's lines and saves the choice
 * through PlaySettingStore. A line click goes through onQualitySelected, redraws all rows, then
 * reaches the outer listener with the line index and quality position, while switchLines applies
 * the same change from outside given a URL and a quality.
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
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.utils.PlaySettingStore;

import java.util.HashMap;
import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<VideoQualityModel> qualities;
    private String itemId;
    private OnLineSelectedListener listener;
    /**
     * Must not be null, since equals is called on it while binding and switching.
     */
    private String selectedQuality;
    /**
     * Holds only the adapter last built or reused in bindQuality.
     */
    private LineAdapter lineAdapter;

    /**
     * Raw map from quality key to its LineAdapter, filled as rows are bound.
     */
    private HashMap lineAdapters = new HashMap();

    public interface OnLineSelectedListener {

        void onLineSelected(LineAdapter.LineViewHolder holder, int index, int qualityIndex);
    }

    public QualityAdapter(Context context, List<VideoQualityModel> qualities, String itemId, String useQuality) {
        this.context = context;
        this.qualities = qualities;
        this.itemId = itemId;
        this.selectedQuality = useQuality;
    }

    /**
     * The target quality's adapter must already be cached by a bind. Example: with hd selected,
     * switchLines(u, sd) marks u among sd's lines, clears hd's lines, sets selectedQuality to sd,
     * saves it and redraws the rows to move the highlight.
     */
    public void switchLines(String url, String quality) {
        if (!TextUtils.isEmpty(quality)) {
            ((LineAdapter) lineAdapters.get(quality)).clearPlaying();
            ((LineAdapter) lineAdapters.get(quality)).selectLineByUrl(url);
            ((LineAdapter) lineAdapters.get(quality)).notifyDataSetChanged();
            if (!selectedQuality.equals(quality)) {
                LineAdapter oldAdapter = (LineAdapter) lineAdapters.get(selectedQuality);
                if (oldAdapter != null) {
                    oldAdapter.clearPlaying();
                    oldAdapter.notifyDataSetChanged();
                }
                selectedQuality = quality;
                PlaySettingStore.setQuality(quality);
                notifyDataSetChanged();
            }
        }
    }

    public QualityViewHolder createQualityViewHolder(ViewGroup parent, int viewType) {
        return new QualityViewHolder(LayoutInflater.from(context).inflate(R.layout.video_layout_quality_item, parent, false));
    }

    public void bindQuality(QualityViewHolder holder, final int position) {
        final VideoQualityModel model = qualities.get(position);
        holder.titleView.setText(model.getQualityTitle());
        if (lineAdapters.containsKey(model.getQuality())) {
            lineAdapter = (LineAdapter) lineAdapters.get(model.getQuality());
        } else {
            // A new adapter auto-plays only for the selected quality, and itemId is matched
            // against its line URLs.
            boolean isAutoPlay = selectedQuality.equals(model.getQuality());
            lineAdapter = new LineAdapter(context, model.getVideoLineUrls(), isAutoPlay, itemId);
        }
        // The listener is set again on each bind so it captures this row's model and position.
        lineAdapter.setListener(new LineAdapter.OnLineClickListener() {
            @Override
            public void onLineClick(LineAdapter.LineViewHolder holder, int index) {
                onQualitySelected(model);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onLineSelected(holder, index, position);
                }

            }
        });
        lineAdapters.put(model.getQuality(), lineAdapter);

        if (selectedQuality.equals(model.getQuality())) {
            selectedQuality = model.getQuality();
            ThemeHelper.applyBackgroundAttr(R.attr.l_9, holder.lineRight);
            ThemeHelper.applyBackgroundAttr(R.attr.l_9, holder.lineLeft);
            ThemeHelper.applyTextColorAttr(R.attr.t_25, holder.titleView);
        } else {
            ThemeHelper.applyBackgroundAttr(R.attr.l_8, holder.lineRight);
            ThemeHelper.applyBackgroundAttr(R.attr.l_8, holder.lineLeft);
            ThemeHelper.applyTextColorAttr(R.attr.t_23, holder.titleView);
        }

        holder.lineRecycler.setAdapter(lineAdapter);
    }

    private void onQualitySelected(VideoQualityModel model) {
        // Does nothing when the clicked line belongs to the quality already selected; otherwise
        // the old quality's line flags are cleared before the new key is stored and saved.
        if (!selectedQuality.equals(model.getQuality())) {
            try {
                if ((LineAdapter) lineAdapters.get(selectedQuality) != null) {
                    ((LineAdapter) lineAdapters.get(selectedQuality)).clearPlaying();
                    ((LineAdapter) lineAdapters.get(selectedQuality)).notifyDataSetChanged();
                }
                selectedQuality = model.getQuality();
                PlaySettingStore.setQuality(model.getQuality());
            } catch (Exception e) {
            }
        }
    }

    public void setListener(OnLineSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQualityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindQuality((QualityViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null quality list shows no rows.
        return qualities == null ? 0 : qualities.size();
    }

    class QualityViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RecyclerView lineRecycler;
        TextView lineRight;
        TextView lineLeft;

        public QualityViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.quality_title);
            lineRecycler = (RecyclerView) itemView.findViewById(R.id.quality_line);
            lineRight = (TextView) itemView.findViewById(R.id.line_right);
            lineLeft = (TextView) itemView.findViewById(R.id.line_left);

            // Each row lays its lines out four across in its own grid layout manager.
            lineRecycler.setLayoutManager(new WrapGridLayoutManager(context, 4));
        }
    }
}
