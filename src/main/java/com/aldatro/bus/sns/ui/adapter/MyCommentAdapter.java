/*
 * Lists the user's own comments; each row shows the commenter's avatar, name and time, the user's
 * reply, the parent reply being answered and the original trend content. Clicks go to a
 * PlaybackControlListener. Each holder builds one click listener in its constructor and attaches
 * it to six views. onBindViewHolder stores the row position on each of those views under
 * R.id.tag_first, so the shared listener can tell which row was clicked after holders are
 * recycled. The Context captured in onCreateViewHolder is reused for image loading on every bind.
 */
package com.aldatro.bus.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.utils.TimeUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.MyCommentBean;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;

import java.util.List;

public class MyCommentAdapter extends RecyclerView.Adapter<MyCommentAdapter.MyCommentViewHolder> {

    private List<MyCommentBean> comments;

    private Context context;

    /**
     * Called on every click without a null check; with a null listener the resulting
     * NullPointerException is caught and printed by the click handler, so nothing happens.
     */
    private PlaybackControlListener listener;


    public MyCommentAdapter(PlaybackControlListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the reference only; the caller must notify the adapter afterwards.
     */
    public void setComments(List<MyCommentBean> comments) {
        this.comments = comments;
    }


    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }


    @Override
    public void onBindViewHolder(MyCommentViewHolder holder, final int position) {
        MyCommentBean bean = comments.get(position);
        if (bean != null) {
            ImageLoader.getInstance().loadImageWithOptions(context, bean.getAvatar(), holder.headerView,
                    AppConstants.avatarOptions);

            holder.nameView.setText(bean.getNickname());
            String timeStr = bean.getPublish_time();

            // Stays 0 when publish_time is null or not a number, so formatTime still gets a value
            // and the rest of the row still binds.
            long time = 0;
            try {
                time = Long.valueOf(timeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String contentStr = bean.getTrend_content();

            String othercontentStr = bean.getParent_content();

            String otherUserStatu = bean.getParent_status();

            String statu = bean.getTrend_status();

            holder.timeView.setText(TimeUtils.formatTime(time));
            // The user's own reply text comes from getContent, apart from the trend and parent
            // texts handled below.
            holder.myReplayView.setText(bean.getContent());


            // The parent reply is hidden when empty. Otherwise a parent status of exactly "0"
            // shows the text alone, and any other value, null included, prefixes it with the
            // parent user name and a colon.
            if (TextUtils.isEmpty(othercontentStr)) {
                holder.otherReplayView.setVisibility(View.GONE);
            } else {
                holder.otherReplayView.setVisibility(View.VISIBLE);
                if ("0".equals(otherUserStatu)) {
                    holder.otherReplayView.setText(othercontentStr);
                } else {
                    holder.otherReplayView.setText(bean.getParent_user_name() + ":" +
                            othercontentStr);
                }
            }

            // Same rule for the trend content, keyed on trend status: status "0" with content "hi"
            // shows "hi", while status "1" with trend user name "u" shows "u:hi".
            if (TextUtils.isEmpty(contentStr)) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);

                if ("0".equals(statu)) {
                    holder.contentView.setText(contentStr);
                } else {
                    holder.contentView.setText(bean.getTrend_user_name() + ":" + contentStr);
                }
            }


            // Positions are rewritten on every bind because the listener is created once per
            // holder and reads the row only from these tags.
            holder.headerView.setTag(R.id.tag_first, position);
            holder.nameView.setTag(R.id.tag_first, position);
            holder.rootLayout.setTag(R.id.tag_first, position);
            holder.myReplayView.setTag(R.id.tag_first, position);
            holder.otherReplayView.setTag(R.id.tag_first, position);
            holder.contentView.setTag(R.id.tag_first, position);
        }

    }

    @Override
    public MyCommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_comment, viewGroup,
                false);
        return new MyCommentViewHolder(view);
    }


    class MyCommentViewHolder extends RecyclerView.ViewHolder {


        CircleImageView headerView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView myReplayView;
        TextView otherReplayView;

        LinearLayout rootLayout;

        public MyCommentViewHolder(View itemView) {
            super(itemView);

            headerView = (CircleImageView) itemView.findViewById(R.id.message_header);
            nameView = (TextView) itemView.findViewById(R.id.message_name);
            timeView = (TextView) itemView.findViewById(R.id.message_time);
            contentView = (TextView) itemView.findViewById(R.id.message_content);
            myReplayView = (TextView) itemView.findViewById(R.id.message_my_replay);
            otherReplayView = (TextView) itemView.findViewById(R.id.message_other_replay);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.message_item_root);
            // Must run before the setOnClickListener calls below, which would otherwise attach a
            // null listener.
            initClickListener();
            headerView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            contentView.setOnClickListener(clickListener);
            myReplayView.setOnClickListener(clickListener);
            otherReplayView.setOnClickListener(clickListener);

            rootLayout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener;

        /**
         * Builds the one listener shared by the holder's six clickable views.
         */
        private void initClickListener() {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // A view without the tag yields null, and unboxing it throws; the catch
                        // below absorbs that as well as any failure inside the listener.
                        int position = (Integer) v.getTag(R.id.tag_first);
                        int id = v.getId();
                        // Mapping: avatar or name go to onSeekTo, the own reply goes to
                        // onCompletion, and of the remaining views the trend content goes to
                        // onError and the row root to onCompletion.
                        if (id == R.id.message_header || id == R.id.message_name) {
                            listener.onSeekTo(position);
                        } else if (id == R.id.message_my_replay) {
                            listener.onCompletion(position);
                        } else if (id != R.id.message_other_replay) {
                            // clicks on the other user's reply are ignored
                            if (id == R.id.message_content) {
                                listener.onError(position);
                            } else if (id == R.id.message_item_root) {
                                listener.onCompletion(position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }


    }


}
