/*
 * Lists incoming reply messages with the sender's avatar, a formatted name line, the time, the
 * replied-to content and the reply itself, and marks rows as unread with a red dot beside the
 * name. setReadPosition decides which rows count as unread: every row with a lower index gets the
 * dot. Clicks on the avatar, the name and the row root reach the PlaybackControlListener through a
 * MessageClickListener. That listener reads the row position from a view tag, and
 * bindClickListeners attaches it again on every bind.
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
import com.aldatro.bus.sns.bean.MessageDetailBean;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;

import java.util.List;

public class NewMessageAdapter extends RecyclerView.Adapter<NewMessageAdapter.MessageViewHolder> {


    private Context context;

    private List<MessageDetailBean> messages;

    private PlaybackControlListener listener;

    public NewMessageAdapter(PlaybackControlListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the reference without notifying, so a notify call must follow; the same holds for
     * setReadPosition.
     */
    public void setMessages(List<MessageDetailBean> messages) {
        this.messages = messages;
    }

    /**
     * The default of -1 places every row at or above it, so no dot shows until a position is set.
     */
    private int readPosition = -1;

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_message, viewGroup,
                false);
        return new MessageViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {

        // Guards against a null list, although getItemCount already returns 0 in that case.
        if (messages != null) {
            MessageDetailBean bean = messages.get(position);
            if (bean != null) {

                ImageLoader.getInstance().loadImageWithOptions(context, bean.getFrom_user_avatar(), holder
                        .headerView, AppConstants.avatarOptions);
                String timeStr = bean.getCreate_time();
                try {
                    // On a null or non-numeric create_time the exception is printed and the time
                    // view is not updated.
                    long time = Long.valueOf(timeStr);
                    holder.timeView.setText(TimeUtils.formatTime(time));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The new_message_replay string is used as a format pattern that receives the
                // sender's username.
                holder.nameView.setText(String.format(context.getString(R.string
                        .new_message_replay), bean.getFrom_username()));
                String content= bean.getTo_content();

                // When a recipient name exists, the quoted content shows as that name, a
                // full-width colon and then the content; otherwise the content shows alone.
                String toUserName=bean.getTo_username();
                if(!TextUtils.isEmpty(toUserName)){
                    content =toUserName+"："+content;
                }
                holder.contentView.setText(content);
                holder.replayView.setText(bean.getFrom_content());

                // Example: with readPosition 3, rows 0 to 2 show the red dot at the right of the
                // name and rows 3 onward show none. The drawable is set in both branches because
                // holders are recycled.
                if (position >= readPosition) {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                            .red_dot, 0);
                }


                bindClickListeners(holder, position);

            }
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        CircleImageView headerView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView replayView;

        LinearLayout rootLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            headerView = (CircleImageView) itemView.findViewById(R.id.message_header);
            nameView = (TextView) itemView.findViewById(R.id.message_name);
            timeView = (TextView) itemView.findViewById(R.id.message_time);
            contentView = (TextView) itemView.findViewById(R.id.message_content);
            replayView = (TextView) itemView.findViewById(R.id.message_replay_content);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.message_item_root);

        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }


    /**
     * Expects the position tag on every view it serves and a non-null listener; bindClickListeners
     * supplies the tags and the constructor the listener.
     */
    class MessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.tag_first);
            int id = v.getId();
            // Avatar or name go to onSeekTo and the row root goes to onError; any other id is
            // ignored.
            if (id == R.id.message_header || id == R.id.message_name) {
                listener.onSeekTo(position);
            } else if (id == R.id.message_item_root) {
                listener.onError(position);
            }
        }
    }

    /**
     * Creates a stateless listener on each bind and refreshes, in the same call, the position tags
     * it reads.
     */
    private void bindClickListeners(final MessageViewHolder holder, int position) {

        MessageClickListener clickListener = new MessageClickListener();

        holder.headerView.setOnClickListener(clickListener);
        holder.nameView.setOnClickListener(clickListener);
        holder.rootLayout.setOnClickListener(clickListener);
        holder.headerView.setTag(R.id.tag_first, position);
        holder.nameView.setTag(R.id.tag_first, position);
        holder.rootLayout.setTag(R.id.tag_first, position);
    }


}
