/*
 * Binds web-address entries for a MultiType RecyclerView, where the entry flagged last is drawn as
 * an input footer instead of a normal row. Normal rows show the entry text, plus a check mark and
 * a highlight color when selected, and pass taps and long presses to a WebItemListener. The
 * footer's add icon passes the typed text to a WebTextEditListener. Both listeners are optional
 * and read at event time. Text colors are read from the theme each time a holder is created and
 * kept in adapter fields for binding.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.common.KeyboardUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.BigBangWebBean;

public class BigBangWebAdapter extends me.drakeet.multitype.ItemViewBinder {
    private WebTextEditListener editListener;
    private WebItemListener itemClickListener;
    /**
     * Both colors are filled in createViewHolder, which RecyclerView runs before any bind into
     * that holder, so binding does not see the unset default of 0.
     */
    private int selectedTextColor;
    private int normalTextColor;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object model) {
        bindWebItem(((BigBangWebViewHolder) holder), (BigBangWebBean) model);
    }

    public void setEditListener(WebTextEditListener editListener) {
        this.editListener = editListener;
    }

    public void setItemClickListener(WebItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }


    @NonNull
    protected BigBangWebViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_bigbang_web_view, parent, false);
        // A null attribute set reads only the theme's values; when the theme lacks t_3 or t_1, the
        // t_3 and t_1 color resources are used instead. The values are re-read on each holder
        // creation and overwrite the earlier ones.
        TypedArray a = parent.getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        selectedTextColor = a.getColor(R.styleable.EvvenixTheme_t_3, parent.getContext().getResources().getColor(R.color.t_3));
        normalTextColor = a.getColor(R.styleable.EvvenixTheme_t_1, parent.getContext().getResources().getColor(R.color.t_1));
        return new BigBangWebViewHolder(itemView);
    }


    protected void bindWebItem(@NonNull final BigBangWebViewHolder holder, @NonNull final BigBangWebBean bean) {
        // Every row holds both layouts and exactly one is made visible here, so a recycled holder
        // that was the footer can become a normal row and back again.
        if (!bean.isLast()) {
            holder.normalItem.setVisibility(View.VISIBLE);
            holder.footerItem.setVisibility(View.GONE);

            if (bean.isSelect()) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            if (bean.isSelect()) {
                holder.webText.setTextColor(selectedTextColor);
            } else {
                holder.webText.setTextColor(normalTextColor);
            }

            holder.webText.setText(bean.getShowWebText());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(bean);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(view, bean);
                    }
                    // Returns true even with no listener, so a long press is always consumed and
                    // no tap follows it.
                    return true;
                }
            });
        } else {
            holder.normalItem.setVisibility(View.GONE);
            holder.footerItem.setVisibility(View.VISIBLE);

            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing happens when no listener is set or the field is empty. After the
                    // text is handed over the keyboard is hidden, but the typed text stays in the
                    // field.
                    if (null != editListener && !TextUtils.isEmpty(holder.editText.getText())) {
                        editListener.onTextEdited(holder.editText.getText().toString());
                        KeyboardUtils.hideKeyboard(holder.editText);
                    }
                }
            });

        }

    }


    static class BigBangWebViewHolder extends RecyclerView.ViewHolder {
        private TextView webText;
        private ImageView checkIcon;

        private LinearLayout normalItem;
        private LinearLayout footerItem;
        private TextView editText;
        private ImageView addIcon;

        BigBangWebViewHolder(View itemView) {
            super(itemView);
            webText = ((TextView) itemView.findViewById(R.id.web_text));
            checkIcon = ((ImageView) itemView.findViewById(R.id.bigbang_check));

            normalItem = ((LinearLayout) itemView.findViewById(R.id.normalItem));
            footerItem = ((LinearLayout) itemView.findViewById(R.id.footerItem));
            editText = ((TextView) itemView.findViewById(R.id.bigbang_web_edit));
            addIcon = ((ImageView) itemView.findViewById(R.id.bigbang_web_add));
        }
    }

    public interface WebItemListener {
        void onItemClick(BigBangWebBean gameWeb);

        void onItemLongClick(View view, BigBangWebBean gameWeb);
    }

    public interface WebTextEditListener {
        void onTextEdited(String webText);
    }
}
