/*
 * Fills a feed row for a DynamicListBean.DataBean: the header, optional text with a long-press
 * copy popup, media unless the item is text-only, the bottom bar, and tap handlers. attachContext
 * must run before any bind, because it creates the context, the shared DynamicActionListener and
 * the login dialog that each bind hands to the row's child views. Removal and update callbacks
 * from that listener are passed on to the tag and item listeners given through the setters. The
 * value from setColumnCount becomes the header's display mode.
 */
package com.aldatro.bus.sns.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvenix.adapter.BaseBeanAdapter;
import com.evvenix.bean.BaseBean;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.adapter.DynamicListAdapter;
import com.aldatro.bus.sns.ui.listener.DynamicActionListener;
import com.aldatro.bus.sns.ui.view.DynamicListBottomView;
import com.aldatro.bus.sns.ui.view.DynamicListHeaderView;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;
import com.aldatro.bus.sns.ui.view.popup.CopyHintPopup;
import com.zhy.view.flowlayout.TagFlowLayout;

public class DynamicListItemBinder extends BaseBeanAdapter {

    private Context context;
    /**
     * Header display mode, taken straight from setColumnCount; stays 0 until that is called and
     * applies from the next bind on.
     */
    private int mode = 0;
    protected int itemWidth;
    protected ThirdLoginDialog loginDialog;
    private DynamicActionListener listener;
    /**
     * Passed to the header as whether user info can be clicked; true unless setShowAlbum(false) is
     * called.
     */
    private boolean showAlbum = true;
    private DynamicListAdapter.DividerClickListener tagListener;
    private DynamicListAdapter.DynamicItemListener itemListener;

    /**
     * Creates a fresh login dialog and action listener on every call. The context is cast to
     * Activity, so a non-Activity context throws ClassCastException here.
     */
    @Override
    public void attachContext(Context context) {
        loginDialog = new ThirdLoginDialog();
        this.context = context;
        this.listener = new DynamicActionListener((Activity) context);
        listener.setListener(new DynamicActionListener.DynamicActionCallback() {

            @Override
            public void onItemDeleted(int position) {

            }

            // The tag listener fires only when removeItem is true, the tag is non-empty and a tag
            // listener is set; the item listener hears of the removal whenever it is set. Example:
            // removeItem false with tag "a" reaches only onItemRemove(position).
            @Override
            public void onItemRemoved(int position, String tag, boolean removeItem) {
                if (removeItem && !TextUtils.isEmpty(tag) && tagListener != null) {
                    tagListener.onTextClick(tag);
                }
                if (itemListener != null) {
                    itemListener.onItemRemove(position);
                }
            }

            @Override
            public void onItemUpdated(int position, DynamicListBean.DataBean item) {
                if (itemListener != null) {
                    itemListener.onItemChange(position, item);
                }
            }
        });
    }

    /**
     * Casts without checks, so a bean or holder of another type throws ClassCastException. A null
     * item leaves the recycled holder showing its previous row, which is also why each view state
     * below is set on both branches.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder itemHolder, BaseBean itemBean, int position) {
        DynamicListBean.DataBean item = (DynamicListBean.DataBean) itemBean;
        DynamicListViewHolder holder = (DynamicListViewHolder) itemHolder;
        if (item != null) {
            holder.header.setDisplayMode(mode);
            holder.header.setUserInfoClickable(showAlbum);
            holder.header.setListener(listener);
            holder.header.bindData(item, position);

            // Empty or null content hides the text view. The copy listener is only attached when
            // there is text; a recycled holder keeps its old one, but the view is then GONE.
            if (!TextUtils.isEmpty(item.getContent())) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(item.getContent());
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new CopyHintPopup(context).showCopyHint(v, item.getContent());
                        return true;
                    }
                });
            } else {
                holder.content.setVisibility(View.GONE);
            }

            bindGodComment(holder, item, position);


            // Text-only items hide the media view; other items rebind it and give it the shared
            // listener.
            if (item.isTextBean()) {
                holder.mediaView.setVisibility(View.GONE);
            } else {
                holder.mediaView.setVisibility(View.VISIBLE);
                holder.mediaView.bindItem(item, position);
                holder.mediaView.setMediaListener(listener);
            }

            bindBottom(holder, item, position);
            bindClick(position, item, holder);
        }
    }

    /**
     * Listener and login dialog are handed over before bindData, so they are in place when the
     * bottom view binds the item.
     */
    public void bindBottom(DynamicListViewHolder holder, DynamicListBean.DataBean item, int position) {
        holder.bottomView.setListener(listener);
        holder.bottomView.setLoginDialog(loginDialog);
        holder.bottomView.bindData(item, position);
    }

    /**
     * All three tap targets share one gate: a status of "1" or null passes, and any other value
     * shows a short toast instead. The row and its text open the item through onItemClick, while
     * the comment area goes to onItemCommentClick. Example: status "2" on any target gives only
     * the toast.
     */
    public void bindClick(int position, DynamicListBean.DataBean item, DynamicListViewHolder holder) {
        // a status other than "1" means the dynamic is still being processed
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(item.getStatus()) || null == item.getStatus()) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                } else {
                    ToastUtils.showShortToast(context, "动态处理中");
                }
            }
        });
        // The text view needs its own click listener: once it has a long-click listener it takes
        // touches itself, so taps on the text would not reach the row's listener.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(item.getStatus()) || null == item.getStatus()) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                } else {
                    ToastUtils.showShortToast(context, "动态处理中");
                }
            }
        });
        holder.godCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(item.getStatus()) || null == item.getStatus()) {
                    if (listener != null) {
                        listener.onItemCommentClick(position, item);
                    }
                } else {
                    ToastUtils.showShortToast(context, "动态处理中");
                }
            }
        });

        // Called after bindData in bindBottom, so the bottom view gets both calls each bind.
        holder.bottomView.bindClickListeners(item, position);
    }

    /**
     * Stores the count as the header mode without range checks; rows already on screen keep the
     * old mode until they are rebound.
     */
    @Override
    public void setColumnCount(int columnCount) {
        this.mode = columnCount;
    }

    private void bindGodComment(DynamicListViewHolder holder, DynamicListBean.DataBean item, int position) {

    }

    /**
     * The listener fields are read only when an action callback fires, so these setters work
     * before or after attachContext.
     */
    public void setTagListener(DynamicListAdapter.DividerClickListener tagListener) {
        this.tagListener = tagListener;
    }

    public void setItemListener(DynamicListAdapter.DynamicItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    /**
     * Looks its child views up once per holder. The layout must contain the header, text, media,
     * comment-area and bottom view ids used by the binder, or those fields are null and binding
     * fails.
     */
    public static class DynamicListViewHolder extends RecyclerView.ViewHolder {
        public DynamicListHeaderView header;
        public TextView content;
        public TagFlowLayout albumTags;
        public DynamicMediaView mediaView;
        public View godCommentLayout;
        public TextView godCommentUser;
        public TextView godCommentCount;
        public TextView godCommentContent;
        public DynamicListBottomView bottomView;

        public DynamicListViewHolder(View itemView) {
            super(itemView);
            header = (DynamicListHeaderView) itemView.findViewById(R.id.headerview);
            content = (TextView) itemView.findViewById(R.id.content_text);
            albumTags = (TagFlowLayout) itemView.findViewById(R.id.album_tag_layout);
            mediaView = (DynamicMediaView) itemView.findViewById(R.id.mediaview);
            godCommentLayout = itemView.findViewById(R.id.god_comment_layout);
            godCommentUser = (TextView) itemView.findViewById(R.id.god_comment_user);
            godCommentCount = (TextView) itemView.findViewById(R.id.god_comment_count);
            godCommentContent = (TextView) itemView.findViewById(R.id.god_comment_content);
            bottomView = (DynamicListBottomView) itemView.findViewById(R.id.bottomview);
        }
    }
}
